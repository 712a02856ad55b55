package com.telnelio.data.resolver;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Rounds use the same "round_number" column string as AnswerChoiceColumns and
 * RoundQuestionColumns.
 */
public class RoundColumns implements BaseColumns {

    public static Uri getCONTENT_URI(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), "round");
    }

    public static final String USER_ID = "user_id";
    public static final String ASSIGNMENT_ID = "assignment_id";
    public static final String MESSAGE = "message";
    public static final String REVIEWED = "reviewed";
    public static final String ROUND_TYPE = "round_type";
    public static final String ROUND_NUMBER = "round_number";
}
