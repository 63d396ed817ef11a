/*
 * Runs the login screen. It restores the saved domain and login into the form, and on confirm it
 * hands the domain to SoapUtil and starts two background calls in a chain. TaskGetLogin sends
 * CheckUserLogin and turns the reply into an int code. A positive code is passed as the id to
 * TaskGetUser, which sends GetUserDataById. A user with a positive id is stored in GlobalUtil,
 * MainActivity is started, the domain and login are written back to this activity's preferences,
 * and the login screen finishes.
 */
package com.jaldaria.smartCRM.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

public class LoginActivity extends AppCompatActivity {

    private EditText editDomain, editLogin, editPassword;
    private ImageView btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        editDomain = (EditText) findViewById(R.id.domian);
        editLogin = (EditText) findViewById(R.id.login);
        editPassword = (EditText) findViewById(R.id.password);
        btnConfirm = (ImageView) findViewById(R.id.confirm);

        // Activity-private preferences, the same store TaskGetUser.onPostExecute writes to, so the
        // keys read here must match the keys written there.
        SharedPreferences sPref = getPreferences(Context.MODE_PRIVATE);
        editDomain.setText(sPref.getString("domian", ""));
        editLogin.setText(sPref.getString("login", ""));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the domain is checked for empty text; an empty login or password is still
                // sent to the server.
                if (editDomain.getText().toString().equals("")){
                    Toast.makeText(LoginActivity.this,"Wrong domain or lost internet connection!",Toast.LENGTH_SHORT).show();
                }else {
                    ((ImageView)v).setImageResource(R.drawable.log_in_pr);
                    // The entered domain is handed to SoapUtil before the task is created, so the
                    // calls that follow run after the reset.
                    SoapUtil.resetUrl(editDomain.getEditableText().toString());
                    // The login and password are read here on the UI thread and passed to the
                    // constructor, so the background code never reads the views.
                    new TaskGetLogin(editLogin.getText().toString(),editPassword.getText().toString()).execute();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action.
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a code: a positive value is taken as the user id, 0 means a rejected login or a null
     * or parse failure, and -1 means an IOException. Any other negative value from getCaseIntValue
     * falls into the same branch as -1.
     */
    private class TaskGetLogin extends AsyncTask<String, String, Integer> {

        private String login,password;
        private int empid;

        public TaskGetLogin(String login, String password) {
            this.login=login;
            this.password=password;
            // Always sent as the "empid" property of CheckUserLogin.
            empid=1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String methodName = "CheckUserLogin";
            Map<String, String> properties = new HashMap<>();
            properties.put("email",login);
            properties.put("password",password);
            properties.put("empid", String.valueOf(empid));
            try {
                SoapPrimitive caseobject = (SoapPrimitive) SoapUtil.soap(1, properties, methodName);
                return SoapUtil.getCaseIntValue(caseobject.toString());
            } catch (NullPointerException e) {
                Log.e("CheckUserLogin, NullPointerException",String.valueOf(e.getMessage()));
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("CheckUserLogin, IOException",String.valueOf(e.getMessage()));
                e.printStackTrace();
                // Only the I/O failure returns -1, which onPostExecute reports as a domain or
                // connection problem.
                return -1;
            } catch (XmlPullParserException e) {
                Log.e("CheckUserLogin, XmlPullParserException",String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Example: 0 shows "Wrong email or password!", 42 starts TaskGetUser(42, 1), and -1
            // shows the domain message.
            if (result==0){
                btnConfirm.setImageResource(R.drawable.log_in);
                Toast.makeText(LoginActivity.this,"Wrong email or password!",Toast.LENGTH_SHORT).show();
                Log.e("login", "result: 0");
            }else if (result > 0){
                btnConfirm.setImageResource(R.drawable.log_in);
                // The second request starts only after the first has finished, and it is started
                // from the UI thread.
                new TaskGetUser(result,1).execute();
                Log.e("login", "Done, result: " + result);
            }else {
                btnConfirm.setImageResource(R.drawable.log_in);
                Toast.makeText(LoginActivity.this,"Wrong domain or lost internet connection!",Toast.LENGTH_SHORT).show();
                Log.e("login", "result: " + result);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Builds a User from the first nested SoapObject among the reply's properties. It returns null
     * when there is no such property or when any caught exception occurs.
     */
    private class TaskGetUser extends AsyncTask<String, String, User> {

        private int id,otype;

        public TaskGetUser(int id,int otype) {
            this.id=id;
            this.otype=otype;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected User doInBackground(String... params) {
            String methodName = "GetUserDataById";
            Map<String, String> properties = new HashMap<>();
            properties.put("id",String.valueOf(id));
            properties.put("otype",String.valueOf(otype));
            try {
                SoapObject caseobject = (SoapObject) SoapUtil.soap(1, properties, methodName);
                // Scalar properties are skipped; the loop returns at the first complex property,
                // so any later ones are ignored.
                for(int i = 0; i < caseobject.getPropertyCount(); i++) {
                    Object property = caseobject.getProperty(i);
                    if (property instanceof SoapObject) {
                        SoapObject info = (SoapObject) property;
                        return new User(info);
                    }
                }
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
        protected void onPostExecute(User user) {
            // A null user or an id of 0 or less leaves the login screen as it is, with no message.
            if (user!=null) {
                if (user.getId()>0){
                    GlobalUtil.setUser(user);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // Starts MainActivity in a new task and clears any activities above an
                    // existing instance of it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |   Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // Preferences are written only after a successful login, and the password is
                    // never stored.
                    SharedPreferences sPref = getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sPref.edit();
                    ed.putString("domian", editDomain.getText().toString());
                    ed.putString("login", editLogin.getText().toString());
                    // commit writes synchronously, so the values are saved before finish() ends
                    // the activity.
                    ed.commit();
                    // Finishing removes the login screen, so Back from MainActivity does not
                    // return to it.
                    finish();
                }
            }
            super.onPostExecute(user);
        }
    }

}
