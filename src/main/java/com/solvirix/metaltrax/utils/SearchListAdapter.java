/*
 * Adapts a list of contacts to plain one-line rows whose text is each contact's name, drawn in a
 * typeface the caller chooses.
 */
package com.solvirix.metaltrax.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvirix.metaltrax.ContactInfo;

import java.util.ArrayList;

/**
 * One row per contact: its name, in the given typeface.
 */
public class SearchListAdapter extends ArrayAdapter<ContactInfo> {
    private final Typeface typeface;

    public SearchListAdapter(Context context, ArrayList<ContactInfo> contacts, Typeface typeface) {
        super(context, android.R.layout.simple_list_item_1, contacts);
        this.typeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The simple_list_item_1 row is a single TextView, so the cast holds. The base class fills
        // it from toString, so the name is written over it. The typeface is set on every call
        // because rows come back recycled through convertView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        row.setTypeface(typeface);
        return row;
    }
}
