// Stand-in for Google Maps Android API v2's Marker (play-services-maps is not served here): a marker
// on the stand-in GoogleMap, made by GoogleMap.addMarker from its MarkerOptions. Written from the
// app's callers.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private final String snippet;

    /** Used by the stand-in GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        position = options.getPosition();
        snippet = options.getSnippet();
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
