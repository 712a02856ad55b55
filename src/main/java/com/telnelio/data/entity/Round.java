/*
 * Describes one numbered round of an assignment, with its quiz and review question lists, and
 * implements Serializable. Only the scalar fields go to the database; errorCode and both question
 * lists are left out of getValues and createFromCursor.
 */
package com.telnelio.data.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.List;

public class Round implements Serializable {

    /**
     * Fixed so that serialized Rounds stay readable across builds while the class's fields keep a
     * compatible shape.
     */
    private static final long serialVersionUID = -8838014644008315513L;

    public static final String TYPE_PUT = "type_put";

    public String errorCode;

    public String message;
    public int roundNumber;

    public String roundType;
    public List<RoundQuestion> quizQuestions;
    public List<RoundQuestion> reviewQuestions;

        
    public String assignmentId;
    public Integer userId;
    public Boolean reviewed = false;

    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("message", message);
        values.put("round_number", roundNumber);
        values.put("round_type", roundType);
        values.put("assignment_id", assignmentId);
        values.put("reviewed", reviewed);
        return values;
    }
    
    public static Round createFromCursor(Cursor c) {
        Round round = null;
        if (c != null) {
            round = new Round();
            round.userId = c.getInt(c.getColumnIndex("user_id"));
            round.message = c.getString(c.getColumnIndex("message"));
            round.roundNumber = c.getInt(c.getColumnIndex("round_number"));
            round.roundType = c.getString(c.getColumnIndex("round_type"));
            round.assignmentId = c.getString(c.getColumnIndex("assignment_id"));
            // reviewed is written as a Boolean and read back with any positive integer meaning
            // true.
            round.reviewed = (c.getInt(c.getColumnIndex("reviewed"))) > 0;
        } 
        return round;
    }
}
