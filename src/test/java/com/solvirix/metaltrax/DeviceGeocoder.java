package com.solvirix.metaltrax;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;

/**
 * The device's reverse geocoding, which the host gives: Robolectric's own Geocoder answers only
 * through the instance a test holds, and the app makes its own.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, String.format(Locale.US, "%.4f %.4f", latitude, longitude));
        address.setLocality("Peoria");
        address.setAdminArea("IL");
        address.setPostalCode("61602");
        address.setCountryName("United States");
        return List.of(address);
    }
}
