/*
 * Column names linking a user, assignment and question to a result sequence, with a builder whose
 * path segment is resultresponse rather than a name matching the class.
 */
package com.telnelio.data.resolver;

import android.net.Uri;
import android.provider.BaseColumns;

public class ResultSequenceColumns implements BaseColumns {

    public static Uri getCONTENT_URI(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), "resultresponse");
    }
    public static final String USER_ID = "user_id";
    public static final String ASSIGNMENT_ID = "assignment_id";
    public static final String RESULT_SEQUENCE = "result_sequence";
    public static final String QUESTION_ID = "question_id";
}
