package com.telnelio.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;

public class TelneLioProvider extends ContentProvider {

	public static final String CREDENTIAL_TABLE = "credential";
	public static final String USER_CONTEXT_TABLE = "user_context";
	public static final String REGISTRATION_TABLE = "registration";
	public static final String CURRICULUM_TABLE = "curriculum";
	public static final String MODULE_TABLE = "module";
	public static final String ASSIGNMENT_TABLE = "assignment";
	public static final String QUESTION_TABLE = "question";
	public static final String ANSWER_TABLE = "answer";
	public static final String ROUND_TABLE = "round";
	public static final String ROUND_QUESTION_VIEW = "round_question_view";
	public static final String ROUND_QUESTION_TABLE = "round_question";
	public static final String ROUND_ANSWER_CHOICE_TABLE = "answer_choice";
	public static final String ANSWER_CHOICE_VIEW = "answer_choice_view";
	public static final String ASSESSMENT_TABLE = "assessment";
	public static final String REVIEW_RESULT_TABLE = "reviewresult";
	public static final String RESULT_RESPONSE_TABLE = "resultresponse";
	public static final String ASSIGNMENT_WITH_DESCRIPTION_VIEW = "assignment_with_description_view";

	private static final int CREDENTIAL = 1;
	private static final int USER = 2;
	private static final int REGISTRATION = 3;
	private static final int CURRICULUM = 4;
	private static final int ASSIGNMENT = 5;
	private static final int ANSWER = 6;
	private static final int QUESTION = 7;
	private static final int MODULE = 8;
	private static final int ROUND = 9;
	private static final int ROUND_QUESTION = 10;
	private static final int ROUND_ANSWER_CHOICE = 11;
	private static final int ASSESSMENT = 12;
	private static final int REVIEW_RESULT = 13;
	private static final int RESULT_RESPONSE = 14;
	private static final int ROUND_QUESTION_VW = 15;
	private static final int ROUND_ANSWER_CHOICE_VIEW = 16;
	private static final int ASSIGNMENT_WITH_DESCRIPTION = 17;
	/**
	 * Shares the value 1 with CREDENTIAL without clashing, because it is registered only in
	 * mUriMatcher, never in kuriMatcher.
	 */
	private static final int GET_ASSIGMENTS_BY_CURRICULUM_ID = 1;

	private static DataSource kdataSource;
	private static Context mContext;
	/**
	 * Code 0 is returned for any URI that was not added, and matchUri sends it to its default
	 * branch.
	 */
	private static final UriMatcher kuriMatcher = new UriMatcher(0);
	private static String kauthority;

	private SQLHelper sqlHelper;
	private UriMatcher mUriMatcher;

	@Override
	public boolean onCreate() {
		mContext = getContext();
		// The app release number serves as the database version, so SQLHelper's upgrade versions
		// are compared with it.
		sqlHelper = new SQLHelper(mContext, "KF.db", null, EventTracker.getAppRelease(mContext));
		// Must be set before initUriMatchers, which registers every path under this authority.
		kauthority = Constants.getAppAuthority(mContext);
		initUriMatchers();
		kdataSource = DataSource.get(mContext);
		buildUriMatcher(mContext);
		return true;
	}

	private void buildUriMatcher(Context context) {
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		String authority = Constants.getAppAuthority(context);

		mUriMatcher.addURI(
				authority,
				"user/#/assignments/*",
				GET_ASSIGMENTS_BY_CURRICULUM_ID);

	}

	private String matchUri(Uri uri) {
		String dataLocation;
		switch (kuriMatcher.match(uri)) {
		case CREDENTIAL:
			dataLocation = CREDENTIAL_TABLE;
			break;
		case USER:
			dataLocation = USER_CONTEXT_TABLE;
			break;
		case REGISTRATION:
			dataLocation = REGISTRATION_TABLE;
			break;
		case CURRICULUM:
			dataLocation = CURRICULUM_TABLE;
			break;
		case ASSIGNMENT:
			dataLocation = ASSIGNMENT_TABLE;
			break;
		case ASSIGNMENT_WITH_DESCRIPTION:
			dataLocation = ASSIGNMENT_WITH_DESCRIPTION_VIEW;
			break;
		case QUESTION:
			dataLocation = QUESTION_TABLE;
			break;
		case ANSWER:
			dataLocation = ANSWER_TABLE;
			break;
		case MODULE:
			dataLocation = MODULE_TABLE;
			break;
		case ROUND:
			dataLocation = ROUND_TABLE;
			break;
		case ROUND_QUESTION:
			dataLocation = ROUND_QUESTION_TABLE;
			break;
		case ROUND_QUESTION_VW:
			dataLocation = ROUND_QUESTION_VIEW;
			break;
		case ROUND_ANSWER_CHOICE:
			dataLocation = ROUND_ANSWER_CHOICE_TABLE;
			break;
		case ROUND_ANSWER_CHOICE_VIEW:
			dataLocation = ANSWER_CHOICE_VIEW;
			break;
		case ASSESSMENT:
			dataLocation = ASSESSMENT_TABLE;
			break;
		case REVIEW_RESULT:
			dataLocation = REVIEW_RESULT_TABLE;
			break;
		case RESULT_RESPONSE:
			dataLocation = RESULT_RESPONSE_TABLE;
			break;
		default:
			// The exception passes out of delete, query and update, and also out of insert, which
			// catches only SQLException.
			throw new IllegalArgumentException("Could not match Uri:\t" + uri);
		}
		return dataLocation;
	}

