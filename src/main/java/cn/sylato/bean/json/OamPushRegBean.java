/*
 * Write-only request body that reports how registration with one push channel went, along with the
 * app id, app version, account and phone details. It has setters only, so its values are read back
 * only by whatever serializes it.
 */
package cn.sylato.bean.json;

/**
 * Report of a push channel registration (result 1 ok, 2 failed; channel_id 1 Google .. 5 Hms).
 */
public class OamPushRegBean {
    private int app_id;
    private String app_version;
    private String account;
    /**
     * channel_id and result default to 0, which lies outside both described ranges (1..5 and
     * 1..2), so both need setting before the bean is sent.
     */
    private int channel_id;
    private int result;
    private String mobile_info;
    private String err_msg;

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMobile_info(String mobile_info) {
        this.mobile_info = mobile_info;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }
}
