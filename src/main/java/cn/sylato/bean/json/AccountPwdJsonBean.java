/*
 * Builds the JSON body of both password calls through setters only. Unset fields stay null, so
 * each request carries just its own fields wherever null values are left out.
 */
package cn.sylato.bean.json;

/**
 * Request of the password reset (account, type, password) and change (token, pwd_old, pwd_new).
 */
public class AccountPwdJsonBean {
    private String account;
    /**
     * Boxed so it can stay null in a change request; setType boxes the int.
     */
    private Integer type;
    private String password;
    private String app;
    private String token;
    private String pwd_old;
    private String pwd_new;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPwd_old(String pwd_old) {
        this.pwd_old = pwd_old;
    }

    public void setPwd_new(String pwd_new) {
        this.pwd_new = pwd_new;
    }
}
