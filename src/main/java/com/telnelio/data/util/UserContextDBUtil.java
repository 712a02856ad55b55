/*
 * Reads and writes user-context rows through the content provider. Each UserContext it loads gets
 * the credential that CredentialDBUtil.get returns for that row's credential name. Rows are
 * selected by the user id or credential name passed in, not by a stored preference.
 */
package com.telnelio.data.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.telnelio.data.entity.UserContext;
import com.telnelio.data.resolver.UserContextColumns;
import com.telnelio.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class UserContextDBUtil {
	private static final String LOG_TAG = UserContextDBUtil.class.getSimpleName();

	/**
	 * Any failure is printed and swallowed, so the caller cannot tell whether the row was written.
	 */
	public static void insert(Context context, UserContext userContext) {
		try {
			context.getContentResolver().insert(UserContextColumns.getCONTENT_URI(Constants.getAppAuthority(context)), userContext.getValues());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Matches on userContext.userId and writes getUpdateValues rather than getValues.
	 */
	public static void update(Context context, UserContext userContext) {
		context.getContentResolver().update(UserContextColumns.getCONTENT_URI(Constants.getAppAuthority(context)), userContext.getUpdateValues(), "user_id = ?",
				new String[] { userContext.userId });
	}

	/**
	 * Returns null when no row has this user id. Otherwise the credential is loaded using the
	 * row's credential_name column.
	 */
	public static UserContext get(Context context, String userId) {
		Cursor cursor = context.getContentResolver().query(UserContextColumns.getCONTENT_URI(Constants.getAppAuthority(context)), null, "user_id = ?",
				new String[] { userId }, null);
		UserContext user = null;
		if (cursor != null && cursor.moveToFirst()) {
			user = UserContext.createFromCursor(cursor);
			String credentialName =  cursor.getString(cursor.getColumnIndex("credential_name"));
			user.credential = CredentialDBUtil.get(context, credentialName);
		}
		if (cursor != null) {
			cursor.close();
		}
		return user;
	}

	/**
	 * The caller owns the returned cursor and must close it. isActiveUsersOnly adds "is_active =
	 * 1" to the selection, and rows come back ordered by _id.
	 */
	public static Cursor getCursorForGetAll(Context context, String credentialName, boolean isActiveUsersOnly) {
		return context.getContentResolver().query(UserContextColumns.getCONTENT_URI(Constants.getAppAuthority(context)), null,
				"credential_name = ?" + (isActiveUsersOnly ? " AND is_active = 1" : ""), new String[] { String.valueOf(credentialName) }, "_id");
	}

	public static List<UserContext> getAll(Context context, String credentialName, boolean isActiveUsersOnly) {
		List<UserContext> userContexts = new ArrayList<UserContext>();
		Cursor c = getCursorForGetAll(context, credentialName, isActiveUsersOnly);
		if (c != null && c.moveToFirst()) {
			do {
				// a row that fails to load is skipped, the rest are still read
				try {
					UserContext userContext = UserContext.createFromCursor(c);
					// Every row shares the credential name passed in, so the same credential is
					// looked up once per row.
					userContext.credential = CredentialDBUtil.get(context, credentialName);
					userContexts.add(userContext);
				} catch (Exception e) {
					Log.e(LOG_TAG, Log.getStackTraceString(e));
				}
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return userContexts;
	}
}
