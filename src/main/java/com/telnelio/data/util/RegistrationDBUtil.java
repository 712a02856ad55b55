/*
 * Stores and reads registrations for the stored user through the content provider. insert checks
 * each registration with get first, so ids already present are not inserted again. getAll reads
 * through getCursorforGetAll and closes the cursor itself.
 */
package com.telnelio.data.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.telnelio.data.entity.Registration;
import com.telnelio.data.resolver.RegistrationColumns;
import com.telnelio.utils.Constants;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

public class RegistrationDBUtil {


	private static final String LOG_TAG = RegistrationDBUtil.class.getSimpleName();

	
	/**
	 * Each registration is stamped with the stored user id before the check. A failure on one is
	 * printed and the loop moves on. get also returns null when its row fails to convert, and in
	 * that case the insert goes ahead.
	 */
	public static void insert(Context context, List<Registration> registrations) {
		for (Registration r : registrations) {
			try{
				r.setUserId(OldPreferences.getUserIdDb(context));
				// Only insert if a value is not already present
				if (get(context, r.getRegistrationId()) == null){
					context.getContentResolver().insert(
							RegistrationColumns.getCONTENT_URI(Constants
									.getAppAuthority(context)), r.getValues());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empties the table for all users and returns true only if at least one row was removed.
	 */
	public static boolean deleteAll(Context context) {
		boolean ret = false;
		int rows = context.getContentResolver().delete(
				RegistrationColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), null, null);
		if (rows > 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns null when no row matches for the current user, or when the first row fails to
	 * convert; in that case the error is logged.
	 */
	public static Registration get(Context context, String registrationId) {
		Registration r = null;
		Integer userId = OldPreferences.getUserIdDb(context);
		Cursor c = context.getContentResolver().query(
				RegistrationColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				null,
				"user_id = ? AND registration_id = ?",
				new String[] { String.valueOf(userId), registrationId }, null);
		if (c != null && c.moveToFirst()) {
			try {
				r = Registration.createFromCursor(c);
			} catch (Exception e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
			}
		}
		if (c != null) {
			c.close();
		}
		return r;
	}
	
	/**
	 * The caller owns the returned cursor, which may be null, and must close it.
	 */
	public static Cursor getCursorforGetAll(Context context, Integer userId) {

		Cursor c = context.getContentResolver().query(
				RegistrationColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				null,
				"user_id = ?",
				new String[] { String.valueOf(userId)}, null);
		return c;
	}

	public static Cursor getCursorforGetAll(Context context) {
		Integer userId = OldPreferences.getUserIdDb(context);
		return getCursorforGetAll(context, userId);
	}

	public static List<Registration> getAll(Context context){
		List<Registration> rs = new ArrayList<Registration>();
		Cursor c = getCursorforGetAll(context);
		if (c != null && c.moveToFirst()) {
			do {
				// A row that fails to convert is logged and skipped.
				try {
					Registration r = Registration.createFromCursor(c);
					rs.add(r);
				} catch (Exception e) {
					Log.e(LOG_TAG, Log.getStackTraceString(e));
				}
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return rs;
	}


}
