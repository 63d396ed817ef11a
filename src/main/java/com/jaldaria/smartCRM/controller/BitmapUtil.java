package com.jaldaria.smartCRM.controller;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns an image into the text that UploadFileWithByte takes.
 */
public class BitmapUtil {

    /**
     * The bitmap compressed as PNG (the upload names end in .png) and Base64-encoded.
     */
    public static String convertImage(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
