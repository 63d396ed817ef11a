// Stand-in for Google Maps Android API v2's SupportMapFragment (play-services-maps is not served
// here, and the served versions lack getMap()): a support-library fragment, declared in layouts as
// <fragment android:name="com.google.android.gms.maps.SupportMapFragment" android:id="@+id/map"/>.
// It draws a plain light grey area (no tiles) and owns one GoogleMap. Written from the app's callers.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        return view;
    }

    /** The one map of this fragment, created on first use (it does not need the view). */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
