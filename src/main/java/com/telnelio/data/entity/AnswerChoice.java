/*
 * Extends an answer with a round number and the user's own pick, using a different column set from
 * Answer. An object comes either from a full cursor row or from a copied Answer plus round_number
 * taken from the cursor. getValues writes user_selected but neither answer text nor correctness,
 * while createChoiceFromCursor still expects those columns to be present.
 */
package com.telnelio.data.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.telnelio.data.resolver.AnswerChoiceColumns;

public class AnswerChoice extends Answer
{
    public int roundNumber;
    
    public AnswerChoice()
    {
    }
    
    /**
     * Copies every Answer field; a null answer leaves ids null and flags false, and roundNumber is
     * 0 in both cases.
     */
    public AnswerChoice(Answer answer)
    {
        if (answer != null)
        {
            this.userId = answer.userId; 
            this.questionId = answer.questionId;
            this.answerId = answer.answerId;
            this.text = answer.text;
            this.isCorrect = answer.isCorrect;
            this.userSelected = answer.userSelected;
        }

    }
    
    @Override
    public ContentValues getValues()
    {
        ContentValues row = new ContentValues();
        int correct = isCorrect ? 1 : 0;
        // This local shadows the field of the same name; the field keeps its boolean, and only the
        // row gets 1 or 0.
        int userSelected = this.userSelected ? 1 : 0;
        
        row.put("user_id", userId);
        row.put("round_number", roundNumber);
        row.put("question_id", questionId);
        row.put(AnswerChoiceColumns.ANSWER_ID, answerId);
        row.put(AnswerChoiceColumns.USER_SELECTED, userSelected);
        
        return row;
    }
    
    /**
     * Static methods are hidden, not overridden: Answer.createFromCursor still builds a plain
     * Answer, while this one returns an AnswerChoice typed as Answer.
     */
    public static Answer createFromCursor(Cursor cursor)
    {
        return createChoiceFromCursor(cursor);
    }
    
    public static AnswerChoice createChoiceFromCursor(Cursor cursor)
    {
        AnswerChoice entity = null;
        
        if (cursor != null)
        {
            entity = new AnswerChoice();
            entity.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
            entity.roundNumber = cursor.getInt(cursor.getColumnIndex("round_number"));
            entity.questionId = cursor.getString(cursor.getColumnIndex("question_id"));
            entity.answerId = cursor.getString(cursor.getColumnIndex(AnswerChoiceColumns.ANSWER_ID));
            entity.text = cursor.getString(cursor.getColumnIndex("answer_text"));
            entity.isCorrect = cursor.getInt(cursor.getColumnIndex("is_correct")) > 0;
            entity.userSelected = cursor.getInt(cursor.getColumnIndex(AnswerChoiceColumns.USER_SELECTED)) > 0;
        }
        
        return entity;
    }
    
    /**
     * Returns null unless both arguments are non-null; answer fields come from the given answer
     * and only round_number from the cursor's current row.
     */
    public static AnswerChoice createFromCursor(Answer answer, Cursor cursor)
    {
        AnswerChoice entity = null;
        
        if ((answer != null) && (cursor != null))
        {
            entity = new AnswerChoice(answer);
            entity.roundNumber = cursor.getInt(cursor.getColumnIndex("round_number"));
       }
        return entity;
            
    }
}
