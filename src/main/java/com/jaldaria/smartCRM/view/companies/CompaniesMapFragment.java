/*
 * Shows companies as markers on a map held by a child SupportMapFragment. It starts one background
 * request for each page from 1 to 9 of the same companies list the paged list uses, and each reply
 * adds its own markers when it arrives. Each marker carries its company id in its snippet, and
 * tapping it opens that company's details screen through MainActivity.
 */
package com.jaldaria.smartCRM.view.companies;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Company;
import com.jaldaria.smartCRM.view.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class CompaniesMapFragment extends Fragment {

    private View view;
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map, container, false);

        // The map is looked up only when this instance has none yet. The layout must hold a child
        // map fragment with id map.
        if(map==null){
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            map = mapFragment.getMap();
        }
        // Returns true when the snippet parses as an id and the details screen was opened. A
        // non-numeric snippet returns false, which lets the map run its default marker handling.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {
                boolean isMarker=false;
                try {
                    int id = Integer.valueOf(arg0.getSnippet());
                    ((MainActivity) getActivity()).setActivityFrame(new CompaniesDetailsFragment(id));
                    isMarker=true;
                }catch (NumberFormatException e){isMarker=false;}
                return isMarker;
            }
        });
        // Nine tasks, for pages 1 through 9; companies beyond page 9 get no marker.
        for(int i=1; i<10; i++) {
            new TaskGetCompanies(i).execute();
        }
        return view;
    }

    /**
     * Coordinates are stored as text and may use a comma as decimal separator, so "48,85" becomes
     * "48.85" before parsing. A company whose value does not parse, such as an empty one, is
     * skipped.
     */
    private void addMarkers(ArrayList<Company> companies){
        if(companies!=null && !companies.isEmpty()){
            // Counter used only for the log line.
            int i = 1;
            for(Company company : companies) {
                try{
                Log.e("map point", "" + i++);
                double latitude = Double.valueOf(company.getLatitude().replace(',', '.'));
                double longitude = Double.valueOf(company.getLongitude().replace(',', '.'));
                Log.e("map point", latitude + "   " + longitude);
                // The id goes into the snippet as text so the marker click listener can parse it
                // back.
                map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)).snippet(company.getId() + ""));
                } catch (NumberFormatException e){/*Empty point*/}
            }
        }
    }

    private class TaskGetCompanies extends AsyncTask<String, String, ArrayList<Company>> {

        private int page;

        public TaskGetCompanies(int page) {
            this.page=page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Company> doInBackground(String... params) {

            String methodName = "GetCompaniesList";
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("NbPage", String.valueOf(page));
            try {
                SoapObject caseobject = (SoapObject) SoapUtil.soap(1, properties, methodName);
                ArrayList<Company> list = new ArrayList<Company>();
                for (int i = 0; i < caseobject.getPropertyCount(); i++) {

                    Object property = caseobject.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject info = (SoapObject) property;
                        list.add(new Company(info));
                    }
                }
                return list;
            } catch (NullPointerException e) {
                Log.e("Get user, NullPointerException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Get user, IOException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                Log.e("Get user, XmlPullParserException", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Company> companies) {

            // addMarkers ignores a null or empty result, so failed pages add no markers.
            addMarkers(companies);

            super.onPostExecute(companies);
        }
    }
}
