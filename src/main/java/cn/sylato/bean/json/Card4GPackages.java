/*
 * Order builds the body of a data package purchase for one camera: the session token, the camera
 * uid and the package id. Its Resp carries the server's code and message and a Data with the order
 * id, package id, price and currency. Resp and Data implement Serializable while Order does not.
 * All three are inner classes, so creating one with new needs an instance of its enclosing class.
 */
package cn.sylato.bean.json;

import java.io.Serializable;

/**
 * Data packages of a 4G camera's SIM card.
 */
public class Card4GPackages {

    /**
     * An order for a data package of the camera's SIM card.
     */
    public class Order {
        private String token;
        private String device_uid;
        /**
         * The reply repeats this value in Data.package_id.
         */
        private String package_id;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getDevice_uid() {
            return device_uid;
        }

        public void setDevice_uid(String device_uid) {
            this.device_uid = device_uid;
        }

        public String getPackage_id() {
            return package_id;
        }

        public void setPackage_id(String package_id) {
            this.package_id = package_id;
        }

        public class Resp implements Serializable {
            private int code;
            private String msg;
            private Data data;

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

            public Data getData() {
                return data;
            }

            public void setData(Data data) {
                this.data = data;
            }

            public class Data implements Serializable {
                private String order_id;
                private String package_id;
                /**
                 * The price arrives as a string, not a number, with its currency in a separate
                 * field.
                 */
                private String price;
                private String currency;

                public void setOrder_id(String order_id) {
                    this.order_id = order_id;
                }

                public String getPackage_id() {
                    return package_id;
                }

                public void setPackage_id(String package_id) {
                    this.package_id = package_id;
                }
            }
        }
    }
}
