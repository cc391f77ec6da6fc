// Stand-in for the Google map's settings: the stand-in map draws no buttons.
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
