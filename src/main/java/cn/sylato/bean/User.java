/*
 * Carries the signed-in account's name, password, session token and token secret, and whether the
 * password is to be kept, as plain mutable fields with no checks. Each getter returns what its
 * setter last stored, or null or false before that.
 */
package cn.sylato.bean;

/**
 * The signed-in user as the app keeps it (see UserManager).
 */
public class User {
    private String userName;
    private String userPassword;
    private String userToken;
    private String userTokenSecret;
    /**
     * Stays false until setSavepwd(true) is called.
     */
    private boolean savepwd;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserTokenSecret() {
        return userTokenSecret;
    }

    public void setUserTokenSecret(String userTokenSecret) {
        this.userTokenSecret = userTokenSecret;
    }

    public boolean isSavepwd() {
        return savepwd;
    }

    public void setSavepwd(boolean savepwd) {
        this.savepwd = savepwd;
    }
}
