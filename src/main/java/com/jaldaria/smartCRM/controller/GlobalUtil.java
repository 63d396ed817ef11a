/*
 * Holds what several screens share: a static User that is set at login and cleared on logout, and
 * an image loader. The loader fetches a URL on a worker thread and can crop the result to a
 * circle. Two dialog fragments write a picked date or time into the TextView given to them. isUser
 * reports whether the last call was setUser with a non-null user rather than logout.
 */
package com.jaldaria.smartCRM.controller;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaldaria.smartCRM.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/**
 * What the screens share: the user held after login, image loading and the date and time
 * pickers.
 */
public class GlobalUtil {

    /**
     * Null means no one is logged in; isUser and logout both rely on this.
     */
    private static User user;

    public static User getUser() {
        return user;
    }

    public static void setUser(User user) {
        GlobalUtil.user = user;
    }

    public static boolean isUser() {
        return user != null;
    }

    public static void logout() {
        user = null;
    }

    /**
     * Shows the placeholder, then the image fetched from url, drawn as a circle when round is
     * true. When the fetch fails the placeholder stays.
     */
    public static void load(Context context, String url, final ImageView target, Drawable placeholder, final boolean round) {
        // The placeholder is set before the fetch starts, so a reused ImageView drops its old
        // picture at once.
        target.setImageDrawable(placeholder);
        // doInBackground runs the download on a worker thread. onPostExecute runs on the UI
        // thread, which is the only thread allowed to touch the ImageView.
        new AsyncTask<String, String, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                    try {
                        // Any status other than 200, redirects included, gives null, so the
                        // placeholder stays.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                            return null;
                        InputStream in = connection.getInputStream();
                        // BitmapFactory.decodeStream also returns null for data it cannot decode
                        // as an image. onPostExecute treats that the same way as a failed fetch.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        // The finally block disconnects on every path, including the early return
                        // for a bad status.
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // Only IOException is caught here. String.valueOf turns a null message into
                    // the text "null".
                    Log.e("Load image, IOException", String.valueOf(e.getMessage()));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null bitmap means the fetch failed. When round is true, the crop runs here on
                // the UI thread.
                if (bitmap != null)
                    target.setImageBitmap(round ? createCircleBitmap(bitmap) : bitmap);
            }
        }.execute(url);
    }

    /**
     * The largest circle that fits the bitmap, centred; null stays null.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // The square output takes the shorter edge as its side: a 300x200 bitmap gives 200x200.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(output);
        // Shifts the canvas so the centre of the source lands on the centre of the output. For
        // 300x200 the shift is -50 on x and 0 on y, and the circle drawn at (150,100) with radius
        // 100 exactly fills the 200x200 output.
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return output;
    }

    /**
     * Date picker that writes the picked date into its TextView as M/D/YYYY.
     */
    public static class SelectDate extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private TextView target;
        private String title;

        public SelectDate(TextView target, String title) {
            this.target = target;
            this.title = title;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens on the current date each time, not on the date already in the
            // TextView.
            Calendar now = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                    now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            dialog.setTitle(title);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months run from 0 to 11, so month + 1 gives the calendar month. No field
            // is zero-padded: month 0 and day 9 are written as "1/9/" followed by the year.
            target.setText(String.format("%d/%d/%d", month + 1, day, year));
        }
    }

    /**
     * Time picker (24 hours) that writes the picked time into its TextView as H:mm.
     */
    public static class SelectTime extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        private TextView target;
        private String title;

        public SelectTime(TextView target, String title) {
            this.target = target;
            this.title = title;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar now = Calendar.getInstance();
            // The final argument true selects the 24-hour view, which matches the H:mm text
            // written below.
            TimePickerDialog dialog = new TimePickerDialog(getActivity(), this,
                    now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
            dialog.setTitle(title);
            return dialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // The hour is not padded and the minute always has two digits: hour 9 and minute 5
            // give "9:05".
            target.setText(String.format("%d:%02d", hour, minute));
        }
    }
}
