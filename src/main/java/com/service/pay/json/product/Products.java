/*
 * Holds one product of a service as read from the product list reply: its id, name, length in
 * days, and price in US dollars and in yuan, read only through getters.
 */
package com.service.pay.json.product;

import java.io.Serializable;

/**
 * A product of a service: its length and price.
 */
public class Products implements Serializable {
    private String id;
    private String name;
    private int days;
    private double amount_usd;
    private double amount_cny;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDays() {
        return days;
    }

    public double getAmount_usd() {
        return amount_usd;
    }

    public double getAmount_cny() {
        return amount_cny;
    }
}
