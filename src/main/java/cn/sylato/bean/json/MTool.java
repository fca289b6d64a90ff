/*
 * Holds the maintenance tool's login exchange. The caller fills User with an account and a
 * password. The reply is read through User.Result into the static Data, which carries a token
 * string and an int level.
 */
package cn.sylato.bean.json;

/**
 * Login of the maintenance tool: User is the request, User.Result the reply.
 */
public class MTool {

    /**
     * User is an inner (non-static) class, so each instance needs an enclosing MTool, and Result
     * in turn needs a User; only Data can be created on its own.
     */
    public class User {
        private String account;
        private String password;

        public void setAccount(String account) {
            this.account = account;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public class Result {
            private Data data;

            public Data getData() {
                return data;
            }
        }
    }

    /**
     * Data has getters only, so its token and level stay null and 0 unless a reply fills them.
     */
    public static class Data {
        private String token;
        private int level;

        public String getToken() {
            return token;
        }

        public int getLevel() {
            return level;
        }
    }
}
