/*
 * Shows the user's contacts in two modes that share one ListView. In the paged mode,
 * TaskGetContactPage appends one server page at a time as the user scrolls to the bottom. In the
 * search mode, TaskGetSearch replaces the results with those for the text typed in the search box.
 * Typing attaches the search adapter and clearing the text attaches the page adapter again,
 * keeping the contacts already loaded. Each edit drops the pending search message on mHandler and
 * posts a new one delayed by one second, so only a pause in typing reaches the server. Tapping a
 * row opens ContactsDetailsFragment through MainActivity with that row's id.
 */
package com.jaldaria.smartCRM.view.contacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterContactList;
import com.jaldaria.smartCRM.adapter.AdapterSearch;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Contact;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class ContactsListFragment extends Fragment {

	/**
	 * The only list view; setToSearch and setToPagesList swap which adapter it shows.
	 */
	private ListView lvContacts;

	/**
	 * Contacts from every page fetched so far, appended in page order and kept while search mode
	 * is shown.
	 */
	private ArrayList<Contact> contactsPageList;
	private AdapterContactList adapterPageList;

	/**
	 * Results of the latest search reply, cleared and refilled by each reply.
	 */
	private ArrayList<Search> contactsSearch;
	private AdapterSearch adapterSearch;

	/**
	 * Set before a scroll-triggered page request and cleared in onPostExecute, so hitting the
	 * bottom again while waiting does not start another request.
	 */
	private boolean isLoading = false;
	/**
	 * True while the search adapter is attached. The click listener reads it to pick the item
	 * class, and the scroll listener reads it to suppress paging.
	 */
	private boolean isSearch = false;

	private EditText search;

	/**
	 * What-code of the delayed search message; the delay below is in milliseconds.
	 */
	private static final int MESSAGE_TEXT_CHANGED = 100;
	private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;

	/**
	 * Last page number requested, starting at 1. It is incremented before each further request, so
	 * a page that comes back empty or null is not asked for again; the next scroll asks for the
	 * following number.
	 */
	private int nPage = 1;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_contact_list, container, false);

		/**
		 * Lists and adapters preparation
		 */
		contactsSearch = new ArrayList<>();
		contactsPageList = new ArrayList<>();
		// Each adapter is built once over its list, and later updates change the lists in place
		// before calling notifyDataSetChanged, so the lists must not be reassigned.
		adapterSearch = new AdapterSearch(view.getContext(), contactsSearch);
		adapterPageList = new AdapterContactList(view.getContext(), contactsPageList);

		/**
		 * List preparation
		 */
		lvContacts = (ListView) view.findViewById(R.id.list);
		// The fragment starts in paged mode.
		lvContacts.setAdapter(adapterPageList);

		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				int contactId;
				// The attached adapter decides the row class: Search rows in search mode and
				// Contact rows otherwise. Reading a row with the wrong mode's cast would throw
				// ClassCastException.
				if (isSearch) {
					contactId = ((Search) lvContacts.getAdapter().getItem(position)).getId();
				} else {
					contactId = ((Contact) lvContacts.getAdapter().getItem(position)).getId();
				}
				((MainActivity) getActivity()).setActivityFrame(new ContactsDetailsFragment(contactId),ContactsListFragment.this);
			}
		});

		/**
		 * List implement scroll listener
		 */
		lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// While a non-empty list can't scroll up nothing is fetched. If the first page fits
				// on screen, no further page is requested until the user scrolls.
				if (!view.canScrollVertically(-1) && totalItemCount > 0) {
					//list is at the top, no next page is requested
				} else if (!isSearch && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
					// Example: with 20 items loaded, first visible index 14 and 6 rows visible, 14
					// + 6 == 20, so the next page is requested. isLoading then blocks repeats
					// until that reply is handled.
					if (!isLoading) {
						isLoading = true;
						nPage++;
						new TaskGetContactPage(nPage).execute();
					}
				}
			}

		});

		// Loads page 1 as soon as the view is built; its result is appended like any later page.
		new TaskGetContactPage(nPage).execute();
		/**
		 * End preparation
		 */

		/**
		 * Search preparation
		 */
		search = (EditText) view.findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String value = s.toString();

				// Clearing the box returns to the paged list at once, and no reload is needed
				// because its contacts were kept.
				if (value.equals("")) {
					setToPagesList();
				} else {
					// Adapters are switched only on the first non-empty text, not on every
					// keystroke.
					if (!isSearch) {
						setToSearch();
					}

					// Typing "abc" quickly leaves only the last message pending, so a single
					// search for "abc" runs one second after the last key instead of three
					// searches.
					mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, value), DEFAULT_AUTOCOMPLETE_DELAY);
				}
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		/**
		 * Set title action bar
		 */
		((MainActivity) getActivity()).setTitleActionBar(R.string.title_contacts);

		return view;
	}


	/**
	 * Bound to the looper of the thread that constructs the fragment. msg.obj carries the text
	 * captured when the message was posted.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new TaskGetSearch((String) msg.obj).execute();
		}
	};

	/**
	 * The search adapter still shows whatever the previous search left in contactsSearch until the
	 * new reply arrives.
	 */
	private void setToSearch() {
		isSearch = true;
		lvContacts.setAdapter(adapterSearch);
		adapterSearch.notifyDataSetChanged();
	}

	private void setToPagesList() {
		isSearch = false;
		lvContacts.setAdapter(adapterPageList);
		adapterPageList.notifyDataSetChanged();
	}

	/**
	 * Thread for getting a contact page from server
	 */
	private class TaskGetContactPage extends AsyncTask<String, String, ArrayList<Contact>> {

		/**
		 * Page number captured at creation, so later increments of the fragment's nPage do not
		 * change this request.
		 */
		private int nPage;

		/**
		 * Task for contact page list
		 * @param nPage number page
		 */
		public TaskGetContactPage(int nPage) {
			this.nPage = nPage;
		}

		@Override
		protected ArrayList<Contact> doInBackground(String... strings) {
			String methodName = "GetContactsList";

			HashMap<String, String> properties = new HashMap<>();
			// Pages are requested for the logged-in user's id from GlobalUtil.
			properties.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
			properties.put("NbPage", String.valueOf(nPage));

			try {
				SoapObject response = (SoapObject) SoapUtil.soap(1, properties, methodName);

				ArrayList<Contact> list = new ArrayList<>();

				// Only SoapObject children become contacts; any other property in the response is
				// skipped.
				for (int i = 0; i < response.getPropertyCount(); i++) {
					Object property = response.getProperty(i);
					if (property instanceof SoapObject) {

						SoapObject info = (SoapObject) property;
						list.add(new Contact(info));
					}
				}
				return list;
			} catch (NullPointerException e) {
				Log.e("Get search, NullPointerException", String.valueOf(e.getMessage()));
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Get search, IOException", String.valueOf(e.getMessage()));
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				Log.e("Get search, XmlPullParserException", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}

			// Reached only after one of the caught exceptions; onPostExecute treats null like an
			// empty page.
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Any failure of the cast or the progress bar call is printed and ignored, so the
			// request still runs.
			try {
				((MainActivity) getActivity()).showProgressBar();//error in a getActivity
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<Contact> list) {
			// Cleared first, so paging can resume even when the reply was null or empty.
			isLoading = false;

			try {
				((MainActivity) getActivity()).hideProgressBar();//error in a getActivity
			} catch (Exception e) {
				e.printStackTrace();
			}

			// New contacts are appended after earlier pages; a null or empty result leaves the
			// list and the view untouched.
			if (list != null && list.size() > 0) {
				contactsPageList.addAll(list);

				/**
				 * Notifying the change in a data set
				 */
				adapterPageList.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Thread for Autocomplete - Search people;
	 */
	private class TaskGetSearch extends AsyncTask<String, String, ArrayList<Search>> {
		/**
		 * Query text; inside this task it shadows the fragment's search field.
		 */
		private String search;

		public TaskGetSearch(String search) {
			this.search = search;
		}

		@Override
		protected ArrayList<Search> doInBackground(String... strings) {
			String methodName = "AutoSuggest";

			HashMap<String, String> properties = new HashMap<>();
			properties.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
			properties.put("stringvalue", search);
			properties.put("type", "contacts");

			try {
				SoapObject response = (SoapObject) SoapUtil.soap(1, properties, methodName);

				ArrayList<Search> list = new ArrayList<>();

				for (int i = 0; i < response.getPropertyCount(); i++) {
					Object property = response.getProperty(i);
					if (property instanceof SoapObject) {
						SoapObject info = (SoapObject) property;
						list.add(new Search(info));
					}
				}
				return list;
			} catch (NullPointerException e) {
				Log.e("Get search, NullPointerException", String.valueOf(e.getMessage()));
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Get search, IOException", String.valueOf(e.getMessage()));
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				Log.e("Get search, XmlPullParserException", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			try {
				((MainActivity) getActivity()).showProgressBar();//error in a getActivity
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<Search> list) {
			try {
				((MainActivity) getActivity()).hideProgressBar();//error in a getActivity
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Cleared even when the reply is null, so a failed search shows an empty list rather
			// than the previous results.
			contactsSearch.clear();
			if (list != null && list.size() > 0) {
				contactsSearch.addAll(list);
			}

			adapterSearch.notifyDataSetChanged();
		}
	}
}
