/*
 * Runs the screen shown after login: a drawer with grouped menu items, a content frame, and the
 * user's name and photo. A child click resolves its MenuItem through the adapter, gets a fragment
 * from FragmentsFactory and swaps it into content_frame with a back-stack entry. Logout clears the
 * GlobalUtil user and opens the login screen. Feedback is sent through a SOAP call in
 * TaskFeedback. Fragments call the public helpers to set the title, toggle the progress bar, read
 * and write a first-use flag for tasks, and add events to a calendar found once in onCreate.
 */
package com.jaldaria.smartCRM.view;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.adapter.AdapterMenu;
import com.jaldaria.smartCRM.controller.FragmentsEnum;
import com.jaldaria.smartCRM.controller.FragmentsFactory;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.RoundImage;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.MenuGroup;
import com.jaldaria.smartCRM.model.MenuItem;
import com.jaldaria.smartCRM.model.Report;
import com.jaldaria.smartCRM.view.tasks.TasksFragment;
import com.jaldaria.smartCRM.widget.AnimatedExpandableListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends AppCompatActivity {

    private AnimatedExpandableListView menuView;
    private FragmentTransaction frame;
    private TextView fullName;
    private ImageView ivPhoto;
    private DrawerLayout drawerLayout;
    private Toast toast;
    /**
     * A round version of the bundled photo, passed to GlobalUtil.load together with the user's
     * photo URL.
     */
    private Drawable dr;
    private SharedPreferences sPref;
    /**
     * Set to true only by checkCalendar when a matching calendar is found, together with calId and
     * calName; addEvent checks it.
     */
    private boolean isCalendar=false;
    private String calId,calName;
    private RelativeLayout pdBar;
    private Stack<Fragment> back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens' fragments are made with their data and can't be made again from saved
        // state, so a recreated main screen starts over from its first content.
        super.onCreate(null);
        // Without a logged-in user, e.g. when the process was restarted, the login screen opens
        // instead, as after logout.
        if (!GlobalUtil.isUser()) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return;
        }
        dr = new RoundImage(BitmapFactory.decodeResource(getResources(), R.drawable.photo));
        setContentView(R.layout.activity_main);
        // initViews must run before initMenuExpandable, because menuView is assigned in initViews
        // and used there.
        initViews();
        initMenuExpandable();
        pdBar = (RelativeLayout) findViewById(R.id.pdBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        checkCalendar();
        // The TasksFragment commit in initViews is asynchronous, so fragment code runs only after
        // onCreate returns and sPref, back and toast are already set.
        sPref = getPreferences(Context.MODE_PRIVATE);
        back = new Stack<>();
        toast = new Toast(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only otherwise falls through to the default
        // handling.
        if (drawerLayout.isDrawerOpen(Gravity.START)){
            drawerLayout.closeDrawer(Gravity.START);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true until usedTasks has stored "yes"; a missing value or any other stored value
     * counts as first use.
     */
    public boolean isFirstTask (){
        return !sPref.getString("tasks", "").equals("yes");
    }

    public void usedTasks (){
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString("tasks", "yes");
        // commit writes synchronously, so a call to isFirstTask right after this already returns
        // false.
        ed.commit();
    }

    /**
     * Picks the first calendar whose name contains "gmail.com". If the cursor is null or nothing
     * matches, isCalendar stays false and addEvent only logs. The cursor is closed on every path.
     */
    private void checkCalendar(){
        Uri calendars = Uri.parse("content://com.android.calendar/calendars");
        Cursor managedCursor = this.getContentResolver().query(calendars, new String[]{"name","_id"}, null, null, null);
        if (managedCursor != null && managedCursor.moveToFirst()){
            Log.e("calendar_name", "managedCursor != null");
            int name_column_index = managedCursor.getColumnIndex("name");
            int id_column_index = managedCursor.getColumnIndex("_id");
            do {
                String calName = managedCursor.getString(name_column_index);
                String calID = managedCursor.getString(id_column_index);
                if(calID!=null&&calName!=null&&calName.contains("gmail.com")) {
                    calId = calID;
                    this.calName=calName;
                    isCalendar = true;
                    Log.e("Calendar name", calName);
                    managedCursor.close();
                    return;
                }
            } while (managedCursor.moveToNext());
            managedCursor.close();
        } else if (managedCursor != null) {
            managedCursor.close();
        }
    }

    /**
     * When a calendar was found, inserts an event titled "Atemis" with the task's notes, start and
     * end times from getTime, and the device's time zone, and then logs the new event's id.
     * Without a calendar it only logs.
     */
    public void addEvent(Report task){
        if (isCalendar) {
            ContentValues event = new ContentValues();
            event.put("dtstart", getTime(task.getDate(),task.getFrom()));
            event.put("dtend", getTime(task.getDate(),task.getTo()));
            event.put("title", "Atemis");
            event.put("description", task.getNotes());
            event.put("calendar_id", calId);
            event.put("eventTimezone", TimeZone.getDefault().getID());
            Uri eventsURI = Uri.parse("content://com.android.calendar/events");
            Uri uri = this.getContentResolver().insert(eventsURI, event);
            if (calName!=null){
                Log.e("Calendar event", calName);
            }
            Log.e("Calendar event", calId+" - done");
            long eventID = Long.parseLong(uri.getLastPathSegment());
            Log.e("Calendar event add", eventID+" - done");
        }else {
            Log.e("Calendar", "missed");
        }
    }

    /**
     * Expects date as "M/D/YYYY" and time as "H:M", a local time of the device's time zone with
     * its daylight saving on that date. The calendar takes a 0-based month, so "3/14/2016" and
     * "09:30" give new GregorianCalendar(2016, 2, 14, 9, 30).
     */
    private long getTime(String date,String time){
        String[] dateMas = date.split("/");
        String[] timeMas = time.split(":");
        return new GregorianCalendar(Integer.valueOf(dateMas[2]),Integer.valueOf(dateMas[0])-1,Integer.valueOf(dateMas[1])
                ,Integer.valueOf(timeMas[0]),Integer.valueOf(timeMas[1])).getTimeInMillis();
    }

    public void setTitleActionBar(String title){
        getSupportActionBar().setTitle(title);
    }

    public void setTitleActionBar(int title){
        getSupportActionBar().setTitle(title);
    }

    /**
     * Shows the content description of the given view as a short toast.
     */
    public void showDescription(View v){
        toast.cancel();
        Toast.makeText(MainActivity.this,v.getContentDescription(), Toast.LENGTH_SHORT).show();
    }

    private void initViews(){
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        fullName = (TextView) findViewById(R.id.username);
        if (GlobalUtil.isUser()){
            fullName.setText(String.format("%s %s", GlobalUtil.getUser().getLastname(), GlobalUtil.getUser().getFirstname()));
        }
        ivPhoto = (ImageView) findViewById(R.id.photo);
        // Built from SoapUtil.URL, which was set from the domain at login. For example, URL "U"
        // and photo "p.png" give "U/img.aspx?wh=200&phUrl=~/p.png". GlobalUtil.getUser() is not
        // null here because onCreate checked isUser first.
        String photoUrl = String.format("%s/img.aspx?wh=200&phUrl=~/%s", SoapUtil.URL,GlobalUtil.getUser().getPhoto());
        GlobalUtil.load(this, photoUrl, ivPhoto, dr, true);
        // TasksFragment is the first content shown, off the back stack, so Back on it leaves the
        // main screen rather than emptying it.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new TasksFragment()).commit();
        // Assigned last in initViews; initMenuExpandable reads it right after.
        menuView = (AnimatedExpandableListView) findViewById(R.id.menu);

    }

    /**
     * Builds the drawer: a CRM group with five items, Expenses, and HR with Holidays. List order is
     * display order, and child positions resolve back through adapter.getChild.
     */
    private void initMenuExpandable(){
        ArrayList<MenuGroup> groupsMenu = new ArrayList<>();
        ArrayList<MenuItem> crmItems = new ArrayList<>();
        crmItems.add(new MenuItem(R.drawable.companies, "Companies", FragmentsEnum.COMPANY_LIST));
        crmItems.add(new MenuItem(R.drawable.contacts, "Contacts", FragmentsEnum.CONTACTS_LIST));
        crmItems.add(new MenuItem(R.drawable.tasks, "Tasks", FragmentsEnum.TASKS));
        crmItems.add(new MenuItem(R.drawable.reports, "Reports", FragmentsEnum.REPORTS));
        crmItems.add(new MenuItem(R.drawable.opportunity, "Opportunity", FragmentsEnum.OPPORTUNITY));
        groupsMenu.add(new MenuGroup(R.drawable.crm,"CRM", crmItems));
        ArrayList<MenuItem> expensesItems = new ArrayList<>();
        expensesItems.add(new MenuItem(R.drawable.expenses, "Expenses", FragmentsEnum.EXPENSES));
        groupsMenu.add(new MenuGroup(R.drawable.expenses,"Expenses", expensesItems));
        ArrayList<MenuItem> hrItems = new ArrayList<>();
        hrItems.add(new MenuItem(R.drawable.holidays, "Holidays", FragmentsEnum.HOLIDAYS));
        groupsMenu.add(new MenuGroup(R.drawable.hr,"HR", hrItems));
        final AdapterMenu adapter= new AdapterMenu(groupsMenu,getApplicationContext());
        menuView.setAdapter(adapter);
        menuView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Toggles the group with animation. Returning true stops the list's default expand
                // and collapse, which would otherwise act on the same click as well.
                if (menuView.isGroupExpanded(groupPosition)) {
                    menuView.collapseGroupWithAnimation(groupPosition);
                } else {
                    menuView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });
        menuView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The same adapter child supplies both the fragment kind here and the title on the
                // next line.
                Fragment fragment =  FragmentsFactory.getFragment(((MenuItem)adapter.getChild(groupPosition,childPosition)).getFragment());
                setActivityFrame(fragment);
                setTitleActionBar(((MenuItem)adapter.getChild(groupPosition, childPosition)).getName());
                // The drawer closes after the new fragment transaction is committed.
                drawerLayout.closeDrawer(Gravity.START);
                return true;
            }
        });

        TextView logout =(TextView)findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored user. The flags and finish() remove this screen, so Back
                // cannot return to it without a login.
                GlobalUtil.logout();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |   Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        TextView feedback = (TextView)findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                final EditText input = new EditText(MainActivity.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                builder.setTitle("Feedback")
                        .setView(input)
                        .setCancelable(true)
                        .setIcon(R.drawable.feedback_blue)
                        .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String s = input.getText().toString();
                                // Empty text only shows a toast, and no request is sent.
                                if (!s.equals("")){
                                    new TaskFeedback(s).execute();
                                    dialog.dismiss();
                                }else {
                                    Toast.makeText(getApplicationContext(),"Write your feedback!",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Changes the view directly, so it must be called on the UI thread. hideProgressBar posts
     * through runOnUiThread and can therefore be called from a background thread.
     */
    public void showProgressBar(){
        pdBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * currentFragment is not used; the call is handled exactly like the one-argument version.
     */
    public void setActivityFrame(Fragment fragment, final Fragment currentFragment){
        setActivityFrame(fragment);
    }

    public void setActivityFrame(Fragment fragment) {
        // A separate transaction first removes the fragment from the manager. The replace that
        // follows adds a back-stack entry, so Back returns to the previous content and, from the
        // first TasksFragment, leaves the screen.
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        frame = getSupportFragmentManager().beginTransaction();
        frame.replace(R.id.content_frame, fragment);
        frame.addToBackStack(null);
        frame.commit();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean result;
        int id = item.getItemId();
        switch (id) {
            // The home button opens the drawer when it is closed and closes it when it is open.
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(Gravity.START)){
                    drawerLayout.closeDrawer(Gravity.START);
                }else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                result = true;
                break;
            default:
                result= super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Sends the feedback text as an AddNewMessage call, with the logged-in user's id as "sm_from"
     * and fixed values for the other routing fields. It returns the reply text, or null on a
     * caught exception.
     */
    private class TaskFeedback extends AsyncTask<String, String, String> {

        private String message;

        public TaskFeedback(String message) {
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String methodName = "AddNewMessage";
            Map<String, String> properties = new HashMap<>();
            properties.put("sm_from",String.valueOf(GlobalUtil.getUser().getId()));
            properties.put("from_type",String.valueOf(1));
            properties.put("sm_to",String.valueOf(1));
            properties.put("to_type",String.valueOf(0));
            properties.put("sm_text",message);
            try {
                // The same SoapUtil.soap helper as the login calls, called with 2 as its first
                // argument where they pass 1.
                SoapPrimitive caseobject = (SoapPrimitive) SoapUtil.soap(2, properties, methodName);
                return caseobject.toString();
            } catch (NullPointerException e) {
                Log.e("Get user, NullPointerException",String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Get user, IOException",String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                Log.e("Get user, XmlPullParserException",String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Shows the server's reply, or the result of a failed call, as a toast on the UI
            // thread.
            Toast.makeText(getApplicationContext(),result,Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }
    }
}
