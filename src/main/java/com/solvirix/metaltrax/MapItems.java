/*
 * Immutable record of one customer found by the map search: display name, street address, city,
 * phone, id and map position as a LatLng, all fixed at construction and only read through getters.
 */
package com.solvirix.metaltrax;

import com.google.android.gms.maps.model.LatLng;

/**
 * One customer of the map search.
 */
public class MapItems {
    private final String name;
    private final String address;
    private final LatLng location;
    private final String id;
    private final String phone;
    private final String city;

    /**
     * Callers pass the strings positionally in this order: name, address, location, id, phone,
     * city; swapping two strings compiles but stores the wrong values.
     */
    public MapItems(String name, String address, LatLng location, String id, String phone, String city) {
        this.name = name;
        this.address = address;
        this.location = location;
        this.id = id;
        this.phone = phone;
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getCity() {
        return city;
    }
}
