package cn.sylato.bean.json;

/**
 * Binds the WeChat account behind a sign-in code to the account; checked confirms taking it over
 * from another account.
 */
public class WxBindBean {
    private String token;
    private String app;
    private String code;
    private boolean checked;

    public void setToken(String token) {
        this.token = token;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
