// Stand-in for Google Maps Android API v2's BitmapDescriptorFactory (play-services-maps is not served
// here). Written from the app's callers.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
