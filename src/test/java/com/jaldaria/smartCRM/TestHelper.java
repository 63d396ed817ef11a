package com.jaldaria.smartCRM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldaria.smartCRM.view.LoginActivity;
import com.jaldaria.smartCRM.view.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import crmstub.CrmServer;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the tests: a fresh CRM stand-in for each test, logging in through the login form, and
 * letting the app's background work finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestHelper {

    public static final String EMAIL = "anna.berg@example.com";
    public static final String PASSWORD = "crm-demo";

    protected CrmServer server;
    /** The main screen that login opened last. */
    protected static ActivityController<MainActivity> mainScreen;

    @Before
    public void startServer() throws IOException {
        server = new CrmServer(0);
    }

    /**
     * First lets the requests the test left queued end: a stand-in stopped while it takes a
     * connection may leave that request unanswered, and the app's task queue stuck behind it.
     */
    @After
    public void stopServer() throws Exception {
        finishTasks();
        server.stop();
    }

    /** Waits until the app's queued background tasks have run; their results wait on the main looper. */
    public static void finishTasks() throws Exception {
        queue(new CountDownLatch(0)).get(20, TimeUnit.SECONDS);
    }

    /**
     * Does the tap, then leaves the main screen (it is destroyed) while the request that the tap
     * queued still waits, and then lets the reply arrive.
     */
    public static void leaveAfter(Runnable tap) throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        queue(held);
        tap.run();
        mainScreen.pause().stop().destroy();
        held.countDown();
        finishTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Queues a task on the app's serial background queue that ends once the latch is open. */
    private static AsyncTask<Void, Void, Void> queue(CountDownLatch open) {
        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    open.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return null;
            }
        }.execute();
    }

    /** The main screen as the system makes it again from its saved state, e.g. after a rotation. */
    public static MainActivity recreate(MainActivity main) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        mainScreen = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state);
        return mainScreen.get();
    }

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
        mainScreen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return mainScreen.get();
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

    /**
     * Drags the list up a little at a time, as a finger does, until it can't scroll further. Its
     * rows are as tall as on a device only under native graphics.
     */
    public static void dragToEnd(ListView list) {
        while (list.canScrollVertically(1)) {
            list.scrollListBy(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Leaves the list at its end for a few seconds of screen time: meanwhile the stand-in is asked
     * for at most one more page, and then the loading overlay is hidden.
     */
    public void restAtEnd(MainActivity main, String pages) throws InterruptedException {
        int before = Collections.frequency(server.asked, pages);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        waitFor(() -> main.findViewById(R.id.pdBar).getVisibility() == View.GONE);
        assertTrue(server.asked.toString(), Collections.frequency(server.asked, pages) <= before + 1);
    }

    /** Types into an autocomplete field and picks the suggestion the server offers as choice. */
    public static void pick(AutoCompleteTextView field, String typed, String choice) {
        field.requestFocus();
        field.setText(typed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> position(field.getAdapter(), choice) >= 0);
        // A tap on the suggestion in the drop-down list.
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        int position = position(field.getAdapter(), choice);
        field.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(ListAdapter adapter, String choice) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            if (adapter.getItem(i).toString().equals(choice))
                return i;
        return -1;
    }

    /** Taps a date field and sets the date in the picker that opens. */
    public static void pickDate(TextView field, int year, int month, int day) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a time field and sets the time in the picker that opens. */
    public static void pickTime(TextView field, int hour, int minute) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button and checks the message of the toast it shows. */
    public static void tapExpecting(View button, String toast) {
        button.performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The text of the TextView with that id within parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with that id in the list's row at position. */
    public static String text(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Answers the confirm dialog shown last with its positive (Yes) or negative (No) button. */
    public static void answer(boolean yes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int which = yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
        if (dialog instanceof android.support.v7.app.AlertDialog)
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        else
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
