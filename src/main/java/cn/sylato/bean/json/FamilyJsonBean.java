/*
 * Groups two family requests and their replies. FamilyList sends only the token and gets back a
 * list of families. AddFamily sends the token and a family's name, address, country_code and
 * zone_id, and gets back the new id. Every class here is an inner class, so
 * FamilyList.Result.Data, for example, is created through a Result, which is created through a
 * FamilyList, which in turn needs a FamilyJsonBean.
 */
package cn.sylato.bean.json;

import java.util.List;

/**
 * Family (home) requests.
 */
public class FamilyJsonBean {

    /**
     * The account's families.
     */
    public class FamilyList {
        /**
         * The only input of the list request.
         */
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public class Result {
            private int code;
            private String msg;
            /**
             * One Data per family; the list is null until filled, so a caller checks it before
             * looping.
             */
            private List<Data> data;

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

            public List<Data> getData() {
                return data;
            }

            public void setData(List<Data> data) {
                this.data = data;
            }

            /**
             * A family; country_code is hex.
             */
            public class Data {
                /**
                 * Family id as an int; AddFamily.Result.Data.id returns the same kind of id for a
                 * newly added family.
                 */
                private int id;
                private String name;
                private String province;
                private String city;
                /**
                 * Two address lines kept as separate strings, each null while not set.
                 */
                private String addr_1;
                private String addr_2;
                private String zip_code;
                /**
                 * Hex text kept as a String; parse it with radix 16 if a number is needed, so "1a"
                 * becomes 26.
                 */
                private String country_code;
                /**
                 * An int, 0 until set.
                 */
                private int zone_id;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getProvince() {
                    return province;
                }

                public void setProvince(String province) {
                    this.province = province;
                }

                public String getCity() {
                    return city;
                }

                public void setCity(String city) {
                    this.city = city;
                }

                public String getAddr_1() {
                    return addr_1;
                }

                public void setAddr_1(String addr_1) {
                    this.addr_1 = addr_1;
                }

                public String getAddr_2() {
                    return addr_2;
                }

                public void setAddr_2(String addr_2) {
                    this.addr_2 = addr_2;
                }

                public String getZip_code() {
                    return zip_code;
                }

                public void setZip_code(String zip_code) {
                    this.zip_code = zip_code;
                }

                public String getCountry_code() {
                    return country_code;
                }

                public void setCountry_code(String country_code) {
                    this.country_code = country_code;
                }

                public int getZone_id() {
                    return zone_id;
                }

                public void setZone_id(int zone_id) {
                    this.zone_id = zone_id;
                }
            }
        }
    }

    /**
     * A new family; the reply's data.id is its id.
     */
    public class AddFamily {
        /**
         * AddFamily repeats the fields of FamilyList.Result.Data except id, which comes back in
         * Result.Data once the family is added.
         */
        private String token;
        private String name;
        private String province;
        private String city;
        private String addr_1;
        private String addr_2;
        private String zip_code;
        /**
         * Same hex form as in the family list, so a value read from one can be set on the other
         * unchanged.
         */
        private String country_code;
        /**
         * 0 by default if setZone_id is never called.
         */
        private int zone_id;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getAddr_1() {
            return addr_1;
        }

        public void setAddr_1(String addr_1) {
            this.addr_1 = addr_1;
        }

        public String getAddr_2() {
            return addr_2;
        }

        public void setAddr_2(String addr_2) {
            this.addr_2 = addr_2;
        }

        public String getZip_code() {
            return zip_code;
        }

        public void setZip_code(String zip_code) {
            this.zip_code = zip_code;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public int getZone_id() {
            return zone_id;
        }

        public void setZone_id(int zone_id) {
            this.zone_id = zone_id;
        }

        /**
         * code and msg report how the add went; data holds only the new id.
         */
        public class Result {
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

            public class Data {
                /**
                 * The new family's id, 0 until filled.
                 */
                private int id;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }
            }
        }
    }
}
