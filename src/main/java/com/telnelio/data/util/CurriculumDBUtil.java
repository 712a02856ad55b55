/*
 * Reads and writes curriculum rows through the app's content provider, building the URI from the
 * app authority on every call. Reads and inserts are tied to the user id from
 * OldPreferences.getUserIdDb, except the get overload that takes a user id. The deletes match only
 * curriculum_id or nothing, so they reach every user's rows. Each method that opens a cursor
 * closes it, except getCursorForGetAll, whose cursor getAll drains and closes.
 */
package com.telnelio.data.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.telnelio.data.entity.Curriculum;
import com.telnelio.data.resolver.CurriculumColumns;
import com.telnelio.utils.Constants;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

public class CurriculumDBUtil {

	private static final String LOG_TAG = CurriculumDBUtil.class
			.getSimpleName();

	/**
	 * Removes every row with this curriculum_id, whichever user owns it.
	 */
	public static void delete(Context context, String curriculumId) {
		context.getContentResolver().delete(
				CurriculumColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				"curriculum_id = ?",
				new String[] { curriculumId });
	}

	/**
	 * With no selection, the whole curriculum table is emptied for all users.
	 */
	public static void deleteAll(Context context) {
		context.getContentResolver().delete(
				CurriculumColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), null, null);
	}

	/**
	 * Inserts one element at a time. A failure on one element is printed and the loop goes on with
	 * the next. The array itself must not be null.
	 */
	public static void insert(Context context, Curriculum curriculums[]) {
		for (Curriculum c : curriculums) {
			try {
				insert(context, c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void insert(Context context, Curriculum curriculum) {
		// Overwrites any user id the caller set, so the row always belongs to the stored user.
		curriculum.userId = OldPreferences.getUserIdDb(context);
		context.getContentResolver().insert(
				CurriculumColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				curriculum.getValues());
	}

	/**
	 * Returns the curriculum_id of the parent row itself plus its direct children for the current
	 * user. For parentId "7", both the row with curriculum_id 7 and the rows with parent_id 7
	 * match. Returns an empty array when nothing matches or the query returns null.
	 */
	public static String[] getAllIds(Context context, String parentId) {
		Integer userId = OldPreferences.getUserIdDb(context);
		Cursor cursor = context.getContentResolver().query(
				CurriculumColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				new String[] { "curriculum_id" },
				"user_id = ? AND (parent_id = ? OR curriculum_id = ?)",
				new String[] { String.valueOf(userId), parentId, parentId },
				null);
		String[] ids = new String[] {};

		if (cursor != null && cursor.moveToFirst()) {
			ids = new String[cursor.getCount()];
			for (int i = 0; i < ids.length; i++) {
				// Each index is positioned explicitly, so ids keep the cursor's row order.
				cursor.moveToPosition(i);
				ids[i] = cursor.getString(0);
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		return ids;
	}

	/**
	 * Only the first matching row is turned into a Curriculum, and the result is null when there
	 * is none.
	 */
	public static Curriculum get(Context context, String curriculumId) {
		Curriculum curriculum = null;
		Integer userId = OldPreferences.getUserIdDb(context);
		Cursor cursor = context.getContentResolver().query(
				CurriculumColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				null,
				"user_id = ? AND curriculum_id = ?",
				new String[] { String.valueOf(userId), curriculumId }, null);

		if (cursor != null && cursor.moveToFirst()) {
			curriculum = Curriculum.createFromCursor(cursor);
		}

		if (cursor != null) {
			cursor.close();
		}
		return curriculum;
	}

	/**
	 * Does the same lookup as the two-argument get, but for the given user instead of the stored
	 * one.
	 */
	public static Curriculum get(Context context, String curriculumId,
			int userId) {
		Curriculum curriculum = null;
		Cursor cursor = context.getContentResolver().query(
				CurriculumColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				null,
				"user_id = ? AND curriculum_id = ?",
				new String[] { String.valueOf(userId), curriculumId }, null);

		if (cursor != null && cursor.moveToFirst()) {
			curriculum = Curriculum.createFromCursor(cursor);
		}

		if (cursor != null) {
			cursor.close();
		}
		return curriculum;
	}

	/**
	 * Returns a Cursor to all {@code Curriculum}s for the given parent
	 * {@code Curriculum}.
	 * 
	 * @see Curriculum
	 */
	public static Cursor getCursorForGetAll(Context context, String parentId) {
		Integer userId = OldPreferences.getUserIdDb(context);
		// Keeps only rows with is_module = 0, leaves out the parent row itself and orders by _id.
		// The caller must close the returned cursor.
		Cursor cursor = context.getContentResolver().query(
				CurriculumColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				null,
				"user_id = ? AND parent_id = ? AND is_module = ? AND curriculum_id <> ?",
				new String[] { String.valueOf(userId), parentId,
						String.valueOf(0), parentId },
				"_id");
		return cursor;
	}

	/**
	 * Returns a List of all {@code Curriculum}s for the given parent
	 * {@code Curriculum}.
	 * 
	 * @see Curriculum
	 */
	public static List<Curriculum> getAll(Context context, String parentId) {
		Cursor cursor = getCursorForGetAll(context, parentId);
		List<Curriculum> curriculums = new ArrayList<Curriculum>();
		// A row that fails to convert is logged and skipped, so the list can be shorter than the
		// cursor.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				try {
					curriculums.add(Curriculum.createFromCursor(cursor));
				} catch (Exception e) {
					Log.e(LOG_TAG, Log.getStackTraceString(e));
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return curriculums;
	}

}
