/*
 * One request body shared by the code, captcha and register calls. Each call sets only the fields
 * it needs, and the rest stay null or 0. The nested Resp reads the captcha reply, whose data.img
 * holds the captcha image as a string.
 */
package cn.sylato.bean.json;

/**
 * Request of the code, captcha and register calls, and (Resp) the captcha reply.
 */
public class RegisterJsonBean {
    private String account;
    private String token;
    private String temp_token;
    private int type;
    private int mode;
    private String app;
    private String code;
    private String password;
    private String captcha;
    /**
     * account_type is an Integer, unlike the int fields, so it stays null until setAccount_type is
     * called and an unset value can be told apart from 0.
     */
    private Integer account_type;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTemp_token(String temp_token) {
        this.temp_token = temp_token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    /**
     * Resp and Resp.Data are static nested classes, so they can be created without a
     * RegisterJsonBean instance.
     */
    public static class Resp {
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            private String img;

            public String getImg() {
                return img;
            }
        }
    }
}
