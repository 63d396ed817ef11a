/*
 * Collects a new company's details from a form, lets the user pick a map location and a logo,
 * checks the required choices and sends the record to a SOAP service in the background. The
 * country, city and sector autocomplete fields store the picked item's id in fields that
 * getCompany copies into a Company, and validation rejects any id still at 0. A gallery logo is
 * shown as a circle and kept as an encoded string in fileDecode, which the add button turns into a
 * timestamped file name. When the service replies with a numeric id, the encoded logo is uploaded
 * under that id and the new company's details screen opens.
 */
package com.jaldaria.smartCRM.view.companies;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Company;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.view.MainActivity;
import com.jaldaria.smartCRM.widget.DelayAutoCompleteTextView;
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

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("deprecation")
public class CompanyAddFragment extends Fragment {
	
	private View view;
	private GoogleMap map;
	private Marker marker;
	private DelayAutoCompleteTextView country, city, sector;
	/**
	 * Ids of the last picked suggestion; 0 means nothing has been picked yet, and validation
	 * treats that as missing.
	 */
	private int countryId = 0, cityId = 0;
	private Button btnAdd;
	private ScrollView scroll;
	private ImageView logo;
	/**
	 * FILE_PATH and FILE_NAME locate the file read back for request code 101; fileDecode holds the
	 * encoded gallery logo and is empty when no usable image was chosen.
	 */
	private String FILE_PATH = "", FILE_NAME ="", fileDecode = "";
	private int sectorId = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_company_add, container, false);
		// The map is looked up from the child fragment only when no reference is held yet.
		if (map == null) {
			map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		}
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				// The first tap creates the marker and later taps move it, so there is at most one
				// chosen location.
				if (marker == null) {
					marker = map.addMarker(new MarkerOptions().position(arg0).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
				} else {
					marker.setPosition(arg0);
				}
			}
		});
		
		country = (DelayAutoCompleteTextView) view.findViewById(R.id.country);
		// A threshold of 1 starts suggestions after one typed character.
		country.setThreshold(1);
		country.setAdapter(new AdapterSuggest(getContext(), "countries"));
		country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Items are cast to Search, so the adapter must supply Search objects; the value
				// replaces the typed text and the id becomes countryId.
				Search search = (Search) adapterView.getItemAtPosition(position);
				country.setText(search.getValue());
				countryId = search.getId();
			}
		});
		
		city = (DelayAutoCompleteTextView) view.findViewById(R.id.city);
		city.setThreshold(1);
		city.setAdapter(new AdapterSuggest(getContext(), "cities"));
		city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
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
				Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);					
				// The picked image comes back to onActivityResult under request code 102.
				startActivityForResult(pickIntent, 102);
			}
		});
		
		sector = (DelayAutoCompleteTextView) view.findViewById(R.id.sector);
		sector.setThreshold(1);
		sector.setAdapter(new AdapterSuggest(getContext(), "sectors"));
		sector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Search search = (Search) adapterView.getItemAtPosition(position);
				sector.setText(search.getValue());
				sectorId = search.getId();
			}
		});

		btnAdd = (Button) view.findViewById(R.id.add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Company company = getCompany();
				if(validation(company)) {
					// Without a marker, latitude and longitude are both sent as "0".
					if (marker != null) {
						company.setLatitude(String.valueOf(marker.getPosition().latitude));
						company.setLongitude(String.valueOf(marker.getPosition().longitude));
					} else {
						company.setLatitude("0");
						company.setLongitude("0");
					}
										
					// A name is made only when a logo was decoded, as the current time in
					// milliseconds plus ".png", e.g. 1234567890123.png; otherwise the company's
					// logo is left unset and name stays empty.
					String name = "";
					if (!fileDecode.equals("")) {
						name = System.currentTimeMillis() + ".png";
					}
					
					if (!name.equals("")) {
						company.setLogo(name);
					}
					
					// The name is passed on because onPostExecute needs it for the upload once the
					// new id is known.
					new TaskAddNewCompany(company, name).execute();	
				}
			}
		});
		
		scroll = (ScrollView) view.findViewById(R.id.scrollView);

        ImageView mTransparentImageView = (ImageView) view.findViewById(R.id.transparent_image);
        mTransparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow ScrollView to intercept touch events.
                scroll.requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so views beneath still receive the
                // touch.
                return false;
            }       
        });
 
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap;
		switch (requestCode) {
		case 101:
			// Request 101 reads FILE_NAME from the FILE_PATH directory, using findFile's fallback
			// to the directory when no entry matches.
			File f = findFile(FILE_PATH, FILE_NAME);			
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);
			logo.setImageBitmap(bitmap);
			break;
		case 102:
			try {				
				// Resolves the picked content Uri to a file path through the MediaStore DATA
				// column of the first row.
				Uri selectedImage = data.getData();
                String[] filePath = { MediaStore.Images.Media.DATA };
                Cursor c = getActivity().getContentResolver().query(selectedImage,filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                
                bitmap = BitmapFactory.decodeFile(picturePath);
                
                // A null bitmap clears fileDecode so no logo name is made on submit; if data is
                // null, as after a cancelled pick, the exception is only logged and fileDecode
                // keeps its previous value.
                if (bitmap != null) {
                	logo.setImageBitmap(GlobalUtil.createCircleBitmap(bitmap));
                	fileDecode = BitmapUtil.convertImage(bitmap, 100);
                } else {
                	fileDecode = "";
                }
			} catch (Exception e) {
				Log.e("Log : ","onActivityResult requestCode == 2 Exception :" + e.getMessage());
			}
			break;
		default:
			break;
		}		
	}
	
	// Returns the file with the given name in the directory, or the directory itself if none matches
	public static File findFile(String sPath, String sFileName) {
		File f = new File(sPath);
		File[] files = f.listFiles();

		// Entries are scanned in order and the first exact name match wins.
		for (File temp : files) {

			if (temp.getName().equals(sFileName)) {
				return temp;
			}

		}

		return f;
	}
	
	public Company getCompany() {
		Company company = new Company();

		// Fields are read at click time; String.valueOf turns each Editable into plain text.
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
	
	private boolean validation(Company company) {
		boolean isVal = true;
		// Checks run in order and stop at the first failure, so only one toast shows; an empty
		// name with no city picked reports only the name.
		if (company.getName().length() == 0) {
			Toast.makeText(getContext(), "Please, enter company name", Toast.LENGTH_SHORT).show();
			isVal = false;
		} else if(company.getStreet().length() == 0) {
			Toast.makeText(getContext(), "Please, enter adress", Toast.LENGTH_SHORT).show();
			isVal = false;
		} else if (company.getCityId() == 0) {
			Toast.makeText(getContext(), "Please, choose city", Toast.LENGTH_SHORT).show();
			isVal = false;
		} else if (company.getCountryId() == 0) {
			Toast.makeText(getContext(), "Please, choose country", Toast.LENGTH_SHORT).show();
			isVal = false;
		} else if (company.getSectorId() == 0){
			Toast.makeText(getContext(), "Please, choose subsector", Toast.LENGTH_SHORT).show();
			isVal = false;
		}
		return isVal;
	}
	
	/**
	 * Sends the company to the service off the main thread and, on the main thread, turns the
	 * reply into an upload and a screen change.
	 */
	private class TaskAddNewCompany extends AsyncTask<String, String, String> {
		
		private Company company;
		private String name;
		
		public TaskAddNewCompany(Company company, String name) {
			this.company = company;
			this.name = name;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String methodName = "AddNewCompany";

			// Keys are the parameter names passed to the AddNewCompany service method; ids are
			// sent as decimal strings.
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("cl_name", company.getName());
			properties.put("cl_street", company.getStreet());
			properties.put("cl_zip", company.getZip());
			properties.put("city", String.valueOf(company.getCityId()));
			properties.put("country", String.valueOf(company.getCountryId()));
			properties.put("ssector", String.valueOf(company.getSectorId()));
			properties.put("website", company.getWebsite());
			properties.put("tel", company.getTel());
			// Opening hours are always sent empty, since the form has no field for them.
			properties.put("openingHours", "");
			properties.put("logoName", company.getLogo());
			properties.put("cl_x", company.getLatitude());
			properties.put("cl_y", company.getLongitude());
			// The employee id comes from the user held by GlobalUtil.
			properties.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
			
			try {
				// When any of the three caught exceptions occurs, null is returned, and
				// Integer.valueOf in onPostExecute then throws NumberFormatException, so the error
				// path runs.
				SoapPrimitive caseobject = (SoapPrimitive) SoapUtil.soap(2, properties, methodName);
				return caseobject.toString();
			} catch (NullPointerException e) {
				Log.e("Get user, NullPointerException", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}  catch (IOException e) {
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
			int id = 0;
			try {
				// A numeric reply is taken as the new company's id; a reply of "42" uploads the
				// logo to files/companies/42/ with the stored name. Any non-numeric reply is shown
				// as a toast instead.
				id = Integer.valueOf(result);
				// The upload is started even when no logo was chosen, with an empty name and empty
				// data.
				new AsyncUpdateFile("files/companies/" + result + "/", name, fileDecode).execute();
				// The screen may have been left before the reply came.
				if (getActivity() != null)
					((MainActivity) getActivity()).setActivityFrame(new CompaniesDetailsFragment(id));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				if (getContext() != null)
					Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
			}
			
			super.onPostExecute(result);
		}
	}
}
