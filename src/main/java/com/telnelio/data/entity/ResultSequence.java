/*
 * Stores the result sequence recorded for one user, question and assignment, and maps it to and
 * from a row with the same four column names in getValues and createFromCursor.
 */
package com.telnelio.data.entity;

import android.content.ContentValues;
import android.database.Cursor;

public class ResultSequence {
    
    public Integer userId;
    public String questionId;
    public String resultSequence;
    public String assignmentId;

    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("question_id", questionId);
        values.put("result_sequence", resultSequence);
        values.put("assignment_id", assignmentId);
        return values;
    }

    public static ResultSequence createFromCursor(Cursor c) {
        ResultSequence resultSequence = null;
        // A null cursor gives null; otherwise the cursor must sit on a row holding all four
        // columns.
        if (c != null) {
            resultSequence = new ResultSequence();
            resultSequence.userId = c.getInt(c.getColumnIndex("user_id"));
            resultSequence.questionId = c.getString(c.getColumnIndex("question_id"));
            resultSequence.resultSequence = c.getString(c.getColumnIndex("result_sequence"));
            resultSequence.assignmentId = c.getString(c.getColumnIndex("assignment_id"));
        }
        return resultSequence;
    }

}
