package com.service.pay.json;

import java.io.Serializable;

/**
 * What a payment page hands back for the server to verify: the order and the payment's id.
 */
public class PayloadResult implements Serializable {
    private String token;
    private int order_id;
    private String payment_id;

    public void setToken(String token) {
        this.token = token;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }
}
