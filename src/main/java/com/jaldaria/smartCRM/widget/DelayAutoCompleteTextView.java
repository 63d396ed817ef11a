/*
 * Defers each filtering request by posting it to a handler on the thread that created the view and
 * dropping the one still pending, so only the last request of a burst reaches
 * AutoCompleteTextView's own filtering.
 */
package com.jaldaria.smartCRM.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView that filters only once typing has paused for FILTER_DELAY, so a word
 * typed quickly asks the server once.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int FILTER_DELAY = 750;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Example: keys typed 200 ms apart each cancel the previous message, so filtering runs
        // once, 750 ms after the last key, with that key's text and keyCode.
        handler.removeMessages(MESSAGE_TEXT_CHANGED);
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), FILTER_DELAY);
    }
}