	private void initUriMatchers() {
		kuriMatcher.addURI(kauthority, CREDENTIAL_TABLE, CREDENTIAL);
		kuriMatcher.addURI(kauthority, USER_CONTEXT_TABLE, USER);
		kuriMatcher.addURI(kauthority, REGISTRATION_TABLE, REGISTRATION);
		kuriMatcher.addURI(kauthority, CURRICULUM_TABLE, CURRICULUM);
		kuriMatcher.addURI(kauthority, ASSIGNMENT_TABLE, ASSIGNMENT);
		kuriMatcher.addURI(kauthority, ANSWER_TABLE, ANSWER);
		kuriMatcher.addURI(kauthority, QUESTION_TABLE, QUESTION);
		kuriMatcher.addURI(kauthority, MODULE_TABLE, MODULE);
		kuriMatcher.addURI(kauthority, ROUND_TABLE, ROUND);
		kuriMatcher.addURI(kauthority, ROUND_QUESTION_TABLE, ROUND_QUESTION);
		kuriMatcher.addURI(kauthority, ROUND_ANSWER_CHOICE_TABLE, ROUND_ANSWER_CHOICE);
		kuriMatcher.addURI(kauthority, ASSESSMENT_TABLE, ASSESSMENT);
		kuriMatcher.addURI(kauthority, REVIEW_RESULT_TABLE, REVIEW_RESULT);
		kuriMatcher.addURI(kauthority, RESULT_RESPONSE_TABLE, RESULT_RESPONSE);
		kuriMatcher.addURI(kauthority, ROUND_QUESTION_VIEW, ROUND_QUESTION_VW);
		kuriMatcher.addURI(kauthority, ANSWER_CHOICE_VIEW, ROUND_ANSWER_CHOICE_VIEW);
		kuriMatcher.addURI(kauthority, ASSIGNMENT_WITH_DESCRIPTION_VIEW, ASSIGNMENT_WITH_DESCRIPTION);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		String dataLocation = matchUri(uri);
		int count = kdataSource.delete(dataLocation, where, whereArgs);
		// Observers are notified even when no rows were deleted.
		mContext.getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri newUri = null;

		try {

			String dataLocation = matchUri(uri);
			Long rowId = kdataSource.insert(dataLocation, null, values);

			// A row id of 0 or less becomes an SQLException that the catch below swallows, so a
			// failed insert returns null and sends no notification.
			if (rowId > 0) {
				newUri = ContentUris.withAppendedId(uri, rowId);
				mContext.getContentResolver().notifyChange(newUri, null);
			} else {
				throw new SQLException("Failed to insert row for:\t" + uri);
			}

		} catch (SQLException e) {

		}

		return newUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
		Cursor cursor;
		String dataLocation;

		switch (mUriMatcher.match(uri)) {
		case GET_ASSIGMENTS_BY_CURRICULUM_ID:
			/* Get the user id */
			String userId = uri.getPathSegments().get(1);

			/* Get the curriculum id */
			String curriculumId = uri.getLastPathSegment();

			// projection, where, whereArgs and sortOrder are ignored here; the bound values are 5
			// for the excluded state, the user id for both tables, the curriculum id as parent_id
			// and 1 for is_module.
			String whereClause = "SELECT a.*, c.description, c.name FROM " +
					"assignment a INNER JOIN curriculum c " +
					"ON a.module_id = c.curriculum_id WHERE " +
					"a.state<> ? AND a.user_id = ? AND " +
					"c.user_id = ? AND c.parent_id= ? AND c.is_module= ? ORDER " +
					"BY c._id ASC";

			// Reads the helper's database directly instead of going through DataSource, and sets
			// no notification URI on the cursor.
			SQLiteDatabase db = sqlHelper.getWritableDatabase();
			cursor = db.rawQuery(whereClause, new String[] {
					String.valueOf(5),
					userId,
					userId,
					curriculumId,
					String.valueOf(1)
			});
			break;
		default:
			dataLocation = matchUri(uri);
			cursor = kdataSource.query(mContext, dataLocation, projection, where, whereArgs, null, null, sortOrder);
			// Lets observers of this URI see changes reported by insert, update and delete.
			cursor.setNotificationUri(mContext.getContentResolver(), uri);
			break;
		}

		return cursor;

	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		String dataLocation = matchUri(uri);
		int count = 0;

		// Empty values skip the update, so the count stays 0 and no notification is sent.
		if (values.size() > 0) {
			count = kdataSource.update(dataLocation, values, where, whereArgs);
		}
		if (count > 0) {
			mContext.getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

}
