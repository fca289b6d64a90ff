package cn.sylato.bean.json;

/**
 * Binding a new camera to the account (the add request), with AddToken (asking for an add token,
 * or with request_id the add status) and AddTokenRequst (the reply to both).
 */
public class DeviceAddBean {
    private String token;
    private String device_uid;
    private String name;
    private String location;
    private String login_id;
    private String login_pwd;
    private int time_diff;
    private int family_id;
    private int dev_func;
    private String model_num;

    public void setToken(String token) {
        this.token = token;
    }

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public void setLogin_pwd(String login_pwd) {
        this.login_pwd = login_pwd;
    }

    public void setTime_diff(int time_diff) {
        this.time_diff = time_diff;
    }

    public void setFamily_id(int family_id) {
        this.family_id = family_id;
    }

    public void setDev_func(int dev_func) {
        this.dev_func = dev_func;
    }

    public void setModel_num(String model_num) {
        this.model_num = model_num;
    }

    /**
     * Without request_id: asks for an add token for a camera named name in the family. With it:
     * asks for the add status of that request.
     */
    public class AddToken {
        private String token;
        private int family_id;
        private String name;
        private int time_diff;
        private int summer_time;
        private String request_id;

        public void setToken(String token) {
            this.token = token;
        }

        public void setFamily_id(int family_id) {
            this.family_id = family_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTime_diff(int time_diff) {
            this.time_diff = time_diff;
        }

        public void setSummer_time(int summer_time) {
            this.summer_time = summer_time;
        }

        public void setRequest_id(String request_id) {
            this.request_id = request_id;
        }
    }

    /**
     * Reply to AddToken: data.temp_token and data.request_id for a new request, data.status for
     * a status query (0 waiting, 1 added, 2 bound to another account).
     */
    public static class AddTokenRequst {
        private int code;
        private String msg;
        private Data data;

        public Data getData() {
            return data;
        }

        public static class Data {
            private String temp_token;
            private String request_id;
            private int status;

            public String getTemp_token() {
                return temp_token;
            }

            public String getRequest_id() {
                return request_id;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
