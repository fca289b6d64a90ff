/*
 * One object serves both as the order request, filled through the setters, and as the server's
 * reply, read through the getters. The request fields stay unset in a reply, and the reply fields
 * stay unset in a request.
 */
package com.service.pay.json.order;

import java.io.Serializable;

/**
 * The order request (one product of a camera) and its reply: the order's id and amounts.
 */
public class Order implements Serializable {
    private String token;
    private String uid;
    private int sp_id;
    private boolean iap;
    private String lang;
    private String code;
    private String msg;
    private Data data;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSp_id(int sp_id) {
        this.sp_id = sp_id;
    }

    public void setIap(boolean iap) {
        this.iap = iap;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Reply data: the created order's id and its price in US dollars and in yuan.
     */
    public static class Data implements Serializable {
        private int id;
        private double amount_usd;
        private double amount_cny;

        public int getId() {
            return id;
        }

        public double getamount_usd() {
            return amount_usd;
        }

        public double getamount_cny() {
            return amount_cny;
        }
    }
}
