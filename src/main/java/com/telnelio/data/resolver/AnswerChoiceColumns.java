package com.telnelio.data.resolver;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content URI builders for answer choices; BaseColumns contributes the _ID
 * column.
 */
public class AnswerChoiceColumns implements BaseColumns {
	
	public static Uri getCONTENT_URI(String authority){
		return Uri.withAppendedPath(Uri.parse("content://" + authority), "answer_choice");
	}
	
	/**
	 * Same base as getCONTENT_URI but with the last segment "answer_choice_view".
	 */
	public static Uri getViewCONTENT_URI(String authority){
		return Uri.withAppendedPath(Uri.parse("content://" + authority), "answer_choice_view");
	}
	public static final String QUESTION_ID = "question_id";
	public static final String USER_ID = "user_id";
    public static final String ROUND_NUMBER = "round_number";
    public static String ANSWER_ID = "answer_id";
	public static String USER_SELECTED = "user_selected";
}
