/*
 * Represents a signed-in user account with an active flag, mapped to a database row. getValues
 * writes the full row, while getUpdateValues holds just is_active for updating an existing row.
 * createFromCursor also reads the _id key, but leaves credential and errorCode unset.
 */
package com.telnelio.data.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class UserContext implements Serializable {

    private static final long serialVersionUID = -2623738465784801194L;

    public Integer id;
    public String userId;
    public Credential credential;
    public String accountId;
    public String accountName;
    public int errorCode;
    public boolean active;

    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        // Dereferences credential, so it must be set before getValues is called.
        values.put("credential_name", credential.name);
        values.put("account_id", accountId);
        values.put("account_name", accountName);
        values.put("is_active", active ? 1 : 0);
        return values;
    }

    public ContentValues getUpdateValues() {
        ContentValues values = new ContentValues();
        values.put("is_active", active ? 1 : 0);
        return values;
    }

    public static UserContext createFromCursor(Cursor c) {
        UserContext user = null;
        if (c != null) {
            user = new UserContext();
            user.id = c.getInt(c.getColumnIndex("_id"));
            user.userId = c.getString(c.getColumnIndex("user_id"));
            user.accountId = c.getString(c.getColumnIndex("account_id"));
            user.accountName = c.getString(c.getColumnIndex("account_name"));
            user.active = c.getInt(c.getColumnIndex("is_active")) > 0;
        }
        return user;
    }

    @Override
    public boolean equals(Object other) {
        UserContext user = (UserContext) other;
        // Two contexts are equal when their userId strings match; every other field is ignored.
        return user != null ? userId.equals(user.userId) : false;
    }

}
