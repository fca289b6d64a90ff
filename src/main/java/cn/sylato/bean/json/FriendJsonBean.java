package cn.sylato.bean.json;

import java.util.List;

/**
 * Friend requests (list page, action with id or account) and the friend list reply.
 * Actions: 1 ask the account, 2 accept, 3 refuse, 4 delete.
 */
public class FriendJsonBean {
    private String token;
    private String page;
    private String action;
    private Integer id;
    private String account;

    private Data data;

    public void setToken(String token) {
        this.token = token;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Data getData() {
        return data;
    }

    public class Data {
        private Count count;
        private List<Friend> list;

        public Count getCount() {
            return count;
        }

        public List<Friend> getList() {
            return list;
        }
    }

    /**
     * page_num is the page size the server uses; total the number of friend rows.
     */
    public class Count {
        private int total;
        private int page_num;

        public int getPage_num() {
            return page_num;
        }
    }

    /**
     * A friend row. status: 0 a request to this account, 1 friends, 2 a request it sent.
     * devices: the cameras shared between the two accounts.
     */
    public class Friend {
        private int id;
        private String friend_account;
        private int status;
        private List<Device> devices;

        public int getId() {
            return id;
        }

        public String getFriend_account() {
            return friend_account;
        }

        public int getStatus() {
            return status;
        }

        public List<Device> getDevices() {
            return devices;
        }
    }

    /**
     * A camera shared between the two. share_out: this account shares it with the friend (id is
     * the share, for permissions); otherwise the friend shares it with this account and uuid
     * answers the invitation. status: 0 waiting for an answer, 1 accepted.
     */
    public class Device {
        private int id;
        private String uuid;
        private String device_uid;
        private String name;
        private int share_out;
        private int status;

        public int getId() {
            return id;
        }

        public String getUuid() {
            return uuid;
        }

        public String getDevice_uid() {
            return device_uid;
        }

        public String getName() {
            return name;
        }

        public boolean isShare_out() {
            return share_out == 1;
        }

        public int getStatus() {
            return status;
        }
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
