package com.service.pay.json.product;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the product list: the services on sale for the camera, the free trial on offer
 * (null when none), the camera's current cloud level (0 none, 1 a 7-day, 2 a 30-day service)
 * and the upgrade on offer.
 */
public class ServiceListResult implements Serializable {
    private int code;
    private String msg;
    private String free_service;
    private int current_cloud;
    private Upgrade upgrade;
    private List<ServiceList> service_list;

    public String getFree_service() {
        return free_service;
    }

    public int getCurrent_cloud() {
        return current_cloud;
    }

    public Upgrade getUpgrade() {
        return upgrade;
    }

    public List<ServiceList> getService_list() {
        return service_list;
    }
}
