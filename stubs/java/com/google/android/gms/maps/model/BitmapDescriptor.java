// Stand-in for Google Maps Android API v2's BitmapDescriptor (play-services-maps is not served here):
// a marker image, here just the drawable resource id it was made from. Written from the app's callers.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
