package com.telnelio.data.util;

import android.content.Context;
import android.database.Cursor;

import com.telnelio.R;
import com.telnelio.data.entity.Answer;
import com.telnelio.data.resolver.AnswerColumns;
import com.telnelio.utils.Constants;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

public class AnswerDBUtil {

    /**
     * Returns null when no row matches. If several rows match, the first one the provider returns
     * is used.
     */
    public static Answer get(Context context, String answerId) {
        Integer userId = OldPreferences.getUserIdDb(context);
        Cursor cursor = context.getContentResolver().query(
                AnswerColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                null,
                "user_id = ? AND answer_id = ?",
                new String[] { String.valueOf(userId), answerId }, null);
        Answer answer = null;
        if (cursor != null && cursor.moveToFirst()) {
            answer = Answer.createFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return answer;

    }

    public static List<Answer> getAll(Context context, String questionId) {
        Integer userId = OldPreferences.getUserIdDb(context);
        List<Answer> answerList = new ArrayList<Answer>();

        Cursor answerCursor = context.getContentResolver().query(
                AnswerColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
                null,
                "user_id = ? AND question_id = ?",
                new String[] { String.valueOf(userId), questionId }, "_id");

        Answer iDontKnow = null;

        if (answerCursor != null && answerCursor.moveToFirst()) {
            answerList = new ArrayList<Answer>();
            do {
                // An answer whose answerId ends with "i dont know" is kept aside and added after
                // the loop. Its text is replaced with the localized resource string.
                Answer answer = Answer.createFromCursor(answerCursor);
                // keep the "I don't know" answer at the end of the list
                if (answer.answerId.endsWith("i dont know")){
                    answer.text = context.getResources().getString(R.string.answer_i_dont_know_txt);
                    iDontKnow = answer;
                } else {
                    answerList.add(answer);
                }

            } while (answerCursor.moveToNext());

            if (iDontKnow != null) {
                answerList.add(iDontKnow);
            }

        }

        if(answerCursor != null){
            answerCursor.close();
        }
        return answerList;
    }

}
