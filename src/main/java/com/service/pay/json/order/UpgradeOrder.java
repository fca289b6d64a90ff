/*
 * The outer fields form the upgrade order request and are set before sending. The nested Resp is a
 * separate type for the reply, whose Data gives the new order's id and its price in US dollars and
 * in yuan.
 */
package com.service.pay.json.order;

import java.io.Serializable;

/**
 * The order that upgrades a camera's cloud service to service_ident, and its reply (Resp).
 */
public class UpgradeOrder implements Serializable {
    private String token;
    private String uid;
    private String service_ident;
    private String lang;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setService_ident(String service_ident) {
        this.service_ident = service_ident;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * The reply has its own type, so a parsed reply carries no token or uid; only data can be
     * read, while code and msg have no getters.
     */
    public static class Resp implements Serializable {
        private int code;
        private String msg;
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data implements Serializable {
            private int id;
            private double amount_usd;
            private double amount_cny;

            public int getId() {
                return id;
            }

            public double getAmount_usd() {
                return amount_usd;
            }

            public double getAmount_cny() {
                return amount_cny;
            }
        }
    }
}
