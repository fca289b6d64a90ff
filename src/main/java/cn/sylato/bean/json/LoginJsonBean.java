/*
 * Builds a login request from the account, password, app details, push and device identifiers and
 * language, each set through its own setter and left null or 0 if skipped. The reply is read
 * through Result, whose Data holds the session token and its token_secret, the account's uuid and
 * kuid, the notice and email flags, and app_config. Result and its nested classes are static, so
 * they can be created without a LoginJsonBean instance.
 */
package cn.sylato.bean.json;

/**
 * Login request, and (Result) the login reply with the account's tokens and app keys.
 */
public class LoginJsonBean {
    private String account;
    private String password;
    private String app;
    private String app_version;
    /**
     * regid_jg, regid_xm, device_token and hw_token are four independent strings; any that the
     * caller does not set stays null.
     */
    private String regid_jg;
    private String regid_xm;
    private String device_token;
    private String hw_token;
    private String brand;
    /**
     * An int, so it reads as 0 when setDevice_type is never called.
     */
    private int device_type;
    private String lang;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setRegid_jg(String regid_jg) {
        this.regid_jg = regid_jg;
    }

    public void setRegid_xm(String regid_xm) {
        this.regid_xm = regid_xm;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setHw_token(String hw_token) {
        this.hw_token = hw_token;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public static class Result {
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            /**
             * token and token_secret come as a pair in the reply but are read separately through
             * their own getters.
             */
            private String token;
            private String token_secret;
            private String uuid;
            private String kuid;
            private int notice_type;
            private int email_auth;
            /**
             * Nests two key and secret pairs, ai and cloud, in AiBean and CloudBean; either bean
             * is null until filled, so check it before calling getKey or getSecret.
             */
            private AppConfigBean app_config;

            public String getToken() {
                return token;
            }

            public String getToken_secret() {
                return token_secret;
            }

            public String getUuid() {
                return uuid;
            }

            public String getKuid() {
                return kuid;
            }

            public int getNotice_type() {
                return notice_type;
            }

            public int getEmail_auth() {
                return email_auth;
            }

            public AppConfigBean getApp_config() {
                return app_config;
            }

            public static class AppConfigBean {
                private AiBean ai;
                private CloudBean cloud;

                public AiBean getAi() {
                    return ai;
                }

                public CloudBean getCloud() {
                    return cloud;
                }

                public static class AiBean {
                    /**
                     * AiBean and CloudBean have the same two fields but are separate classes, so
                     * one cannot be passed where the other is expected.
                     */
                    private String key;
                    private String secret;

                    public String getKey() {
                        return key;
                    }

                    public String getSecret() {
                        return secret;
                    }
                }

                public static class CloudBean {
                    private String key;
                    private String secret;

                    public String getKey() {
                        return key;
                    }

                    public String getSecret() {
                        return secret;
                    }
                }
            }
        }
    }
}
