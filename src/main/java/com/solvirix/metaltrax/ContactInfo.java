/*
 * Immutable holder for a contact's id, name and position, all set once in the constructor; list
 * adapters show its name and tests read it back from list items.
 */
package com.solvirix.metaltrax;

import android.location.Location;

/**
 * One entry of the customer or prospect list.
 */
public class ContactInfo {
    private final String id;
    private final String name;
    private final Location loc;

    public ContactInfo(String id, String name, Location loc) {
        this.id = id;
        this.name = name;
        this.loc = loc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Location getLoc() {
        return loc;
    }
}
