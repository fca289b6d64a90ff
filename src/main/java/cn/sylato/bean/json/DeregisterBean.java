package cn.sylato.bean.json;

/**
 * Deletes the account: action 1 sends a code to it, action 2 deletes it with that code.
 */
public class DeregisterBean {
    private String token;
    private int action;
    private String code;

    public void setToken(String token) {
        this.token = token;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
