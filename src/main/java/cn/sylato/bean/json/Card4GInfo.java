/*
 * Request body and reply for one SIM card's data plan. The request carries the session token and
 * the card's ICCID, and Resp wraps the server's code, message and DataBean. DataBean holds the
 * card's batch, import flag, remaining, total and used data, activation and expiry times, supplier
 * and a package link; it has only getters, so it is filled from the reply. Resp and DataBean are
 * inner classes, so creating one with new needs an enclosing instance.
 */
package cn.sylato.bean.json;

import com.google.gson.annotations.SerializedName;

/**
 * Asks the data plan of a 4G camera's SIM card.
 */
public class Card4GInfo {
    private String token;
    private String icc_id;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIcc_id() {
        return icc_id;
    }

    public void setIcc_id(String icc_id) {
        this.icc_id = icc_id;
    }

    public class Resp {
        private int code;
        private String msg;
        private DataBean data;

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

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        /**
         * The card: data in MB (data_left -1 when unknown), dates "yyyy-MM-dd HH:mm:ss".
         */
        public class DataBean {
            private String icc_id;
            private String batch;
            /**
             * The JSON key "import" is a Java keyword, so the field is named importX and
             * SerializedName maps the key onto it.
             */
            @SerializedName("import")
            private boolean importX;
            /**
             * Check for -1 before showing this value or using it in sums, because -1 marks an
             * unknown amount, not a quantity.
             */
            private double data_left;
            private float data_total;
            private float data_used;
            /**
             * Both dates are kept as text; parse them with the pattern above before comparing
             * them.
             */
            private String activated_at;
            private String expired_at;
            private int supplier;
            private String package_url;

            public String getIcc_id() {
                return icc_id;
            }

            public void setIcc_id(String icc_id) {
                this.icc_id = icc_id;
            }

            public String getBatch() {
                return batch;
            }

            public boolean isImportX() {
                return importX;
            }

            public double getData_left() {
                return data_left;
            }

            public float getData_total() {
                return data_total;
            }

            public float getData_used() {
                return data_used;
            }

            public String getActivated_at() {
                return activated_at;
            }

            public String getExpired_at() {
                return expired_at;
            }

            public int getSupplier() {
                return supplier;
            }

            public String getPackage_url() {
                return package_url;
            }
        }
    }
}
