/*
 * Stand-in for the ADX library's bid response bean (OpenRTB shape, read with Gson):
 * {"seatbid":[{"bid":[{"adm":"...","w":320,"h":50}]}]}.
 */
package com.velrilix.adxlib.bean;

import java.util.List;

/**
 * Gson fills these fields from the bid response's JSON keys; any key the response lacks stays
 * null.
 */
public class InfoBody {
    private List<SeatbidBean> seatbid;

    public List<SeatbidBean> getSeatbid() {
        return seatbid;
    }

    public static class SeatbidBean {
        private List<BidBean> bid;

        public List<BidBean> getBid() {
            return bid;
        }

        public static class BidBean {
            private String adm;
            private Integer w;
            private Integer h;

            public String getAdm() {
                return adm;
            }

            public Integer getW() {
                return w;
            }

            public Integer getH() {
                return h;
            }
        }
    }
}
