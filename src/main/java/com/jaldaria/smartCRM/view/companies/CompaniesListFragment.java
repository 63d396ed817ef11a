/*
 * Lists companies page by page and switches to server-side suggestions while the search box has
 * text. Pages come from TaskGetCompanyPage and are appended to companiesPageList; reaching the
 * bottom of the list asks for the next page, and isLoading keeps one such request at a time.
 * Typing is delayed through mHandler, which starts TaskGetSearch one second after the last change,
 * and its results replace companiesSearch. The ListView's adapter is swapped between the two
 * lists, and isSearch records which one is shown so taps and scrolling read the right item type.
 */
package com.jaldaria.smartCRM.view.companies;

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
import com.jaldaria.smartCRM.adapter.AdapterCompanyList;
import com.jaldaria.smartCRM.adapter.AdapterSearch;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Company;
import com.jaldaria.smartCRM.model.Search;
import com.jaldaria.smartCRM.view.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class CompaniesListFragment extends Fragment {

    /**
     * Marks the delayed search messages, so queued ones can be removed before a new one is posted.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;
    // Default delay in milliseconds before firing an autocomplete request
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 1000;
    /**
     * Set when a next-page request starts and cleared in its onPostExecute, so scrolling at the
     * bottom starts one request at a time.
     */
    private boolean isLoading = false;
    private boolean isSearch = false;
    private AdapterSearch adapterSearch;
    private AdapterCompanyList adapterPageList;
    private View view;
    private ListView lvCompanies;
    /**
     * Last page asked for. It rises before the request is sent, so scrolling never asks again for
     * a page that failed or came back empty.
     */
    private int nPage = 1;
    private EditText search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_company_list, container, false);
        // Both adapters wrap the field lists directly. Those lists already exist here because
        // field initializers run before onCreateView, and the tasks later change them and call
        // notifyDataSetChanged.
        adapterSearch = new AdapterSearch(view.getContext(), companiesSearch);
        adapterPageList = new AdapterCompanyList(view.getContext(), companiesPageList);

        lvCompanies = (ListView) view.findViewById(R.id.list);

        lvCompanies.setAdapter(adapterPageList);

        // Loads page 1 at once; later pages come only from the scroll listener.
        new TaskGetCompanyPage(nPage).execute();


        // Create a new TextWatcher for the autocomplete EditText widget
        search = (EditText) view.findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                if (value.equals("")) {
                    setToPagesList();
                } else {
                    // Example: typing "a", "ab", "abc" within a second removes each queued message
                    // in turn, so one search, for "abc", runs about 1000 ms after the last key.
                    if (!isSearch) setToSearch();
                    // Remove all previous messages from the message queue.
                    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);

                    // Send a new message to launch a search.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, value),
                            DEFAULT_AUTOCOMPLETE_DELAY);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lvCompanies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int companyId;
                // The item type follows the adapter in use: Search while searching, Company
                // otherwise. Either one gives the id for the details screen, and this fragment is
                // passed along to setActivityFrame.
                if(isSearch) companyId= ((Search)lvCompanies.getAdapter().getItem(position)).getId();
                else companyId=((Company)lvCompanies.getAdapter().getItem(position)).getId();
                ((MainActivity)getActivity()).setActivityFrame(new CompaniesDetailsFragment(companyId), CompaniesListFragment.this);
            }
        });

        //When last element in list is visible
        lvCompanies.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Nothing loads while the list with items can't scroll up, or while search
                // results are shown.
                if ((!view.canScrollVertically(-1) && totalItemCount > 0) || isSearch) {
                    //The list does not scroll
                } else if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    // Example: with items 10 to 19 visible out of 20, 10 + 10 equals 20, so page
                    // nPage+1 is requested once. Later scroll events are ignored until
                    // onPostExecute clears isLoading.
                    if (!isLoading) {
                        isLoading = true;
                        nPage++;
                        new TaskGetCompanyPage(nPage).execute();
                    }
                }
            }
        });

        ((MainActivity) getActivity()).setTitleActionBar(R.string.title_companies);
        return view;
    }

    /**
     * Only the adapter is swapped, so the pages already loaded stay in companiesPageList for
     * setToPagesList.
     */
    private void setToSearch() {
        isSearch = true;
        lvCompanies.setAdapter(adapterSearch);
        adapterSearch.notifyDataSetChanged();
    }

    private void setToPagesList() {
        isSearch = false;
        lvCompanies.setAdapter(adapterPageList);
        adapterPageList.notifyDataSetChanged();
    }

    /**
     * Shared with adapterSearch; each search result replaces its whole contents.
     */
    private ArrayList<Search> companiesSearch = new ArrayList<Search>();

    private class TaskGetSearch extends AsyncTask<String, String, ArrayList<Search>> {

        private String search;

        public TaskGetSearch(String search) {
            this.search = search;
        }

        @Override
        protected ArrayList<Search> doInBackground(String... params) {

            String methodName = "AutoSuggest";
            HashMap<String, String> properties = new HashMap<String, String>();
            // The request is made of the user id from GlobalUtil, the typed text and the fixed
            // type "companies".
            properties.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("stringvalue", search);
            properties.put("type", "companies");
            try {
                SoapObject caseobject = (SoapObject) SoapUtil.soap(1, properties, methodName);
                ArrayList<Search> list = new ArrayList<Search>();
                for (int i = 0; i < caseobject.getPropertyCount(); i++) {

                    Object property = caseobject.getProperty(i);
                    if (property instanceof SoapObject) {

                        SoapObject info = (SoapObject) property;

                        list.add(new Search(info));
                    }
                }
                // May be empty when the reply has no SoapObject children; a null return below
                // means a caught failure instead.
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
            // Any exception here, such as a detached fragment with no activity, is printed and the
            // request still goes ahead.
            try {
                ((MainActivity) getActivity()).showProgressBar();
            }catch (Exception e){e.printStackTrace();}
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Search> result) {
            try {
                ((MainActivity) getActivity()).hideProgressBar();
            }catch (Exception e){e.printStackTrace();}

            // Cleared first, so a null or empty result shows an empty suggestion list.
            companiesSearch.clear();
            if (result != null && result.size() > 0) {
                companiesSearch.addAll(result);
            }
            adapterSearch.notifyDataSetChanged();
        }
    }

    /**
     * Only grows: each page's companies are appended in the order the replies arrive.
     */
    private ArrayList<Company> companiesPageList = new ArrayList<Company>();

    private class TaskGetCompanyPage extends AsyncTask<String, String, ArrayList<Company>> {

        private int nPage;

        public TaskGetCompanyPage(int nPage) {
            this.nPage = nPage;
        }

        @Override
        protected ArrayList<Company> doInBackground(String... params) {

            String methodName = "GetCompaniesList";
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("empid", String.valueOf(GlobalUtil.getUser().getId()));
            // The page number is sent as text, and numbering starts at 1 from nPage.
            properties.put("NbPage", String.valueOf(nPage));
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
                ((MainActivity) getActivity()).showProgressBar();
            }catch (Exception e){e.printStackTrace();}
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<Company> result) {
            // Cleared before anything else so a failed page does not block later loads. A null or
            // empty page leaves the list as it is.
            isLoading = false;
            try {
                ((MainActivity) getActivity()).hideProgressBar();
            }catch (Exception e){e.printStackTrace();}

            if (result != null && result.size() > 0) {
                companiesPageList.addAll(result);
                adapterPageList.notifyDataSetChanged();
            }
        }
    }

    // Handler that launches the delayed search request
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds the text as it was when the message was posted. The Handler is bound
            // to the looper of the thread that built the fragment, and the task is started there.
            String query = (String) msg.obj;
            new TaskGetSearch(query).execute();
        }
    };
}
