/*
 * Groups the Alexa request and reply shapes. Alexa and AlexaUst each carry the session token and
 * the camera's uid, and Resp reads back the reply code, the message, and data holding the Alexa id
 * and an end timestamp. All the nested classes are inner rather than static, so creating one with
 * new needs an instance of its enclosing class.
 */
package cn.sylato.bean.json;

/**
 * A camera's Alexa service: its state (Alexa, reply Resp) and the report that the camera has
 * been bound (AlexaUst).
 */
public class AlexaJsonBean {

    public class Alexa {
        private String token;
        private String device_uid;

        public void setToken(String token) {
            this.token = token;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public class Resp {
            private int code;
            private String msg;
            private DataBean data;

            public DataBean getData() {
                return data;
            }

            public class DataBean {
                private String alexa_id;
                private long timestamp_end;

                public String getAlexa_id() {
                    return alexa_id;
                }

                public long getTimestamp_end() {
                    return timestamp_end;
                }
            }
        }
    }

    public class AlexaUst {
        private String token;
        private String device_uid;

        public void setToken(String token) {
            this.token = token;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }
    }
}
