/*
 * Serves both as the request to sign an order for WeChat Pay, through the token and order id, and
 * as its reply, whose data.order_info holds the fields of a WeChat pay request.
 */
package com.service.pay.weixin.gsonbean;

import java.io.Serializable;

/**
 * The request to sign an order for WeChat Pay, and its reply: the fields of the pay request.
 */
public class WeixinOrder implements Serializable {
    private String token;
    private int order_id;
    private int code;
    private String msg;
    private Data data;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    /**
     * Returns null when the reply has no data, so callers must check for null before building a
     * pay request.
     */
    public OrderInfo getOrder_info() {
        return data == null ? null : data.order_info;
    }

    static class Data implements Serializable {
        private OrderInfo order_info;
    }

    /**
     * Each field maps to the reply key of the same name, except pkg, which maps to "package". All
     * fields stay strings, timestamp included.
     */
    public static class OrderInfo implements Serializable {
        private String appid;
        private String partnerid;
        private String prepayid;
        // "package" is a Java keyword
        @com.google.gson.annotations.SerializedName("package")
        private String pkg;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPkg() {
            return pkg;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
