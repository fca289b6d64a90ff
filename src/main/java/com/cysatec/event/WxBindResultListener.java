package com.cysatec.event;

/**
 * Gets the code of a WeChat sign-in started to bind WeChat to the account.
 */
public interface WxBindResultListener {
    void wxBindResultCallback(String code);
}
