/*
 * Loads questions for the current user together with their answers, and stores a question's result
 * sequence and index. get and getAll build each Question from its row, then fill its answers
 * through AnswerDBUtil. getAll also adds the user-selected choices from AnswerChoiceDBUtil.
 */
package com.telnelio.data.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telnelio.data.entity.AnswerChoice;
import com.telnelio.data.entity.Question;
import com.telnelio.data.resolver.QuestionColumns;
import com.telnelio.utils.Constants;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

public class QuestionDBUtil {


	/**
	 * Returns null when no row matches for the current user. Otherwise returns the first row with
	 * its answers attached.
	 */
	public static Question get(Context context, String questionId) {
		Integer userId = OldPreferences.getUserIdDb(context);
		Cursor c = context.getContentResolver().query(
				QuestionColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				null,
				"user_id = ? AND question_id = ?",
				new String[] { String.valueOf(userId), questionId }, null);
		Question q = null;
		if (c != null && c.moveToFirst()) {
			q = Question.createFromCursor(c);
			q.answers = AnswerDBUtil.getAll(context, q.questionId);
		}
		if (c != null) {
			c.close();
		}
		return q;
	}

	public static List<Question> getAll(Context context, String moduleId) {
		Integer userId = OldPreferences.getUserIdDb(context);
		ArrayList<Question> questions = new ArrayList<Question>();
		Cursor c = context.getContentResolver().query(
				QuestionColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)),
				null,
				"user_id = ? AND module_id = ?",
				new String[] { String.valueOf(userId), moduleId },
				"result_index");
		// Rows come ordered by result_index, the same column that updateQuestionResultSequence
		// writes.
		if (c != null && c.moveToFirst()) {
			do {
				Question q = Question.createFromCursor(c);
				q.answers = AnswerDBUtil.getAll(context, q.questionId);
				List<AnswerChoice> choices = AnswerChoiceDBUtil.getAll(context,0,q.questionId);
				// Only choices marked userSelected are added to the question's userAnswers.
				for(AnswerChoice a:choices){
					if(a.userSelected)
						q.userAnswers.add(a);
				}
				// In a do-while, continue jumps to the moveToNext check. A question without a
				// result sequence is therefore dropped and the loop goes on, even though its
				// answers and choices were already read.
				if(q.rawResultSequence == null) {
					continue;
				}
				questions.add(q);
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return questions;
	}
	
	/**
	 * Stores the result sequence and its index for a question of the current
	 * user.
	 */
	public static void  updateQuestionResultSequence(Context context, String questionId,String reviewResultSequence, int reviewResultSequenceIndex){
		Integer userId = OldPreferences.getUserIdDb(context);
		ContentValues values = new ContentValues();
		values.put("result_sequence", reviewResultSequence);
		values.put("result_index", reviewResultSequenceIndex);
		context.getContentResolver().update(
				QuestionColumns.getCONTENT_URI(Constants
						.getAppAuthority(context)), values,
						"user_id = ? AND question_id = ?",
								new String[] { String.valueOf(userId), questionId});
	}

}
