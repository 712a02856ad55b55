package com.telnelio.data.resolver;

import android.net.Uri;
import android.provider.BaseColumns;

public class AssessmentColumns implements BaseColumns {

    public static Uri getCONTENT_URI(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), "assessment");
    }

    public static final String USER_ID = "user_id";
    public static final String ASSIGNMENT_ID = "assignment_id";
    public static final String SCORE = "score";

}
