/*
 * Maps one answer between an object and a database row: getValues builds the ContentValues to
 * insert, and createFromCursor reads the cursor's current row back into a new object. is_correct
 * is stored as 1 or 0 and read back as true for any positive value. userSelected is neither
 * written nor read here, so it lives only in memory.
 */
package com.telnelio.data.entity;

import android.content.ContentValues;
import android.database.Cursor;

public class Answer
{
    public Integer userId; 
    public String answerId;
    public String questionId;
    public boolean isCorrect;
    public String text;
    public boolean userSelected;

    public Answer()
    {
    }
    
    public ContentValues getValues()
    {
        ContentValues row = new ContentValues();
        int correct = isCorrect ? 1 : 0;
        
        row.put("user_id", userId);
        row.put("is_correct", correct);
        row.put("answer_id", answerId);
        row.put("question_id", questionId);
        row.put("answer_text", text);
        
        return row;
    }
    
    public static Answer createFromCursor(Cursor cursor)
    {
        Answer entity = null;
        
        // A null cursor gives null; otherwise the cursor must already sit on a row, since no move
        // is made here.
        if (cursor != null)
        {
            entity = new Answer();
            entity.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
            entity.isCorrect = cursor.getInt(cursor.getColumnIndex("is_correct")) > 0;
            entity.answerId = cursor.getString(cursor.getColumnIndex("answer_id"));
            entity.questionId = cursor.getString(cursor.getColumnIndex("question_id"));
            entity.text = cursor.getString(cursor.getColumnIndex("answer_text"));
        }
        return entity;
        
    }
}
