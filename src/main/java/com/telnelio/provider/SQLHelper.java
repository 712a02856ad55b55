/*
 * Builds and upgrades the app's SQLite schema by running named SQL files, each split into
 * statements by SqlParser and executed in order. onCreate runs the create file and records the
 * installed app version. onUpgrade runs each listed upgrade file that falls between the old and
 * new versions. For databases older than 1600 it then copies every table into a _temp table, runs
 * the create file again, and copies the rows back with renamed, dropped or filled-in columns. The
 * copy step needs the backups to run before the create file, and the migrations to run after it.
 */
package com.telnelio.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telnelio.data.resolver.AnswerChoiceColumns;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.Preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SQLHelper extends SQLiteOpenHelper {

	private static String LOG_TAG = SQLHelper.class.getSimpleName();

	/**
	 * Kept in ascending order, because upgrade files run in this array's order; each version n
	 * names the file upgrade_n.
	 */
	private static final Integer[] upgrades = new Integer[] { 1600, 1900, 2100, 2101, 2200, 2500 };
	private static final String UPGRADE_FILE_PREFIX = "upgrade_";
	private static final String CREATE_FILE = "create";
	private static final String BACKUP_TABLE_FILE = "backup_table";
	private static final String MIGRATE_TABLE_FILE = "migrate_table";
	/**
	 * migrateTable reads column names from the table name plus this suffix, so it depends on the
	 * backup file creating tables under that name.
	 */
	private static final String TEMP_TABLE_SUFFIX = "_temp";

	private Context mContext;

	public SQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create the database
		try {
			Log.i(LOG_TAG, "create database");
			// An IOException becomes a RuntimeException, while SQLException is unchecked and
			// passes straight through.
			execSqlFile(CREATE_FILE, db);
		} catch (IOException exception) {
			throw new RuntimeException("Database creation failed", exception);
		}

		/* Set current app version */
		Preferences.setAppVersion(mContext);
		EventTracker.tagEvent(
				mContext,
				"Installed Application",
				"Application Version",
				EventTracker.getAppVersion(mContext),
				"Application Release",
				"" + EventTracker.getAppRelease(mContext));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {

			Log.i(LOG_TAG, "upgrade database from " + oldVersion + " to " + newVersion);

			// Upgrade the database
			for (Integer version : upgrades) {
				// Both ends are inclusive; from 2100 to 2200 this runs upgrade_2100, upgrade_2101
				// and upgrade_2200, so the file equal to the old version runs again.
				if (version >= oldVersion && version <= newVersion) {
					execSqlFile(UPGRADE_FILE_PREFIX + version, db);
				}
			}

			// Databases older than 1600 are backed up, recreated and migrated
			if (oldVersion < newVersion && oldVersion < 1600) {

				// Backup tables
				backupTable(db, "credential");
				backupTable(db, "user_context");
				backupTable(db, "registration");
				backupTable(db, "curriculum");
				backupTable(db, "module");
				backupTable(db, "assignment");
				backupTable(db, "question");
				backupTable(db, "answer");
				backupTable(db, "round");
				backupTable(db, "round_question");
				backupTable(db, "answer_choice");
				backupTable(db, "assessment");
				backupTable(db, "reviewresult");
				backupTable(db, "resultresponse");

				// Recreate tables
				execSqlFile(CREATE_FILE, db);

				// These values are wrapped in single quotes below and passed as SQL literals for
				// user_context's account columns.
				String accountId = ConfigUtils.getAccountKey(mContext);
				String accountName = ConfigUtils.getApplicationName(mContext);

				// Migrate tables
				migrateTable(db, "credential", null, null);
				migrateTable(
						db,
						"user_context",
						new String[] { "name" },
						new String[] { "credential_name" },
						new String[] { "account_id", "account_name" },
						new String[] { "'" + accountId + "'", "'" + accountName + "'" });
				migrateTable(
						db,
						"registration",
						new String[] { "id", "lastUpdate", "imageurl" },
						new String[] { "registration_id", "last_update", "image_url" });
				migrateTable(
						db,
						"curriculum",
						new String[] { "lastUpdate" },
						new String[] { "last_update" });
				migrateTable(
						db,
						"assignment",
						new String[] { "assignmentuuid", "assignmenttype", "moduleuuid", "expirationdate",
								"curriculum_key" },
						new String[] { "assignment_id", "assignment_type", "module_id", "expiration_date",
								"curriculum_id" });
				migrateTable(
						db,
						"question",
						new String[] { "question_key" },
						new String[] { "question_id" });
				migrateTable(
						db,
						"answer",
						new String[] { "answer_key", "question_key" },
						new String[] { "answer_id", "question_id" });
				migrateTable(
						db,
						"round",
						new String[] { "roundnumber", "assignmentId", "roundtype" },
						new String[] { "round_number", "assignment_id", "round_type" });
				migrateTable(
						db,
						"round_question",
						new String[] { "roundnumber", "hidequestionintroimages", "modalintroduction", "moreinfo",
								"questionseconds", "questionuuid", "reviewedseconds", "sharedintroduction" },
						new String[] { "round_number", null, null, null, null, "question_id", null, null });
				migrateTable(
						db,
						"answer_choice",
						new String[] { "assignment_id", "roundnumber", "questionuuid", "answertext", "userselected" },
						new String[] { null, "round_number", "question_id", null, AnswerChoiceColumns.USER_SELECTED });
				migrateTable(
						db,
						"assessment",
						new String[] { "assignmentid" },
						new String[] { "assignment_id" });
				migrateTable(
						db,
						"reviewresult",
						new String[] { "assignmentid", "reviewresultuuid" },
						new String[] { "assignment_id", "review_result_id" });
				migrateTable(
						db,
						"resultresponse",
						new String[] { "assignmentid", "questionuuid", "resultsequence" },
						new String[] { "assignment_id", "question_id", "result_sequence" });

			}
		} catch (IOException exception) {
			throw new RuntimeException("Database upgrade failed", exception);
		}
	}

	private void execSqlFile(String sqlFile, SQLiteDatabase db, String... params) throws SQLException, IOException {
		Log.i(LOG_TAG, "  exec sql file: " + sqlFile);
		for (String sqlInstruction : SqlParser.parseSqlFile(sqlFile, mContext, params)) {
			Log.i(LOG_TAG, "    sql: " + sqlInstruction);
			db.execSQL(sqlInstruction);
		}
	}

	/* Backs up a table into a temporary table (table name with the _temp suffix) */
	private void backupTable(SQLiteDatabase db, String table) throws SQLException, IOException {
		execSqlFile(BACKUP_TABLE_FILE, db, table);
	}

	/* Migrates temporary table to new created table */
	private void migrateTable(SQLiteDatabase db, String table, String[] oldColumns, String[] newColumns)
			throws SQLException, IOException {
		migrateTable(db, table, oldColumns, newColumns, null, null);
	}

	/*
	 * valuedColums are the cols which does not have the value of the old table
	 * but get some (e.g. an account_id)
	 */
	private void migrateTable(SQLiteDatabase db, String table, String[] oldColumns, String[] newColumns,
			String[] valuedColumns, String[] values) throws SQLException, IOException {
		// Queries the backup table only to learn its column names; the cursor is closed at once.
		Cursor c = db.query(table + TEMP_TABLE_SUFFIX, null, null, null, null, null, null);
		List<String> columns = Arrays.asList(c.getColumnNames());
		c.close();

		// Null rename lists become empty lists, so every column falls to the keep-as-is branch.
		List<String> oldCols = (oldColumns == null) ? new ArrayList<String>() : Arrays.asList(oldColumns);
		List<String> newCols = (newColumns == null) ? new ArrayList<String>() : Arrays.asList(newColumns);

		// Build migrated row columns and new row columns
		List<String> migratedColumns = new ArrayList<String>();
		List<String> insertColumns = new ArrayList<String>();

		// Each backup column is kept under its own name, renamed when it appears in oldCols, or
		// skipped when its new name is null; for columns id and lastUpdate with renames
		// registration_id and last_update, the select list is id, lastUpdate and the insert list
		// is registration_id, last_update.
		for (String column : columns) {
			if (oldCols.contains(column)) {
				int index = oldCols.indexOf(column);
				String oldColumn = oldCols.get(index);
				String newColumn = newCols.get(index);

				if (newColumn != null) {
					migratedColumns.add(oldColumn);
					insertColumns.add(newColumn);
				}
			} else {
				migratedColumns.add(column);
				insertColumns.add(column);
			}
		}

		// Values pair with columns by position, and each value replaces its column on the select
		// side only; a column missing from the kept columns gives index -1, and set then throws.
		if (valuedColumns != null && values != null) {
			List<String> valuedCols = Arrays.asList(valuedColumns);
			List<String> valuedVals = Arrays.asList(values);

			for (int i = 0; i < valuedCols.size(); i++) {
				String valuedColumn = valuedCols.get(i);
				String valuedVal = valuedVals.get(i);
				int index = migratedColumns.indexOf(valuedColumn);
				migratedColumns.set(index, valuedVal);
			}

		}

		// The insert list and select list go into the migrate file as comma-joined text, together
		// with the table name.
		String migratedRow = mergeArray(migratedColumns);
		String newRow = mergeArray(insertColumns);

		// Migrate table
		execSqlFile(MIGRATE_TABLE_FILE, db, table, newRow, migratedRow);
	}

	/**
	 * List.toString gives "[a, b]" and the regex drops the first and last characters, leaving "a,
	 * b"; an empty list gives "[]" and then "".
	 */
	private String mergeArray(List<String> values) {
		String merged = "" + values;
		return merged.replaceAll("(^.|.$)", "");
	}
}
