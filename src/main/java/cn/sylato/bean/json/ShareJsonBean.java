/*
 * Groups the request and reply shapes of the camera-sharing calls as inner classes. Each request
 * class holds the account token plus its own keys and, where a reply is read, a nested Result.
 * None of the classes is static, so creating one needs an enclosing instance, and a Result needs
 * its request instance, as new ShareJsonBean().new VerifyShare().new Result(). Request classes
 * expose setters only and replies expose getters only. Permissions travel as one comma-separated
 * string, both when granted through Share or ShareDeviceUser and when read back from a reply.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * Requests and replies about shared cameras: sharing with an account, the users a camera is
 * shared with and their permissions, cancelling, and the invitations an account answers.
 * Permissions travel as a comma list of permission keys ("live,playback").
 */
public class ShareJsonBean {

    /**
     * Request to share a camera with another account. It carries the camera's device_uid, the
     * target account, the permissions string and a role name, plus the camera's login_id and
     * login_pwd.
     */
    public class Share {
        private String token;
        private String account;
        private String device_uid;
        private String login_id;
        private String login_pwd;
        /**
         * Holds comma-joined keys, e.g. "live,playback" names two permissions; the keys are those
         * listed by SharePermission.
         */
        private String permissions;
        private String role_name;

        public void setToken(String token) {
            this.token = token;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public void setLogin_id(String login_id) {
            this.login_id = login_id;
        }

        public void setLogin_pwd(String login_pwd) {
            this.login_pwd = login_pwd;
        }

        public void setPermissions(String permissions) {
            this.permissions = permissions;
        }

        public void setRole_name(String role_name) {
            this.role_name = role_name;
        }
    }

    /**
     * Cancels the share of one camera (device_uid) with one account; its Result reports a numeric
     * code and a message.
     */
    public class UnShare {
        private String token;
        private String device_uid;
        private String account;

        public void setToken(String token) {
            this.token = token;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public class Result {
            private int code;
            private String msg;

            public int getCode() {
                return code;
            }

            public String getMsg() {
                return msg;
            }
        }
    }

    /**
     * By device_uid: the users the camera is shared with. By id: one share, or (with
     * permissions) its new permissions.
     */
    public class ShareDeviceUser {
        private String token;
        private String device_uid;
        /**
         * id is an Integer, so it stays null until setId is called, and an unset id can be told
         * apart from 0; since setId takes an int, it cannot be set back to null.
         */
        private Integer id;
        /**
         * Stays null unless setPermissions is called, so a plain by-id request carries no
         * permissions.
         */
        private String permissions;

        public void setToken(String token) {
            this.token = token;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPermissions(String permissions) {
            this.permissions = permissions;
        }

        /**
         * Carries code, msg and one Data per user the camera is shared with; code has no getter,
         * so only msg and data can be read.
         */
        public class Result {
            private int code;
            private String msg;
            private List<Data> data;

            public String getMsg() {
                return msg;
            }

            public List<Data> getData() {
                return data;
            }

            /**
             * status: 0 invited, 1 accepted.
             */
            public class Data {
                /**
                 * The share's id, the value that setId takes to fetch or update this single share.
                 */
                private int id;
                private String device_uid;
                private String to_user_account;
                private String permissions;
                private String role_name;
                private int status;

                public int getId() {
                    return id;
                }

                public String getDevice_uid() {
                    return device_uid;
                }

                public String getTo_user_account() {
                    return to_user_account;
                }

                public String getPermissions() {
                    return permissions;
                }

                public String getRole_name() {
                    return role_name;
                }

                public int getStatus() {
                    return status;
                }
            }
        }
    }

    /**
     * Reply of one share (ShareDeviceUser by id).
     */
    public class ShareDeviceInfo {
        /**
         * Of this reply only data is exposed, and of data only the permissions string; code and
         * msg have no getters.
         */
        private int code;
        private String msg;
        private Data data;

        public Data getData() {
            return data;
        }

        public class Data {
            /**
             * id and device_uid are held without getters, so only the permissions string can be
             * read.
             */
            private int id;
            private String device_uid;
            private String permissions;

            public String getPermissions() {
                return permissions;
            }
        }
    }

    /**
     * The permissions a share can grant, with their names.
     */
    public class SharePermission {
        private String token;

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Each Data pairs a permission key, the text used inside the permissions strings, with its
         * display name.
         */
        public class Result {
            private int code;
            private String msg;
            private List<Data> data;

            public int getCode() {
                return code;
            }

            public List<Data> getData() {
                return data;
            }

            public class Data {
                private String permission;
                private String name;

                public String getPermission() {
                    return permission;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }

    /**
     * Answers an invitation: type 1 accept, 2 refuse.
     */
    public class VerifyShare {
        private String token;
        /**
         * Identifies the invitation being answered, the same value the pending list reply returns
         * as Data.getUuid.
         */
        private String uuid;
        /**
         * Defaults to 0, which is neither accept (1) nor refuse (2), so it has to be set before
         * sending.
         */
        private int type;

        public void setToken(String token) {
            this.token = token;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setType(int type) {
            this.type = type;
        }

        public class Result {
            private int code;
            private String msg;

            public int getCode() {
                return code;
            }

            public String getMsg() {
                return msg;
            }
        }
    }

    /**
     * The invitations waiting for this account's answer.
     */
    public class VerifyShareDeviceList {
        /**
         * Only the token is sent. The reply's Data gives, for each pending invitation, its uuid,
         * the inviting user, the camera's device_uid and a name.
         */
        private String token;

        public void setToken(String token) {
            this.token = token;
        }

        public class Result {
            private int code;
            private String msg;
            private List<Data> data;

            public List<Data> getData() {
                return data;
            }

            public class Data {
                private String uuid;
                private String from_user;
                private String device_uid;
                /**
                 * device_uid has no getter, so of each invitation only uuid, from_user and name
                 * can be read.
                 */
                private String name;

                public String getUuid() {
                    return uuid;
                }

                public String getFrom_user() {
                    return from_user;
                }

                public String getName() {
                    return name;
                }
            }
        }
    }
}
