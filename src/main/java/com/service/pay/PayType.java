package com.service.pay;

/**
 * The ways a service order can be paid.
 */
public enum PayType {
    PAYPAL, ALIPAY, WEIXIN
}
