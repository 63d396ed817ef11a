package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters: holds the context and the caller's list by reference, so items the
 * caller adds show after notifyDataSetChanged.
 */
public abstract class GenericListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected ArrayList<T> objects;

    public GenericListAdapter(Context context, ArrayList<T> objects) {
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
