package com.telnelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telnelio.data.entity.Registration;
import com.telnelio.view.RegistrationGridItem;
import com.telnelio.view.RegistrationItem;

/**
 * Adapter for the locally stored registrations (RegistrationDBUtil cursor) of the older
 * registrations grid: each row is a RegistrationGridItem.
 */
public class RegistrationGridAdapter extends CursorAdapter {

    public RegistrationGridAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new RegistrationGridItem(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((RegistrationItem) view).bindRegistration(Registration.createFromCursor(cursor));
    }
}
