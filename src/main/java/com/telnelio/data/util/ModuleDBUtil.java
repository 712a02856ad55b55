/*
 * Manages modules, and the questions and answers stored with them, through the content provider.
 * insert writes a module, then its questions and answers, and stamps each with the stored user id.
 * deleteAllForModule goes the other way: answers first, then questions, then the module. Reads by
 * id are scoped to a user. The size and last-access helpers, getTotalSize, getAllOrdered and the
 * bulk deletes and updates match on module_id or on nothing, so they span all users. Every method
 * that opens a cursor closes it before returning.
 */
package com.telnelio.data.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telnelio.data.entity.Answer;
import com.telnelio.data.entity.Module;
import com.telnelio.data.entity.Question;
import com.telnelio.data.resolver.AnswerColumns;
import com.telnelio.data.resolver.ModuleColumns;
import com.telnelio.data.resolver.QuestionColumns;
import com.telnelio.utils.Constants;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

public class ModuleDBUtil {

	/**
	 * Clears answers, then questions, then modules, for all users. This is the same child-first
	 * order that deleteAllForModule uses.
	 */
	public static void deleteAll(Context context) {
		context.getContentResolver().delete(
				AnswerColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), null, null);
		context.getContentResolver().delete(
				QuestionColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), null, null);
		context.getContentResolver().delete(
				ModuleColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), null, null);
	}

	/**
	 * Removes one module with its questions and answers, child rows first. The module id is
	 * matched against module_id. Questions and answers are found through the current user, but
	 * each delete matches only the row id, and the module row is deleted for every user.
	 */
	public static void deleteAllForModule(Context context, String moduleId) {
		Integer userId = OldPreferences.getUserIdDb(context);
		ContentResolver resolver = context.getContentResolver();
		Cursor questionCursor = null;
		Uri questionUri = QuestionColumns.getCONTENT_URI(Constants
				.getAppAuthority(context));
		questionCursor = resolver.query(
				questionUri,
				new String[] { "question_id" },
				"user_id = ? AND module_id = ?",
				new String[] { String.valueOf(userId), moduleId }, null);
		if (questionCursor != null && questionCursor.moveToFirst()) {
			Cursor answerCursor = null;
			String questionId = null;
			String answerId = null;
			Uri answerUri = AnswerColumns.getCONTENT_URI(Constants
					.getAppAuthority(context));
			do {
				questionId = questionCursor.getString(questionCursor
						.getColumnIndex("question_id"));
				answerCursor = resolver.query(
						answerUri,
						new String[] { "answer_id" },
						"user_id = ? AND question_id = ?",
						new String[] { String.valueOf(userId), questionId },
						null);
				// Each answer is deleted by its own call keyed only by answer_id, so a question's
				// answers go before the question row itself.
				if (answerCursor != null && answerCursor.moveToFirst()) {
					do {
						answerId = answerCursor.getString(answerCursor
								.getColumnIndex("answer_id"));
						resolver.delete(answerUri, "answer_id = ?",
								new String[] { answerId });
					} while (answerCursor.moveToNext());
				}
				// Closed on every pass, because a new answer cursor is opened for each question.
				if (answerCursor != null) {
					answerCursor.close();
				}

				resolver.delete(questionUri, "question_id = ?",
						new String[] { questionId });
			} while (questionCursor.moveToNext());
		}
		if (questionCursor != null) {
			questionCursor.close();
		}
		// Runs even when no questions were found, so a module without questions is still removed.
		resolver.delete(
				ModuleColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), "module_id = ?",
				new String[] { moduleId });
	}

	/**
	 * Does nothing when module or context is null. The module row goes in first, then each
	 * question, with that question's answers right after it. A null questions or answers list is
	 * skipped.
	 */
	public static void insert(Context context, Module module) {
		if (module != null && context != null) {
			module.userId = OldPreferences.getUserIdDb(context);
			context.getContentResolver().insert(
					ModuleColumns.getCONTENT_URI(Constants
							.getAppAuthority(context)), module.getValues());
			if (module.questions != null) {
				for (Question question : module.questions) {
					question.userId = OldPreferences.getUserIdDb(context);
					// Each question takes its module id and the hide_question_intro_images flag
					// from the module, overwriting its own values.
					question.moduleId = module.moduleId;
					question.hide_question_intro_images = module.hide_question_intro_images;
					context.getContentResolver().insert(
							QuestionColumns.getCONTENT_URI(Constants
									.getAppAuthority(context)),
							question.getValues());
					if (question.answers != null) {
						for (Answer answer : question.answers) {
							answer.userId = OldPreferences.getUserIdDb(context);
							context.getContentResolver().insert(
									AnswerColumns.getCONTENT_URI(Constants
											.getAppAuthority(context)),
									answer.getValues());
						}
					}
				}
			}
		}
	}

	/**
	 * Looks up the module for the stored user id.
	 */
	public static Module get(Context context, String moduleId) {
		Integer userId = OldPreferences.getUserIdDb(context);
		return get(context, moduleId, userId);
	}

	/**
	 * Only the first matching row is used, and the result is null when none matches.
	 */
	public static Module get(Context context, String moduleId, int userId) {
		Cursor c = context.getContentResolver().query(
				ModuleColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				null,
				"user_id = ? AND module_id = ?",
				new String[] { String.valueOf(userId), moduleId }, null);
		Module m = null;
		if (c != null && c.moveToFirst()) {
			m = Module.createFromCursor(c);
		}
		if (c != null) {
			c.close();
		}
		return m;
	}

	/**
	 * Returns null when moduleId or context is null. Returns an empty string when no row matches
	 * for the current user. Otherwise returns the introduction column of the first row.
	 */
	public static String getModuleIntroduction(Context context, String moduleId) {
		String introduction = null;
		if (moduleId != null && context != null) {
			Integer userId = OldPreferences.getUserIdDb(context);
			Cursor c = context.getContentResolver().query(
					ModuleColumns.getCONTENT_URI(Constants
							.getAppAuthority(context)),
					null,
					"user_id = ? AND module_id = ?",
					new String[] { String.valueOf(userId), moduleId }, null);

			introduction = "";
			if (c != null && c.moveToFirst()) {
				introduction = c.getString(c
						.getColumnIndex("introduction"));
			}
			if (c != null) {
				c.close();
			}
		}
		return introduction;
	}

	/**
	 * Matches module_id alone, so the size is set on that module's row for every user.
	 */
	public static void updateSize(Context context, String moduleId, long size) {
		ContentValues values = new ContentValues();
		values.put("size", size);
		context.getContentResolver().update(
				ModuleColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), values,
				"module_id = ?", new String[] { moduleId });
	}

	/**
	 * Like updateSize, this ignores the user and stores the timestamp as given.
	 */
	public static void updateLastAccess(Context context, String module_id,
			long timestamp) {
		ContentValues values = new ContentValues();
		values.put("last_access", timestamp);
		context.getContentResolver().update(
				ModuleColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), values,
				"module_id = ?", new String[] { module_id });
	}

	/**
	 * Returns 0 when no row has this module_id. If several rows match for different users, only
	 * the first row's size is read.
	 */
	public static long getModuleSize(Context context, String moduleId) {
		long res = 0;
		Cursor c = context.getContentResolver().query(
				ModuleColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				new String[] { "size" },
				"module_id = ?", new String[] { moduleId },
				null);
		if (c != null && c.moveToFirst()) {
			res = c.getLong(c.getColumnIndex("size"));
		}
		if (c != null) {
			c.close();
		}
		return res;
	}

	/**
	 * Sums size over every module row of every user, so sizes 100 and 250 give 350. An empty table
	 * gives 0.
	 */
	public static long getTotalSize(Context context) {
		long totalSize = 0;
		Cursor c = context.getContentResolver().query(
				ModuleColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				new String[] { "size" }, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				long size = c.getLong(c.getColumnIndex("size"));
				totalSize += size;
			} while (c.moveToNext());
		}

		if (c != null) {
			c.close();
		}
		return totalSize;
	}

	/**
	 * Sets the same size on every module row.
	 */
	public static void updateAllSize(Context context, long size) {
		ContentValues values = new ContentValues();
		values.put("size", size);
		context.getContentResolver().update(
				ModuleColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), values, null, null);
	}

	/**
	 * Sets the same last_access on every module row.
	 */
	public static void updateAllLastAccess(Context context, long last_access) {
		ContentValues values = new ContentValues();
		values.put("last_access", last_access);
		context.getContentResolver().update(
				ModuleColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), values, null, null);
	}

	/**
	 * Returns all module rows of all users, sorted by last_access in ascending order, so the least
	 * recently accessed come first. The list is empty when there are none.
	 */
	public static List<Module> getAllOrdered(Context context) {
		Cursor c = context.getContentResolver().query(
				ModuleColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), null, null, null,
				"last_access");
		ArrayList<Module> moduleList = new ArrayList<>();
		if (c != null && c.moveToFirst()) {
			do {
				moduleList.add(Module.createFromCursor(c));
			} while (c.moveToNext());
		}

		if (c != null) {
			c.close();
		}
		return moduleList;
	}
}
