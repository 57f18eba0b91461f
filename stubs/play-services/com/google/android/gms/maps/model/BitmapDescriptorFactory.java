// Stand-in for Google Play services' marker icons.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static final float HUE_BLUE = 240.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
