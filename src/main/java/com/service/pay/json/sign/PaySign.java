package com.service.pay.json.sign;

import java.io.Serializable;

/**
 * The request to sign an order for Alipay, and its reply: the signed order string.
 */
public class PaySign implements Serializable {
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

    public String getOrderInfo() {
        return data == null ? null : data.order_info;
    }

    static class Data implements Serializable {
        private String order_info;
    }
}
