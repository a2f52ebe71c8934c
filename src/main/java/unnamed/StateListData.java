/*
 * Gson target for the popular-search response, mapping the JSON "state" and "list" fields.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class StateListData {

    @SerializedName("state")
    public int state;

    @SerializedName("list")
    public String[] list;

    @Override
    public String toString() {
        // Example: state 1 with list ["a","b"] gives "state:1 list:a   b   ". A null list gives
        // "state:1 list:".
        StringBuffer buffer = new StringBuffer();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                buffer.append(list[i]);
                buffer.append("   ");
            }
        }
        String result = "state:" + state + " list:" + buffer.toString();
        return result;
    }
}
