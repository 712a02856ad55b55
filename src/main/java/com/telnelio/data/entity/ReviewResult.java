/*
 * Maps a review result for one user and assignment to and from a database row.
 */
package com.telnelio.data.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public class ReviewResult {

    public Integer userId;
    /**
     * Persisted under the column review_result_id, not under a name matching the field.
     */
    public String reviewResultQuestionId;
    public String assignmentId;
    
    /**
     * Not written by getValues or filled by createFromCursor, so loaded objects carry a null list
     * until the caller sets it.
     */
    public List<ResultSequence> resultSequences;

    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("review_result_id", reviewResultQuestionId);
        values.put("assignment_id", assignmentId);
        return values;
    }
    
    public static ReviewResult createFromCursor(Cursor c) {
        ReviewResult reviewResult = null;
        if (c != null) {
            reviewResult = new ReviewResult();
            reviewResult.userId = c.getInt(c.getColumnIndex("user_id"));
            reviewResult.reviewResultQuestionId = c.getString(c.getColumnIndex("review_result_id"));
            reviewResult.assignmentId = c.getString(c.getColumnIndex("assignment_id"));
            
        }
        return reviewResult;
    }
}
