/*
 * Holds the pay history reply as a list of orders, each with its service, product, price in both
 * currencies, payment state and creation time.
 */
package com.service.pay.json.order;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the pay history: the camera's orders, newest first.
 */
public class OrderList implements Serializable {
    private int code;
    private String msg;
    private List<Item> data;

    public List<Item> getData() {
        return data;
    }

    /**
     * Field names match the reply's keys, so renaming one needs a serialized-name annotation to
     * keep its value.
     */
    public static class Item implements Serializable {
        private int id;
        private String service_name;
        private String product_name;
        private double amount_usd;
        private double amount_cny;
        // 0 unpaid, 1 paid
        private int status;
        private String pay_type;
        private String create_time;

        public int getId() {
            return id;
        }

        public String getService_name() {
            return service_name;
        }

        public String getProduct_name() {
            return product_name;
        }

        public double getAmount_usd() {
            return amount_usd;
        }

        public double getAmount_cny() {
            return amount_cny;
        }

        public int getStatus() {
            return status;
        }

        /**
         * The creation time stays the string the server sent; no parsing or time zone is applied
         * here.
         */
        public String getCreate_time() {
            return create_time;
        }
    }
}
