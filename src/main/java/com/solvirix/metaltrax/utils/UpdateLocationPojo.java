package com.solvirix.metaltrax.utils;

import org.json.JSONObject;

/**
 * One place prediction of the place autocomplete service.
 */
public class UpdateLocationPojo {
    private final String description;

    public UpdateLocationPojo(JSONObject prediction) {
        description = prediction.optString("description");
    }

    public String getDescription() {
        return description;
    }
}
