/*
 * Column names for per-round question rows, and URIs for both the round_question table and
 * round_question_view under a caller-given authority. Rows tie a user, assignment, module and
 * question to a round number. They carry confidence, result, correctness and answered columns,
 * plus start and end timestamps for answering and for review.
 */
package com.telnelio.data.resolver;

import android.net.Uri;
import android.provider.BaseColumns;

public class RoundQuestionColumns implements BaseColumns {

    public static Uri getCONTENT_URI(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), "round_question");
    }

    public static Uri getViewCONTENT_URI(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority),
                "round_question_view");
    }

    public static final String USER_ID = "user_id";
    public static final String QUESTION_ID = "question_id";
    public static final String ASSIGNMENT_ID = "assignment_id";
    public static final String CONFIDENCE = "confidence";
    public static final String RESULT = "result";
    public static final String RESULT_SEQUENCE = "result_sequence";
    public static final String ANSWERED = "answered";
    public static final String CORRECTNESS = "correctness";
    public static final String ROUND_NUMBER = "round_number";
    /**
     * Stored as result_index, matching QuestionColumns.RESULT_REVIEW_INDEX.
     */
    public static final String RESULT_REVIEW_INDEX = "result_index";
    public static final String MODULE_ID = "module_id";
    public static final String START_QUESTION_REVIEW_TIMESTAMP = "start_question_review_timestamp";
    public static final String END_QUESTION_REVIEW_TIMESTAMP = "end_question_review_timestamp";
    public static final String START_QUESTION_TIMESTAMP = "start_question_timestamp";
    public static final String END_QUESTION_TIMESTAMP = "end_question_timestamp";
}
