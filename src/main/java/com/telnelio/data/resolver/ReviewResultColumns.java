package com.telnelio.data.resolver;

import android.net.Uri;
import android.provider.BaseColumns;

public class ReviewResultColumns implements BaseColumns {

    public static Uri getCONTENT_URI(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), "reviewresult");
    }

    public static final String USER_ID = "user_id";
    public static final String REVIEW_RESULT_ID = "review_result_id";
    public static final String ASSIGNMENT_ID = "assignment_id";
}
