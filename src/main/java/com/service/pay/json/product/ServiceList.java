/*
 * Serves both as the product list request, through its three setters, and as one service entry of
 * the reply, through the getters.
 */
package com.service.pay.json.product;

import java.io.Serializable;
import java.util.List;

/**
 * The product list request (token, uid, lang) and one service of the reply with its products.
 */
public class ServiceList implements Serializable {
    private String token;
    private String uid;
    private String lang;
    private String ident;
    private String name;
    private List<Products> products;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getIdent() {
        return ident;
    }

    public String getName() {
        return name;
    }

    public List<Products> getProducts() {
        return products;
    }

    /**
     * Returns the ident, so any view that shows items by toString shows the ident; it is null when
     * the reply gave none.
     */
    @Override
    public String toString() {
        return ident;
    }
}
