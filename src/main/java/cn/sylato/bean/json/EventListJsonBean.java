/*
 * Sends the token and device_uid of one camera and receives Result, whose data.list holds the
 * events as EventResult objects. Result and Data are static, so they are created without an
 * EventListJsonBean instance.
 */
package cn.sylato.bean.json;

import cn.sylato.bean.EventResult;

import java.util.List;

/**
 * A camera's events, newest first (request, and its reply Result).
 */
public class EventListJsonBean {
    private String token;
    private String device_uid;

    public void setToken(String token) {
        this.token = token;
    }

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public static class Result {
        private int code;
        private String msg;
        private Data data;

        public int getCode() {
            return code;
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            private List<EventResult> list;

            public List<EventResult> getList() {
                return list;
            }
        }
    }
}
