/*
 * Shows one company's details: it fills text fields and a logo from the Company given to the
 * constructor, and places a map marker when the company has parseable nonzero coordinates. It also
 * loads the company's contacts and reports through two background SOAP calls. onCreateView
 * inflates the layout and calls initDetails, which wires listeners that swap MainActivity's frame
 * to contact, report or creation screens, then starts both tasks. Each task turns the SOAP
 * response into model objects off the UI thread. In onPostExecute it fills its list, sizes that
 * list to its rows with setListViewHeightBasedOnChildren so the list fits inside the outer
 * ScrollView, and scrolls back up.
 */
package com.jaldaria.smartCRM.view.companies;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterContactListOfCompany;
import com.jaldaria.smartCRM.adapter.AdapterReportList;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.RoundImage;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Company;
import com.jaldaria.smartCRM.model.Contact;
import com.jaldaria.smartCRM.model.Report;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.view.contacts.ContactsDetailsFragment;
import com.jaldaria.smartCRM.view.contacts.ContactsFragment;
import com.jaldaria.smartCRM.view.report.ReportsDetailsFragment;
import com.jaldaria.smartCRM.view.report.ReportsFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class CompanyDetailsFragment extends Fragment {
	private ImageView logo;
	private ScrollView scroll;
	private GoogleMap map;
	private LatLng point;
	private View view;
	/**
	 * Round placeholder built in onCreateView before initDetails runs, because initDetails hands
	 * it to GlobalUtil.load together with the logo view.
	 */
	private Drawable dr;
	private ListView lv, lvReports;
	/**
	 * Backing list shared with adapter; created empty in initDetails and filled only by
	 * TaskGetContactsByCompany.onPostExecute.
	 */
	private ArrayList<Contact> contacts;
	private AdapterContactListOfCompany adapter;
	
	private Company company;
	
	public CompanyDetailsFragment(Company company){
		this.company=company;

		//test if company has coordinates
		try {
			// Coordinates arrive as strings that may use a comma separator, so "45,5" becomes
			// "45.5" before parsing. A missing or unparseable value throws, the empty catch
			// swallows it, and point stays null.
			double lat=Double.valueOf(company.getLatitude().replace(',','.'));
			double lng=Double.valueOf(company.getLongitude().replace(',','.'));
			// Both values must be nonzero; latitude 0 with longitude 10 still leaves point null,
			// and onCreateView then skips all map setup.
			if (lat!=0 && lng!=0)
				point=new LatLng(lat,lng);
		}catch(Exception e){
		};
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_company_details, container,false);
		
		dr=new RoundImage(BitmapFactory.decodeResource(view.getResources(), R.drawable.logo));
		initDetails();
		
		//if the company has coordinates then create the map
		if (point!=null){
			// The map is cached in the field, so a later onCreateView on the same instance reuses
			// it instead of looking up the child SupportMapFragment again.
			if (map==null)
				map = ((SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		     
			map.getUiSettings().setAllGesturesEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.getUiSettings().setZoomControlsEnabled(true);
			map.getUiSettings().setCompassEnabled(true);
			map.getUiSettings().setRotateGesturesEnabled(true);
			map.setMyLocationEnabled(true);
	        
			//shows the mark on the coordinates
	        map.addMarker(new MarkerOptions()
	        .position(point)
	        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
	        // Centres on the single marker at zoom level 12.
	        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 12));
		}
		return view;
	}
	
	//init details of the company
	private void initDetails(){
		((TextView)view.findViewById(R.id.address)).setText(company.getStreet());
		((TextView)view.findViewById(R.id.tel)).setText(company.getTel());
		((TextView)view.findViewById(R.id.tel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Builds the URI from the displayed text, so "555 1234" becomes "tel:555 1234";
				 // ACTION_CALL dials it directly.
				 String number = String.format("tel:%s",((TextView)v).getText().toString());
				 startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(number)));
			}
		});
		((TextView)view.findViewById(R.id.name)).setText(company.getName());
		((TextView)view.findViewById(R.id.country)).setText(company.getCountry());
		((TextView)view.findViewById(R.id.city)).setText(company.getCity());
		((TextView)view.findViewById(R.id.manager)).setText(company.getManager());
		logo=(ImageView)view.findViewById(R.id.logo);

		// The logo path combines the company id and logo file name; id 7 with "a.png" requests
		// img.aspx?wh=200&phUrl=~/files/companies/7/a.png under SoapUtil.URL.
		String logoUrl=String.format(SoapUtil.URL+"/img.aspx?wh=200&phUrl=~/files/companies/%d/%s", company.getId(),company.getLogo());
		GlobalUtil.load(getContext(), logoUrl, logo, dr, false);
		Log.e("ImageUrl",logoUrl);
		((TextView)view.findViewById(R.id.zip)).setText(company.getZip());
		((TextView)view.findViewById(R.id.website)).setText(company.getWebsite());
		((TextView)view.findViewById(R.id.sector)).setText(company.getSector());
		
		// Kept in a field because the touch listener and both tasks' onPostExecute use it after
		// initDetails returns.
		scroll=(ScrollView)view.findViewById(R.id.scrollView);
	    ((ImageView)view.findViewById(R.id.transparent_image)).setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // Disallow the touch request for parent scroll on touch of child view
	        	scroll.requestDisallowInterceptTouchEvent(true);
	            // Asking the ScrollView not to intercept keeps drags on transparent_image from
	            // becoming page scrolls; returning false leaves the event unconsumed so other
	            // handlers still see it.
	            return false;
	        }
	    });
	    
	    //list reports
	    lvReports=(ListView)view.findViewById(R.id.list);
		// Items come from whatever adapter TaskGetReports sets later; until then the list has no
		// rows to click.
		lvReports.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		((MainActivity)getActivity()).setActivityFrame(new ReportsDetailsFragment((Report)lvReports.getAdapter().getItem(position)),CompanyDetailsFragment.this);
			}
		});

		//listview with contacts
		lv=(ListView)view.findViewById(R.id.listView);
		// The list and adapter must exist before the task starts, since onPostExecute adds into
		// this same list and then notifies this adapter.
		contacts=new ArrayList<Contact>();
		adapter=new AdapterContactListOfCompany(getContext(), contacts);
		lv.setAdapter(adapter);
		// Opens contact details by id, passing this fragment as the second argument to
		// setActivityFrame.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		((MainActivity)getActivity()).setActivityFrame(new ContactsDetailsFragment(((Contact)lv.getAdapter().getItem(position)).getId()),CompanyDetailsFragment.this);
			}
		});

		//click on add contact button
		((ImageView)view.findViewById(R.id.add_contact)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).setActivityFrame(new ContactsFragment(company.getId(),company.getName()),CompanyDetailsFragment.this);
			}
		});
		
		//click on add report button
		((ImageView)view.findViewById(R.id.add_report)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).setActivityFrame(new ReportsFragment(company.getId()),CompanyDetailsFragment.this);
			}
		});
	
		//gets all contacts and reports for this company
		new TaskGetContactsByCompany(company.getId()).execute();
		// The two tasks are independent: each one updates only its own list and adapter when its
		// result arrives.
		new TaskGetReports(getContext(),company.getId()).execute();
	}
	
	//sets the height of the listview from the heights of its children
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // Summing row heights and fixing the list's height lets a ListView nested in the
        // ScrollView show every row without needing its own scrolling.
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int len=listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // A null convertView makes the adapter create a fresh row for each item so it can be
            // measured.
            View listItem = listAdapter.getView(i, null, listView);
            // Zero is MeasureSpec.UNSPECIFIED in both directions, so each row reports its natural
            // wrap-content height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); 
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers only sit between rows. For example, 3 rows of 100px with a 2px divider give 300
        // + 2*2 = 304, and no rows give 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }
    
    /**
     * Fetches contacts for companyId; the execute params are ignored.
     */
    private class TaskGetContactsByCompany extends AsyncTask<String, String, ArrayList<Contact>>{
		private int companyId;
		
		public TaskGetContactsByCompany(int companyId){
			this.companyId=companyId;
		}
		
		protected ArrayList<Contact> doInBackground(String... params){
			String methodName = "GetContactsListforOneCompany";
			/*Map of the parameters*/
			Map<String, String> properties = new HashMap<>();
			properties.put("cl_id",String.valueOf(companyId));
			
			try {
				// Each child that is a SoapObject becomes one Contact and any other property is
				// skipped, so a response with no children yields an empty list.
				SoapObject caseobject = (SoapObject)SoapUtil.soap(1, properties, methodName);
				ArrayList<Contact> list=new ArrayList<>();
				
				for(int i=0;i<caseobject.getPropertyCount();i++){
					Object property = caseobject.getProperty(i);
					if (property instanceof SoapObject) {
						SoapObject info = (SoapObject) property;
						list.add(new Contact(info));
					}
				}
				return list;
			}catch(NullPointerException  e){
				Log.e("Get search, NullPointerException", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}catch (IOException e) {
				Log.e("Get search, IOException", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}catch(XmlPullParserException e) {
				Log.e("Get search, XmlPullParserException", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(ArrayList<Contact> result){
			// Null and empty results both leave contacts unchanged, yet the adapter is still
			// notified and the list resized.
			if (result!=null){
				if (result.size()>0)
					contacts.addAll(result);
			}
			
			adapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(lv);
			// Scrolls the outer view back toward its top after the list has grown.
			scroll.scrollTo(0, scroll.getTop());
		}
	}
    
    private class TaskGetReports extends AsyncTask<String, String, ArrayList<Report>>{
		private int cl_id;
		/**
		 * Captured from getContext() when initDetails created the task, and used later to build
		 * the report adapter.
		 */
		private Context context;
		
		public TaskGetReports(Context context, int cl_id){
			this.context=context;
			this.cl_id=cl_id;
		}
		
		@Override
		protected ArrayList<Report> doInBackground(String... params) {
			String methodName = "GetReportsList";
			Map<String, String> properties = new HashMap<>();
			properties.put("cl_id", String.valueOf(cl_id));
			
			try {
				// Same parsing as the contacts task: SoapObject children become Report objects and
				// anything else is skipped.
				SoapObject caseobject = (SoapObject)SoapUtil.soap(1, properties, methodName);
				ArrayList<Report> list=new ArrayList<>();
				
				for(int i=0;i<caseobject.getPropertyCount();i++){
					Object property = caseobject.getProperty(i);
					if (property instanceof SoapObject) {
						SoapObject info = (SoapObject) property;
						list.add(new Report(info));
					}
				}
				return list;
			}catch(NullPointerException  e){
				// All three caught failures are logged and end in returning null.
				Log.e("Get user, NullPointerException", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}catch (IOException e) {
				Log.e("Get user, IOException", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}catch(XmlPullParserException e) {
				Log.e("Get user, XmlPullParserException", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(ArrayList<Report> reports){
			if (reports!=null){
				// Unlike the contacts task, the adapter is set only when at least one report came
				// back; on null or empty, lvReports keeps no adapter and its height is not
				// recomputed.
				if (reports.size()>0){
					AdapterReportList adapter = new AdapterReportList(context,reports);
					lvReports.setAdapter(adapter);
					setListViewHeightBasedOnChildren(lvReports);
					scroll.scrollTo(0, scroll.getTop());
				}
			}
			super.onPostExecute(reports);
		} 
	}
}
