/*
 * Write-only request body that pairs the account token with the push registration ids this phone
 * holds, one field per channel, plus an int device_type and the phone brand. Channels that are
 * never set stay null, and device_type stays 0.
 */
package cn.sylato.bean.json;

/**
 * The push tokens of this phone, sent for the logged-in account.
 */
public class PushChannelBean {
    private String device_token;
    private String hw_token;
    private String regid_jg;
    private String regid_xm;
    private int device_type;
    private String token;
    private String brand;

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setHw_token(String hw_token) {
        this.hw_token = hw_token;
    }

    public void setRegid_jg(String regid_jg) {
        this.regid_jg = regid_jg;
    }

    public void setRegid_xm(String regid_xm) {
        this.regid_xm = regid_xm;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
