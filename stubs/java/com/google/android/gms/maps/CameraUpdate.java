// Stand-in for Google Maps Android API v2's CameraUpdate (play-services-maps is not served here): a
// camera move to a target and zoom, made by CameraUpdateFactory. Written from the app's callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
