/*
 * Stores, reads and updates credential rows through the app's content provider, using the name
 * column as the key for lookup and update. The entity builds its own content values for insert and
 * update. get maps the first matching row back into a Credential and returns null when no row has
 * that name.
 */
package com.telnelio.data.util;

import android.content.Context;
import android.database.Cursor;

import com.telnelio.data.entity.Credential;
import com.telnelio.data.resolver.CredentialColumns;
import com.telnelio.utils.Constants;

public class CredentialDBUtil {
    private static final String LOG_TAG = CredentialDBUtil.class.getSimpleName();

    public static void insert(Context context, Credential credential) {
        context.getContentResolver().insert(CredentialColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                credential.getValues());
    }

    public static Credential get(Context context, String name) {
        Cursor cursor = context.getContentResolver().query(
                CredentialColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                null,
                "name = ?", new String[] { name }, null);
        Credential credential = null;
        if (cursor != null && cursor.moveToFirst()) {
            credential = Credential.createFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return credential;
    }

    /**
     * Only rows whose name equals credential.name are changed. A name with no row updates nothing,
     * and no row is inserted.
     */
    public static void update(Context context, Credential credential) {
        context.getContentResolver().update(CredentialColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                credential.getUpdateValues(), "name = ?",
                new String[] { credential.name });
    }
}
