package com.solvirix.metaltrax.utils;

/**
 * An order's number and the kind of number it is: "quotation_no" or "sr_no".
 */
public class OrderDetailPojo {
    private final String id;
    private final String type;

    public OrderDetailPojo(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
