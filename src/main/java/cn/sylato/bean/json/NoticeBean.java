/*
 * Request body for a camera's push-alert switch, carrying the account token, the camera's
 * device_uid and two int codes. Both codes default to 0, so a bean left unset asks to set alerts
 * off.
 */
package cn.sylato.bean.json;

/**
 * Turns a camera's push alerts on (type 1) or off (type 0); action 0 sets, 1 reads.
 */
public class NoticeBean {
    private String token;
    private String device_uid;
    /**
     * Only 0 and 1 are described for type and action, and the setters accept any int unchanged.
     */
    private int type;
    private int action;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDevice_uid() {
        return device_uid;
    }

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
