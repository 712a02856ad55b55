/*
 * Persists review results and their result sequences for the stored user, and reads them back by
 * assignment and question. insert writes the review result row, then each of its sequences as a
 * separate row, and deleteAll clears both tables. The read methods filter by user_id plus the
 * given ids. Each closes its cursor, in a finally block where it has one.
 */
package com.telnelio.data.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.telnelio.data.entity.ResultSequence;
import com.telnelio.data.entity.ReviewResult;
import com.telnelio.data.resolver.ResultSequenceColumns;
import com.telnelio.data.resolver.ReviewResultColumns;
import com.telnelio.utils.Constants;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;

public class ReviewResultDBUtil {

	private static final String LOG_TAG = ReviewResultDBUtil.class
			.getSimpleName();

	/**
	 * The review result and every sequence are stamped with the stored user id. If inserting the
	 * review result throws, the outer catch prints it and no sequences are written. A failing
	 * sequence is only logged as a warning, and the rest still go in.
	 */
	public static void insert(Context context, ReviewResult reviewResult) {
		try {
			reviewResult.userId = OldPreferences.getUserIdDb(context);
			context.getContentResolver().insert(
					ReviewResultColumns.getCONTENT_URI(Constants
							.getAppAuthority(context)),
					reviewResult.getValues());

			if (reviewResult.resultSequences != null) {
				for (ResultSequence seq : reviewResult.resultSequences) {
					try {
						seq.userId = OldPreferences.getUserIdDb(context);
						context.getContentResolver().insert(
								ResultSequenceColumns.getCONTENT_URI(Constants
										.getAppAuthority(context)),
								seq.getValues());
					} catch (Exception e) {
						Log.w(LOG_TAG, e.getMessage());
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Gets all review results for the given {@code assignmentId} for the
	 * current user.
	 * 
	 * @return an {@link ArrayList} of ReviewResult ids, or null if there are
	 *         none or the query fails
	 */
	public static ArrayList<String> getReviewResultQuestionIds(Context context,
			String assignmentId) {
		// The ids come from review_result_id. An empty match returns null rather than an empty
		// list. The finally block closes the cursor even on the early return.
		Integer userId = OldPreferences.getUserIdDb(context);
		Cursor c = context.getContentResolver().query(
				ReviewResultColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				new String[] { "review_result_id" },
				"user_id = ? AND assignment_id = ?",
				new String[] { String.valueOf(userId), assignmentId }, null);
		try {
			if (c != null && c.moveToFirst()) {
				ArrayList<String> questionIds = new ArrayList<String>();
				do {
					questionIds.add(c.getString(c
							.getColumnIndex("review_result_id")));
				} while (c.moveToNext());
				return questionIds;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, Log.getStackTraceString(e));
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;

	}

	/**
	 * Gets the review result sequences for the given {@code questionId}
	 * 
	 * @return an array of result sequences, or null if the query fails
	 */
	public static String[] getReviewResultSequenceforQuetionId(Context context,
			String assignmentId, String questionId) {
		Integer userId = OldPreferences.getUserIdDb(context);
		Cursor c = context.getContentResolver().query(
				ResultSequenceColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				null,
				"user_id = ? AND assignment_id = ? AND question_id = ?",
				new String[] { String.valueOf(userId), assignmentId, questionId },
				null);
		// Starts as an empty array, so no matching rows gives length zero, while an exception
		// gives null. Callers must tell the two apart.
		String[] ids = new String[] {};
		try {
			if (c != null && c.moveToFirst()) {
				ids = new String[c.getCount()];
				// Adds one entry per row, taken from result_sequence in cursor order.
				for (int i = 0; i < ids.length; i++) {
					c.moveToPosition(i);
					ids[i] = c.getString(c.getColumnIndex("result_sequence"));
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, Log.getStackTraceString(e));
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ids;
	}

	/**
	 * Deletes the rows of both tables for all users. The result reflects only the review result
	 * table, so it is false when only sequences were removed.
	 */
	public static boolean deleteAll(Context context) {
		boolean ret = false;
		int rows = context.getContentResolver().delete(
				ReviewResultColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), null,
				null);
		context.getContentResolver().delete(
				ResultSequenceColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), null,
				null);
		if (rows > 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Counts the current user's review results by loading all their columns and reading the
	 * cursor's row count.
	 */
	public static int getReviewResultCount(Context context) {
		int count = 0;
		Integer userId = OldPreferences.getUserIdDb(context);
		Cursor c = context.getContentResolver().query(
				ReviewResultColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), null,
				"user_id = ?",
				new String[] { String.valueOf(userId) }, null);
		try {
			count = c.getCount();
		} finally {
			c.close();
		}
		return count;
	}
	
	/**
	 * Counts result sequences the same way, narrowed to one assignment for the current user.
	 */
	public static int getReviewResultSequenceCount(Context context, String assignmentId) {
		int count = 0;
		Integer userId = OldPreferences.getUserIdDb(context);
		Cursor c = context.getContentResolver().query(
				ResultSequenceColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), null,
				"user_id = ? AND assignment_id = ?",
				new String[] { String.valueOf(userId), assignmentId }, null);
		try {
			count = c.getCount();
		} finally {
			c.close();
		}
		return count;
	}

}
