/*
 * Edits one company's record in a form. The constructor reads the stored coordinates and lookup
 * ids. onCreateView fills the form, the map and the autocomplete fields. The edit button writes
 * the form back into that same Company object. A logo picked from the gallery is held as an
 * encoded string in fileDecode and uploaded on save under a timestamp name. The company then goes
 * to the UpdateCompany SOAP method on a background task, and an OK reply swaps the screen to the
 * company's details.
 */
package com.jaldaria.smartCRM.view.companies;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterSuggest;
import com.jaldaria.smartCRM.controller.AsyncUpdateFile;
import com.jaldaria.smartCRM.controller.BitmapUtil;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.RoundImage;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Company;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.widget.DelayAutoCompleteTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class CompanyEditFragment extends Fragment {

	/**
	 * Request codes matched in onActivityResult; the logo click starts PICK_PICTURE.
	 */
	private static final int CAPTURE_PICTURE = 101;
	private static final int PICK_PICTURE = 102;

	/**
	 * Static, so it is shared by every instance of this class; initDetails and getCompany look up
	 * their fields in it.
	 */
	private static View view;
	private GoogleMap map;
	private DelayAutoCompleteTextView country;
	private DelayAutoCompleteTextView city;
	private Company company;
	/**
	 * Ids of the chosen country and city, seeded from the company; 0 counts as not chosen, which
	 * validation rejects.
	 */
	private int countryId = 0;
	private int cityId = 0;

	/**
	 * Directory and file name that the CAPTURE_PICTURE branch passes to findFile.
	 */
	private String FILE_PATH = "";
	private String FILE_NAME = "";
	/**
	 * Encoded form of a newly picked logo; empty means no new logo, so the save skips the upload.
	 */
	private String fileDecode = "";
	private DelayAutoCompleteTextView sector;
	private ImageView logo;
	private Button btnEdit;
	private ScrollView scroll;
	/**
	 * Round upload image that initDetails hands to GlobalUtil.load together with the logo URL.
	 */
	private Drawable dr;
	private int sectorId = 0;
	/**
	 * Stored position, or null when parsing fails or either coordinate is 0.
	 */
	private LatLng point;
	private Marker marker;

	public CompanyEditFragment(Company company) {
		super();
		this.company = company;
		try {
			// A comma decimal separator becomes a dot before parsing, so "41,38" reads as 41.38; a
			// null or unparsable string throws, the exception is swallowed below, and point stays
			// null.
			double lat = Double.valueOf(company.getLatitude().replace(',', '.'));
			double lng = Double.valueOf(company.getLongitude().replace(',', '.'));
			// Either coordinate being exactly 0 counts as no location, matching the "0" the save
			// writes for a company without a marker.
			if (lat != 0 && lng != 0) {
				point = new LatLng(lat, lng);
			}
		} catch (Exception e) {}

		countryId = company.getCountryId();
		cityId = company.getCityId();
		sectorId = company.getSectorId();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			view = inflater.inflate(R.layout.fragment_company_edit, container, false);
		} catch (NullPointerException e) {}

		
		// Built before initDetails runs, because that method passes it to GlobalUtil.load.
		dr = new RoundImage(BitmapFactory.decodeResource(view.getResources(), R.drawable.upload));
		
		// Each instance looks up the map of its own layout.
		if (map == null) {

			SupportMapFragment fm = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
			// If this returns null, the first call in the try below throws and all map setup is
			// skipped, including the tap listener.
			map = fm.getMap();
		}
		// Without stored coordinates, this instance adds no marker until the map is tapped, and a
		// save without a tap writes 0,0.
		try {
			map.getUiSettings().setAllGesturesEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.getUiSettings().setZoomControlsEnabled(true);
			map.getUiSettings().setCompassEnabled(true);
			map.getUiSettings().setRotateGesturesEnabled(true);
			map.setMyLocationEnabled(true);
			if (point != null) {
				marker = map.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 12.0f));
			}
			// The first tap creates the marker and later taps move it; the save handler reads its
			// position, so the last tap wins.
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

				@Override
				public void onMapClick(LatLng arg0) {
					if (marker == null) {
						marker = map.addMarker(new MarkerOptions().position(arg0).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
					} else {
						marker.setPosition(arg0);
					}
				}
			});

		} catch (NullPointerException exception) {

		}
		
		country = (DelayAutoCompleteTextView) view.findViewById(R.id.country);
		// Suggestions start after one typed character; the string given to AdapterSuggest names
		// the suggestion set.
		country.setThreshold(1);
		country.setAdapter(new AdapterSuggest(getContext(), "countries"));
		country.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Search search = (Search) adapterView.getItemAtPosition(position);
				country.setText(search.getValue());
				// Only a picked suggestion changes the id; free typing changes the text alone, and
				// the update request carries only the id.
				countryId = search.getId();
			}
		});

		city = (DelayAutoCompleteTextView) view.findViewById(R.id.city);
		city.setThreshold(1);
		city.setAdapter(new AdapterSuggest(getContext(), "cities"));
		city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Search search = (Search) adapterView.getItemAtPosition(position);
				city.setText(search.getValue());
				cityId = search.getId();
			}
		});
		
		logo = (ImageView) view.findViewById(R.id.logo);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {							
				// Opens the gallery; the chosen image comes back to onActivityResult under
				// PICK_PICTURE.
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_PICTURE);					
			}			
		});
		
				
		sector = (DelayAutoCompleteTextView) view.findViewById(R.id.sector);
		sector.setThreshold(1);
		sector.setAdapter(new AdapterSuggest(getContext(), "sectors"));
		sector.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Search search = (Search) adapterView.getItemAtPosition(position);
				sector.setText(search.getValue());
				sectorId = search.getId();
			}
		});	
				
		btnEdit = (Button)view.findViewById(R.id.edit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCompany writes the form into the same Company held since construction, so the
				// edits stay on it even when validation fails.
				Company company = getCompany();
				if(validation(company)) {					
					if(marker != null) {
						company.setLatitude(String.valueOf(marker.getPosition().latitude));
						company.setLongitude(String.valueOf(marker.getPosition().longitude));
					}else {
						company.setLatitude("0");
						company.setLongitude("0");
					}
					String fileName = "";
					if(!fileDecode.equals("")) {
						// A millisecond timestamp names the file, so successive uploads get
						// different names.
						fileName = System.currentTimeMillis() + ".png";
						try {
							// get() waits for the upload before the update is sent, so the new
							// logo name is used only when the upload answers "OK"; any other reply
							// or a failed task keeps the old name. The folder is keyed by the
							// company id.
							String res = new AsyncUpdateFile("files/companies/" + company.getId() + "/", fileName, fileDecode).execute().get();
							if(!res.equals("OK")) {
								fileName = "";								
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							fileName = "";
						} catch (ExecutionException e) {
							e.printStackTrace();
							fileName = "";
						}						
					}
					if(!fileName.equals("")) {
						company.setLogo(fileName);
					}
					// Runs the SOAP update off the UI thread; onPostExecute handles the reply.
					new TaskUpdateCompany(company).execute();
				}
			}
		});
		
		scroll = (ScrollView)view.findViewById(R.id.scrollView);
		// Keep the scroll view from stealing touch gestures meant for the map
		((ImageView)view.findViewById(R.id.transparent_image)).setOnTouchListener(new View.OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		       scroll.requestDisallowInterceptTouchEvent(true);
		       // Returning false leaves the event unconsumed, so other handlers still receive it.
		       return false;
		    }
		});
			
		initDetails();
		return view;
	}
	
	/**
	 * Must run after country, city, sector, logo and dr are set, since it writes into them.
	 */
	private void initDetails() {
		((EditText) view.findViewById(R.id.name)).setText(company.getName());
		((EditText) view.findViewById(R.id.address)).setText(company.getStreet());
		((EditText) view.findViewById(R.id.tel)).setText(company.getTel());
		country.setText(company.getCountry());
		city.setText(company.getCity());
		sector.setText(company.getSector());
		
		// Built from the company id and its stored logo name under files/companies, the same
		// folder the save uploads to.
		String logoUrl = String.format(SoapUtil.URL + "/img.aspx?wh=200&phUrl=~/files/companies/%d/%s", company.getId(), company.getLogo());
		GlobalUtil.load(getContext(), logoUrl, logo, dr, false);
		
		((EditText) view.findViewById(R.id.zip)).setText(company.getZip());
		((EditText) view.findViewById(R.id.website)).setText(company.getWebsite());
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{				
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case CAPTURE_PICTURE:
			{
				// Reads the file at FILE_PATH/FILE_NAME. If no file matches, findFile returns the
				// directory itself.
				File f = findFile(FILE_PATH, FILE_NAME);
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);
				logo.setImageBitmap(bitmap);

			}
			break;
		case PICK_PICTURE:
			try {				
					// A cancelled pick leaves data null; the exception that follows is caught
					// below, and fileDecode keeps its earlier value.
					Uri selectedImage = data.getData();
					// Asks the media store for the image's file path through the DATA column, then
					// decodes that file directly.
					String[] filePath = {MediaStore.Images.Media.DATA};
					Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePath[0]);
					String picturePath = c.getString(columnIndex);
					c.close();
					Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
					if (bitmap != null) {
						logo.setImageBitmap(GlobalUtil.createCircleBitmap(bitmap));						
						// Held until the edit button uploads it; an image that fails to decode
						// clears it, so nothing is uploaded.
						fileDecode = BitmapUtil.convertImage(bitmap, 50);
					} else {
						fileDecode = "";
					}						
			} catch (Exception e) {
				Log.e("Log : ", "onActivityResult requestCode == 2 Exception :" + e.getMessage());
			}
		}
	}
	
	
	/**
	 * Scans only the direct children of sPath for an exact name match and returns the directory
	 * when none matches; listFiles gives null when sPath is not a readable directory, which makes
	 * the loop throw.
	 */
	public static File findFile(String sPath, String sFileName) {
		File f = new File(sPath);
		for (File temp : f.listFiles()) {
			if (temp.getName().equals(sFileName)) {
				return temp;
			}
		}
		return f;
	}
	
	/**
	 * Copies every form field and the current ids into the held Company and returns that same
	 * object, not a copy.
	 */
	public Company getCompany() {
		company.setName(String.valueOf(((EditText) view.findViewById(R.id.name)).getText()));
		company.setCountryId(countryId);
		company.setCountry(String.valueOf(country.getText()));
		company.setCityId(cityId);
		company.setCity(String.valueOf(city.getText()));
		company.setStreet(String.valueOf(((EditText) view.findViewById(R.id.address)).getText()));
		company.setTel(String.valueOf(((EditText) view.findViewById(R.id.tel)).getText()));
		company.setZip(String.valueOf(((EditText) view.findViewById(R.id.zip)).getText()));
		company.setWebsite(String.valueOf(((EditText) view.findViewById(R.id.website)).getText()));
		company.setSector(String.valueOf(sector.getText()));
		company.setSectorId(sectorId);

		return company;
	}
	
	/**
	 * Checks run in a fixed order: name, street, city, country, sector. A toast appears only for
	 * the first failure, so an empty name with no city chosen reports just the name. An id of 0
	 * counts as not chosen.
	 */
	private boolean validation(Company company) {
		boolean flag = false;
		if(company.getName().length() == 0) {
			Toast.makeText(getContext(), "Please, enter company name", Toast.LENGTH_SHORT).show();	
		}else if (company.getStreet().length() == 0) {
			Toast.makeText(getContext(), "Please, enter adress", Toast.LENGTH_SHORT).show();
		}else if (company.getCityId() == 0) {
			Toast.makeText(getContext(), "Please, choose city", Toast.LENGTH_SHORT).show();
		}else if (company.getCountryId() == 0) {
			Toast.makeText(getContext(), "Please, choose country", Toast.LENGTH_SHORT).show();
		}else if (company.getSectorId() == 0) {
			Toast.makeText(getContext(), "Please, choose subsector", Toast.LENGTH_SHORT).show();
		}else {
			flag = true;
		}
				
		return flag;
	}
	/**
	 * Sends the company to the server's UpdateCompany method and returns its reply as text, or
	 * null when the call fails.
	 */
	private class TaskUpdateCompany extends AsyncTask<String, String, String> {
		private Company company;
		
		public TaskUpdateCompany(Company company) {
			this.company = company;			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String methodName = "UpdateCompany";
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("cl_id",  String.valueOf(company.getId()));
			properties.put("cl_name",  company.getName());
			properties.put("cl_street",  company.getStreet());
			properties.put("cl_zip",  company.getZip());
			// City, country and sector are sent as ids; the typed names are not sent.
			properties.put("city",  String.valueOf(company.getCityId()));
			properties.put("country",  String.valueOf(company.getCountryId()));
			properties.put("ssector",  String.valueOf(company.getSectorId()));
			properties.put("website",  company.getWebsite());
			properties.put("tel",  company.getTel());
			// Fields this form does not edit are sent as fixed empty or "0" values.
			properties.put("openingHours", "");
			properties.put("logoName",  company.getLogo());
			properties.put("cuisine",  "0");
			properties.put("timeDelivery", "");
			properties.put("typeservice", "");
			
			try {
				// A null reply makes toString throw NullPointerException, which the first catch
				// logs before the method returns null.
				SoapPrimitive caseobject = (SoapPrimitive) SoapUtil.soap(2, properties, methodName);
				return caseobject.toString();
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
		protected void onPostExecute(String result) {
			// The screen may have been left before the reply came.
			if (getActivity() == null) return;
			// Any reply containing OK opens the details screen for this company; any other result
			// is shown as a toast.
			if(result != null && result.contains("OK")) {
				((MainActivity) getActivity()).setActivityFrame(new CompaniesDetailsFragment(company.getId()));	
			}else {
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}		
	}
}
