package cn.sylato.bean.json;

/**
 * Asks for (user/auth) or sends (user/auth/email) the email verification of the account.
 */
public class UserAuthBean {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    // reply: data.email_auth is 1 once the account's email is verified
    public static class Resp {
        private int code;
        private String msg;
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            private int email_auth;

            public int getEmail_auth() {
                return email_auth;
            }
        }
    }
}
