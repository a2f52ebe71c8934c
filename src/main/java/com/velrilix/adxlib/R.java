package com.velrilix.adxlib;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int content = 2131361936;

        private id() {
        }
    }

    public static final class layout {
        public static final int adx_interstitial = 2131492941;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int ic_ad_banner = 2131231167;
        public static final int ic_close = 2131231168;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755130;

        private string() {
        }
    }
}
