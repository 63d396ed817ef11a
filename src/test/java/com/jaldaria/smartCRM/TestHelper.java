package com.jaldaria.smartCRM;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jaldaria.smartCRM.view.LoginActivity;
import com.jaldaria.smartCRM.view.MainActivity;

import crmstub.CrmServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Shared by the tests: logging in through the login form against the CRM stand-in, and letting
 * the app's background work finish.
 */
public class TestHelper {

    public static final String EMAIL = "anna.berg@example.com";
    public static final String PASSWORD = "crm-demo";

    /** Opens the login screen, types the three fields and taps confirm. */
    public static LoginActivity submitLogin(String domain, String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.domian)).setText(domain);
        ((EditText) login.findViewById(R.id.login)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.confirm).performClick();
        return login;
    }

    /** Logs in with the seeded account and opens the main screen the login screen starts. */
    public static MainActivity login(CrmServer server) {
        LoginActivity login = submitLogin(server.url(), EMAIL, PASSWORD);
        waitFor(login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the main looper while background tasks finish, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
