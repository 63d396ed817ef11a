/*
 * Draws a bitmap clipped to an oval of the bitmap's own size, by painting that oval with a shader
 * that samples the bitmap; a square bitmap gives a circle. Alpha and the color filter both go to
 * that single paint. The drawable reports the bitmap's size as its own and a translucent format,
 * because the corners outside the oval stay transparent.
 */
package com.jaldaria.smartCRM.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn as the oval of its own size: the round placeholder of photos and logos.
 */
public class RoundImage extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint;
    private final RectF oval;

    public RoundImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP would repeat edge pixels beyond the bitmap, but the oval never leaves the bitmap's
        // bounds, so only real pixels are sampled.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The oval is fixed at the origin at bitmap size and does not follow getBounds. Bounds of
        // another size therefore still show the bitmap at its own size.
        oval = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(oval, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
