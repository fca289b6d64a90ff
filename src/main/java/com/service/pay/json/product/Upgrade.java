package com.service.pay.json.product;

import java.io.Serializable;

/**
 * The upgrade the server offers from the current cloud service to service_ident.
 */
public class Upgrade implements Serializable {
    private String service_ident;
    private String name;
    private double amount_usd;
    private double amount_cny;

    public String getService_ident() {
        return service_ident;
    }

    public String getName() {
        return name;
    }

    public double getAmount_usd() {
        return amount_usd;
    }

    public double getAmount_cny() {
        return amount_cny;
    }
}
