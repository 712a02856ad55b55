/*
 * Reads, adds and updates answer choices through the app's content provider, with the user id
 * taken from OldPreferences. getAll reads from the view URI for one round and question. insert and
 * update write through the table URI. insert stamps the user id onto the entity before its values
 * are taken, and update matches on that id.
 */
package com.telnelio.data.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telnelio.R;
import com.telnelio.data.entity.AnswerChoice;
import com.telnelio.data.resolver.AnswerChoiceColumns;
import com.telnelio.utils.Constants;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

public class AnswerChoiceDBUtil {

    /**
     * Rows come back ordered by _id. An answer whose id ends in "i dont know" gets the localized
     * text and is held aside, then appended after the loop so it sits last. If several match, each
     * overwrites the previous one, so only the last of them is added. A null or empty cursor
     * yields an empty list.
     */
    public static List<AnswerChoice> getAll(Context context, int round,String questionId) {
        Integer userId = OldPreferences.getUserIdDb(context);
        List<AnswerChoice> answerList = new ArrayList<AnswerChoice>();
        Cursor cursor = context.getContentResolver().query(
                AnswerChoiceColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)),
                null,
                "user_id = ? AND round_number = ? AND question_id = ?",
                new String[] { String.valueOf(userId), String.valueOf(round),questionId }, "_id");
        AnswerChoice iDontKnow = null;
        if (cursor != null && cursor.moveToFirst()) {
        do {
            AnswerChoice answerChoice = AnswerChoice.createChoiceFromCursor(cursor);

            // keep the "I don't know" answer at the end of the list
            if (answerChoice.answerId.endsWith("i dont know")){
                answerChoice.text = context.getResources().getString(R.string.answer_i_dont_know_txt);
                iDontKnow = answerChoice;
            } else {
                answerList.add(answerChoice);
            }
        } while (cursor.moveToNext());
            if (iDontKnow != null) {
                answerList.add(iDontKnow);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return answerList;
    }

    public static void insert(Context context, AnswerChoice answer) {
        Integer userId = OldPreferences.getUserIdDb(context);
        answer.userId = userId;
        context.getContentResolver()
                .insert(AnswerChoiceColumns.getCONTENT_URI(Constants.getAppAuthority(context)), answer.getValues());
    }

    /**
     * Sets user_selected on the rows matching the current user, answer id and round. The question
     * id is not part of the match, so any row with that answer id in the round is changed,
     * whatever its question.
     */
    public static void update(Context context, int roundNo, String answerId, int isuserSelectedInt) {
        Integer userId = OldPreferences.getUserIdDb(context);
        ContentValues cv = new ContentValues();
        cv.put(AnswerChoiceColumns.USER_SELECTED, isuserSelectedInt);
        context.getContentResolver().update(
                AnswerChoiceColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                cv,
                "user_id = ? AND " + AnswerChoiceColumns.ANSWER_ID + " = ? AND round_number = ?",
                new String[] { String.valueOf(userId), answerId, String.valueOf(roundNo) });
    }

}
