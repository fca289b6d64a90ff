/*
 * CloudList is the request body for one page of cloud files. It takes several camera uids at once,
 * a time range, and time-zone and daylight-saving settings. Its Result reads back a code, a
 * message and Data with a total count, the cloud and service flags and the page's entries. Each
 * DataList entry names its camera, type, status, image, real name, event time, and the
 * object-store endpoint and bucket name. DeleteCloud is the body that removes files of one camera
 * by id and uuid arrays. Every nested type is an inner class, so creating one with new needs an
 * enclosing instance.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * Cloud files: the day's list of one or more cameras (CloudList, its reply Result) and
 * deleting files (DeleteCloud).
 */
public class CloudSaveListJsonBean {

    public class CloudList {
        private String token;
        private String[] device_uid;
        // [start, end) in UTC seconds
        private int[] timestamp;
        private int page;
        private boolean time_revised;
        private boolean summer_time;
        private int time_diff;

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * An array, so one call can list files from several cameras.
         */
        public void setDevice_uid(String[] device_uid) {
            this.device_uid = device_uid;
        }

        /**
         * Pass two values, start and then end, in UTC seconds; for example, {t, t + 86400} covers
         * the one day that starts at t.
         */
        public void setTimestamp(int[] timestamp) {
            this.timestamp = timestamp;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setTime_revised(boolean time_revised) {
            this.time_revised = time_revised;
        }

        public void setSummer_time(boolean summer_time) {
            this.summer_time = summer_time;
        }

        public void setTime_diff(int time_diff) {
            this.time_diff = time_diff;
        }

        public class Result {
            private int code;
            private String msg;
            private Data data;

            public Data getData() {
                return data;
            }

            public class Data {
                private Count count;
                // 1 when one of the cameras has a cloud service
                private int cloud;
                private boolean service;
                private List<DataList> list;

                public Count getCount() {
                    return count;
                }

                public int getCloud() {
                    return cloud;
                }

                public boolean isService() {
                    return service;
                }

                /**
                 * Reads the JSON field "list"; the getter's name differs from the field's name.
                 */
                public List<DataList> getDataList() {
                    return list;
                }

                public class Count {
                    private int total;

                    public int getTotal() {
                        return total;
                    }
                }

                public class DataList {
                    private int id;
                    private String uuid;
                    private String device_uid;
                    private int type;
                    private int status;
                    private int cloud;
                    private String img;
                    private String realname;
                    private long event_time;
                    private String end_point;
                    private String bucket_name;

                    public int getId() {
                        return id;
                    }

                    public String getUuid() {
                        return uuid;
                    }

                    public String getDevice_uid() {
                        return device_uid;
                    }

                    public int getType() {
                        return type;
                    }

                    public int getStatus() {
                        return status;
                    }

                    public int getCloud() {
                        return cloud;
                    }

                    public String getImg() {
                        return img;
                    }

                    public String getRealname() {
                        return realname;
                    }

                    public long getEvent_time() {
                        return event_time;
                    }

                    public String getEnd_point() {
                        return end_point;
                    }

                    public String getBucket_name() {
                        return bucket_name;
                    }
                }
            }
        }
    }

    public class DeleteCloud {
        private String token;
        // 1 deletes by id and uuid
        private int type;
        /**
         * A single camera for each delete, while CloudList takes several.
         */
        private String device_uid;
        /**
         * id and uuid go together as the keys of a type 1 delete; entry i of each array describes
         * the same file, so keep both arrays in the same order.
         */
        private int[] id;
        private String[] uuid;

        public void setToken(String token) {
            this.token = token;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public void setId(int[] id) {
            this.id = id;
        }

        public void setUuid(String[] uuid) {
            this.uuid = uuid;
        }
    }
}
