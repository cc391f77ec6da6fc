package com.solvirix.metaltrax.utils;

/**
 * One geocoding result: its address and its coordinates as the service gave them.
 */
public class Location_pojo {
    private final String name;
    private final String latitude;
    private final String longitude;

    public Location_pojo(String name, String latitude, String longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getLatitide() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
