/*
 * Shapes the device list traffic as nested beans. The outer bean carries the token plus a uid and
 * the clear_cloud flag for a delete. DeviceList carries the token, page and type of a list
 * request. DeviceList.Result holds the reply, going through DData to one DList per device, a Count
 * and the FirmwareVer entries. Every nested class here is an inner class, not a static one, so
 * each is created through an instance of the class around it, as in outer.new DeviceList().
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * Device list requests; by itself the bean asks for the account's device services or deletes
 * the device uid (clear_cloud 1 also deletes its cloud files).
 */
public class DeviceListJsonBean {
    /**
     * Session token of the outer bean; DeviceList keeps its own token field, so setting one does
     * not set the other.
     */
    private String token;
    /**
     * Stays at the int default 0 unless set, so a delete keeps the camera's cloud files unless the
     * caller sets it to 1.
     */
    private int clear_cloud;
    /**
     * The device to delete; here it is named uid, while the list and edit beans use device_uid.
     */
    private String uid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setClear_cloud(int clear_cloud) {
        this.clear_cloud = clear_cloud;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * A page of the device list: type 0 cameras, type 1 relay boxes.
     */
    public class DeviceList {
        /**
         * Token of the list request, separate from the outer bean's token.
         */
        private String token;
        /**
         * Page to fetch; it has no getter and is 0 if never set, and Count.page_num in the reply
         * gives how many devices each page holds.
         */
        private int page;
        /**
         * 0, the int default, asks for cameras and 1 for relay boxes, so a request that never
         * calls setType lists cameras.
         */
        private int type;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * The reply.
         */
        public class Result {
            private int code;
            private String msg;
            /**
             * Payload of the reply, null until filled; getData() returns it as it is.
             */
            private DData data;

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public DData getData() {
                return data;
            }

            public void setData(DData data) {
                this.data = data;
            }

            public class DData {
                /**
                 * Devices of the requested page, one DList each.
                 */
                private List<DList> list;
                /**
                 * Totals that let the caller work out how many pages there are to ask for.
                 */
                private Count count;
                /**
                 * Newest firmware per model; match an entry to a device by comparing
                 * FirmwareVer.model_num with DList.model_num.
                 */
                private List<FirmwareVer> firmware_ver;

                public List<DList> getList() {
                    return list;
                }

                public void setList(List<DList> list) {
                    this.list = list;
                }

                public Count getCount() {
                    return count;
                }

                public List<FirmwareVer> getFirmware_ver() {
                    return firmware_ver;
                }

                /**
                 * One device of the page.
                 */
                public class DList {
                    private String device_uid;
                    private String name;
                    /**
                     * cam_user and cam_pwd are the camera's login and are read-only in this class,
                     * with getters but no setters.
                     */
                    private String cam_user;
                    private String cam_pwd;
                    private String location;
                    /**
                     * belong and permissions are strings while owner is an int; of the three, only
                     * permissions has a setter.
                     */
                    private String belong;
                    private int owner;
                    private String permissions;
                    private String role_name;
                    /**
                     * Kept as a String, not a number, so compare it as text.
                     */
                    private String status;
                    private String model_num;
                    private int zone_id;
                    /**
                     * An int here, while DeviceEditBean stores family as a String, so the value
                     * has to be converted when copied between the two.
                     */
                    private int family;
                    private int alexa_status;
                    private String icc_id;
                    private int dev_func;
                    private int our_sim;
                    private int notice;
                    private int time_diff;
                    private int enable_dst;
                    /**
                     * The only boolean of the row; its getter is named isIsimport, built from the
                     * field name.
                     */
                    private boolean isimport;

                    public String getDevice_uid() {
                        return device_uid;
                    }

                    public void setDevice_uid(String device_uid) {
                        this.device_uid = device_uid;
                    }

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public String getCam_user() {
                        return cam_user;
                    }

                    public String getCam_pwd() {
                        return cam_pwd;
                    }

                    public String getLocation() {
                        return location;
                    }

                    public void setLocation(String location) {
                        this.location = location;
                    }

                    public String getBelong() {
                        return belong;
                    }

                    public int getOwner() {
                        return owner;
                    }

                    public String getPermissions() {
                        return permissions;
                    }

                    public void setPermissions(String permissions) {
                        this.permissions = permissions;
                    }

                    public String getRole_name() {
                        return role_name;
                    }

                    public void setRole_name(String role_name) {
                        this.role_name = role_name;
                    }

                    public String getStatus() {
                        return status;
                    }

                    public void setStatus(String status) {
                        this.status = status;
                    }

                    public String getModel_num() {
                        return model_num;
                    }

                    public void setModel_num(String model_num) {
                        this.model_num = model_num;
                    }

                    public int getZone_id() {
                        return zone_id;
                    }

                    public void setZone_id(int zone_id) {
                        this.zone_id = zone_id;
                    }

                    public int getFamily() {
                        return family;
                    }

                    public void setFamily(int family) {
                        this.family = family;
                    }

                    public int getAlexa_status() {
                        return alexa_status;
                    }

                    public String getIcc_id() {
                        return icc_id;
                    }

                    public void setIcc_id(String icc_id) {
                        this.icc_id = icc_id;
                    }

                    public int getDev_func() {
                        return dev_func;
                    }

                    public void setDev_func(int dev_func) {
                        this.dev_func = dev_func;
                    }

                    public int getOur_sim() {
                        return our_sim;
                    }

                    public int getNotice() {
                        return notice;
                    }

                    public void setNotice(int notice) {
                        this.notice = notice;
                    }

                    public int getTime_diff() {
                        return time_diff;
                    }

                    public void setTime_diff(int time_diff) {
                        this.time_diff = time_diff;
                    }

                    public int getEnable_dst() {
                        return enable_dst;
                    }

                    public boolean isIsimport() {
                        return isimport;
                    }
                }

                /**
                 * total: devices of the account; page_num: devices per page.
                 */
                public class Count {
                    /**
                     * Both are ints and 0 until filled. Pages come from the two: with total 23 and
                     * page_num 10 a caller needs ceil(23 / 10) = 3 pages. Guard page_num against 0
                     * before dividing.
                     */
                    private int total;
                    private int page_num;

                    public int getTotal() {
                        return total;
                    }

                    public int getPage_num() {
                        return page_num;
                    }
                }

                /**
                 * The newest firmware of a model, "x.a.b.c".
                 */
                public class FirmwareVer {
                    /**
                     * The model this version applies to, the key for matching devices in
                     * DData.list.
                     */
                    private String model_num;
                    private String version;

                    public String getModel_num() {
                        return model_num;
                    }

                    public void setModel_num(String model_num) {
                        this.model_num = model_num;
                    }

                    public String getVersion() {
                        return version;
                    }
                }
            }
        }
    }
}
