/*
 * Binds each cursor row of stored user contexts to a one-line list item. newView inflates the
 * platform simple_list_item_1 layout and stores a ViewHolder as its tag, and bindView, called for
 * each row shown including recycled views, fills that holder.
 */
package com.telnelio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnelio.data.entity.UserContext;

/**
 * Adapter for the stored user contexts (UserContextDBUtil cursor) of the older account chooser:
 * each row shows the account name and keeps the account and user ids in its ViewHolder tag.
 */
public class UserContextAdapter extends CursorAdapter {

    /**
     * Lets code holding a row view read that row's account and user ids from the view's tag
     * without going back to the cursor.
     */
    public static class ViewHolder {
        private TextView name;
        private String accountId;
        private String userId;

        public String getAccountId() {
            return accountId;
        }

        public String getUserId() {
            return userId;
        }
    }

    public UserContextAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) view.findViewById(android.R.id.text1);
        view.setTag(holder);
        return view;
    }

    /**
     * Recycled views keep the holder set in newView, so every field is overwritten here; the tag
     * must be the ViewHolder that newView set.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        UserContext userContext = UserContext.createFromCursor(cursor);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.name.setText(userContext.accountName);
        holder.accountId = userContext.accountId;
        holder.userId = userContext.userId;
    }
}
