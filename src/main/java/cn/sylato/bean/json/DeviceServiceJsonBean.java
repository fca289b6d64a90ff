/*
 * Carries the reply that lists each camera with its services, read through getData().getList(),
 * plus the request bean for starting a free trial. Request is an inner class and needs an outer
 * instance to be created. Data, SList, Service and Item are static and can be built on their own.
 */
package cn.sylato.bean.json;

import java.io.Serializable;
import java.util.List;

/**
 * The services of the account's cameras (reply of the device service call) and the free-trial
 * request (Request).
 */
public class DeviceServiceJsonBean {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Names the camera by device_uid and the service to try by service_ident, the same identifier
     * that Item exposes.
     */
    public class Request {
        private String token;
        private String device_uid;
        private String service_ident;

        public void setToken(String token) {
            this.token = token;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public void setService_ident(String service_ident) {
            this.service_ident = service_ident;
        }
    }

    public static class Data {
        private List<SList> list;

        public List<SList> getList() {
            return list;
        }

        /**
         * One camera and its services.
         */
        public static class SList implements Serializable {
            /**
             * SList, Service and Item all implement Serializable and hold only strings and each
             * other, so a whole SList can pass through Java serialization in one piece.
             */
            private String uid;
            private String name;
            private Service service;

            public String getUid() {
                return uid;
            }

            public String getName() {
                return name;
            }

            public Service getService() {
                return service;
            }

            @Override
            public String toString() {
                // Gives only uid and name; the services are left out of the text.
                return "SList{uid=" + uid + ", name=" + name + "}";
            }

            public static class Service implements Serializable {
                private Item ucloud;
                private Item faceid;
                private Item alexa;

                public Item getUcloud() {
                    return ucloud;
                }

                public Item getFaceID() {
                    return faceid;
                }
            }

            /**
             * A service of the camera; service_ident is null while it has none.
             */
            public static class Item implements Serializable {
                /**
                 * Check this for null before reading the other three, since a camera without the
                 * service has no ident. service_start and service_end are plain strings, not
                 * parsed dates.
                 */
                private String service_ident;
                private String service_name;
                private String service_start;
                private String service_end;

                public String getService_ident() {
                    return service_ident;
                }

                public String getService_name() {
                    return service_name;
                }

                public String getService_start() {
                    return service_start;
                }

                public String getService_end() {
                    return service_end;
                }
            }
        }
    }
}
