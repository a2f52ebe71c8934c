// Stand-in for the weather library (com.survivingwithandroid weatherlib), which no registry serves:
// the condition and temperature of one reading.
package com.survivingwithandroid.weather.lib.model;

public class Weather {

    public CurrentCondition currentCondition = new CurrentCondition();
    public Temperature temperature = new Temperature();

    public static class CurrentCondition {
        private int mWeatherId;
        private String mCondition;

        /** Condition code, 200-804 as the service sends it. */
        public int getWeatherId() {
            return mWeatherId;
        }

        public void setWeatherId(int weatherId) {
            mWeatherId = weatherId;
        }

        /** Short condition text, e.g. "Rain". */
        public String getCondition() {
            return mCondition;
        }

        public void setCondition(String condition) {
            mCondition = condition;
        }
    }

    public static class Temperature {
        private float mTemp;

        /** In the unit system of the request. */
        public float getTemp() {
            return mTemp;
        }

        public void setTemp(float temp) {
            mTemp = temp;
        }
    }
}
