/*
 * Request body that acknowledges received push messages: the account token plus a list with one
 * ListBean per message. Each entry names the camera, the channel and the account, and carries the
 * event time as an int, the event type as a string and a uuid.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * Push messages acknowledged to the server.
 */
public class OamPushAckBean {
    private String token;
    /**
     * The list reference is stored as given rather than copied, so later changes by the caller
     * show up in the bean.
     */
    private List<ListBean> list;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One push message: the camera, the event's time and type.
     */
    public class ListBean {
        private String device_uid;
        /**
         * event_time is an int, so values beyond Integer.MAX_VALUE cannot be held.
         */
        private int event_time;
        private String type;
        private int channel;
        private String account;
        private String uuid;

        public String getDevice_uid() {
            return device_uid;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public int getEvent_time() {
            return event_time;
        }

        public void setEvent_time(int event_time) {
            this.event_time = event_time;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
