// Stand-in for Google Maps Android API v2's LatLng (play-services-maps is not served here): a
// latitude/longitude pair in degrees. Written from the app's callers.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
