package com.telnelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telnelio.data.entity.Registration;
import com.telnelio.view.RegistrationListItem;
import com.telnelio.view.RegistrationItem;

/**
 * Adapter for the locally stored registrations (RegistrationDBUtil cursor) of the older
 * registrations list: each row is a RegistrationListItem.
 */
public class RegistrationListAdapter extends CursorAdapter {

    public RegistrationListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new RegistrationListItem(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((RegistrationItem) view).bindRegistration(Registration.createFromCursor(cursor));
    }
}
