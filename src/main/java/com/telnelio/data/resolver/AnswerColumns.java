package com.telnelio.data.resolver;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and the content URI of the answer table (rows written by Answer.getValues);
 * BaseColumns contributes the _ID column.
 */
public class AnswerColumns implements BaseColumns {

	public static Uri getCONTENT_URI(String authority) {
		return Uri.withAppendedPath(Uri.parse("content://" + authority), "answer");
	}

	public static final String USER_ID = "user_id";
	public static final String ANSWER_ID = "answer_id";
	public static final String QUESTION_ID = "question_id";
	public static final String ANSWER_TEXT = "answer_text";
	public static final String IS_CORRECT = "is_correct";
}
