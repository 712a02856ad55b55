/*
 * Reads and writes quiz rounds through the app's content provider, with every URI built from
 * Constants.getAppAuthority. Rounds live in the round table, their questions in a round-question
 * table (read through its view URI) and each question's answer choices in an answer-choice table.
 * insert writes all three levels parent first, while both delete methods remove answer choices,
 * then round questions, then rounds. Apart from deleteAll, every method scopes its rows by the
 * user id from OldPreferences.getUserIdDb, so results depend on the id stored there at call time.
 * Progress helpers work out the current question from the "answered" column.
 */
package com.telnelio.data.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.telnelio.data.entity.AnswerChoice;
import com.telnelio.data.entity.Round;
import com.telnelio.data.entity.RoundQuestion;
import com.telnelio.data.resolver.AnswerChoiceColumns;
import com.telnelio.data.resolver.RoundColumns;
import com.telnelio.data.resolver.RoundQuestionColumns;
import com.telnelio.utils.Constants;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

public class  RoundDBUtil {

	/**
	 * Tag for the Log calls in getRoundQuestionIds and getCurrentQuestionIndex.
	 */
	private static String LOG_TAG = RoundDBUtil.class.getSimpleName();


	/**
	 * Passes no selection, so it clears these tables for every user.
	 */
	public static void deleteAll(Context context) {
		context.getContentResolver().delete(AnswerChoiceColumns.getCONTENT_URI(Constants.getAppAuthority(context)), null, null);
		context.getContentResolver().delete(RoundQuestionColumns.getCONTENT_URI(Constants.getAppAuthority(context)), null, null);
		context.getContentResolver().delete(RoundColumns.getCONTENT_URI(Constants.getAppAuthority(context)), null, null);
	}

	/**
	 * The selection has user id and round number but no assignment, so this round number is
	 * removed under every assignment of the current user.
	 */
	public static void deleteRound(Context context, int roundno){

		Integer userId = OldPreferences.getUserIdDb(context);

		context.getContentResolver().delete(AnswerChoiceColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
				"user_id = ? AND round_number = ?",
				new String[]{String.valueOf(userId), String.valueOf(roundno)});

		context.getContentResolver().delete(RoundQuestionColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
				"user_id = ? AND round_number = ?",
				new String[]{String.valueOf(userId),String.valueOf(roundno)});

		context.getContentResolver().delete(RoundColumns.getCONTENT_URI(Constants.getAppAuthority(context)),
				"user_id = ? AND round_number = ?",
				new String[]{String.valueOf(userId),String.valueOf(roundno)});
	}

	/**
	 * A null round or null context returns without writing anything. Null question or choice lists
	 * are skipped.
	 */
	public static void insert(Context context, Round round) {
		if (round == null || context == null) {
			return;
		}

		// Any userId already on the round is replaced by the stored id.
		round.userId = OldPreferences.getUserIdDb(context);

		context.getContentResolver().insert(RoundColumns.getCONTENT_URI(Constants.getAppAuthority(context)), round.getValues());

		if (round.quizQuestions != null) {
			for (RoundQuestion roundQuestion : round.quizQuestions) {
				// Each question row is written before its own choices. RoundQuestionDBUtil.insert
				// sets the question's userId in the same way.
				RoundQuestionDBUtil.insert(context, roundQuestion);
				if (roundQuestion.answerChoices != null) {
					for (AnswerChoice answerChoice : roundQuestion.answerChoices) {
						AnswerChoiceDBUtil.insert(context, answerChoice);
					}
				}
			}
		}
	}

	/**
	 * Returns the round's question ids in _id order. It returns null, not an empty array, when
	 * there is no cursor or no rows, or when reading throws; the exception is logged and not
	 * rethrown.
	 */
	public static String[] getRoundQuestionIds(Context context, String assignmentId, int roundNumber) {

		Integer userId = OldPreferences.getUserIdDb(context);

		Cursor c = context.getContentResolver().query(RoundQuestionColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)), new String[] { "question_id" },
				"user_id = ? AND assignment_id = ? AND round_number = ?",
				new String[] { String.valueOf(userId), assignmentId, String.valueOf(roundNumber) }, "_id");
		try {
			if (c != null && c.moveToFirst()) {
				// The array is sized from getCount, so for 3 rows it holds the ids at positions 0
				// to 2 in row order.
				String[] roundQuestionIds = new String[c.getCount()];
				int i = 0;
				do {
					int idx = c.getColumnIndex("question_id");
					roundQuestionIds[i] = c.getString(idx);
					i++;
				} while (c.moveToNext());

				return roundQuestionIds;
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG, Log.getStackTraceString(ex));
		} finally {
			// Runs on every path, including the early return of the array.
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Returns the position in questionIds of the first question whose answered value is 0, with
	 * one query per id. If all are answered, or the array is empty, the loop runs out and
	 * questionIds.length is returned. For ids a, b, c with a answered and b not, the result is 1.
	 * An id with no row, or a read that throws, is passed over as if answered. questionIds must
	 * not be null.
	 */
	public static int getCurrentQuestionIndex(Context context, String assignmentId, int roundNumber, String[] questionIds) {

		Integer userId = OldPreferences.getUserIdDb(context);

		// i lives outside the loop so its value after break or exhaustion is the result.
		int i = 0;
		for (i = 0; i < questionIds.length; i++) {
			Cursor c = context.getContentResolver().query(RoundQuestionColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)), new String[] { "answered" },
					"user_id = ? AND assignment_id = ? AND round_number = ? AND question_id = ?",
							new String[] { String.valueOf(userId), assignmentId, String.valueOf(roundNumber), questionIds[i] }, null);
			try {
				if (c != null && c.moveToFirst()) {
					int answered = c.getInt(0);
					if (answered == 0) {
						break;
					}
				}
			} catch (Exception ex) {
				Log.d(LOG_TAG, ex.getMessage());
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return i;
	}

	/**
	 * Returns the question_id of the first unanswered row in the round, or null when none is left.
	 * No sort order is given, so which unanswered row comes first is up to the provider.
	 */
	public static String getCurrentQuestionId(Context context, String assignmentId, int roundNumber) {

		Integer userId = OldPreferences.getUserIdDb(context);

		String questionId = null;

		Cursor c = context.getContentResolver().query(RoundQuestionColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)), new String[]{"question_id", "answered"},
				"user_id = ? AND assignment_id = ? AND round_number = ? AND answered = ?",
				new String[]{ String.valueOf(userId), assignmentId, String.valueOf(roundNumber), "0"  }, null);

		if( c != null && c.moveToFirst()) {
			questionId = c.getString(0);
		}
		if (c != null)
			c.close();
		return questionId;
	}

	/**
	 * Loads every question row of the round. For each question it scans the answer choices and
	 * stores the ids of the first two with userSelected set into firstAnswerId and secondAnswerId,
	 * ignoring any later ones. With only one selection, secondAnswerId is left as the cursor built
	 * it.
	 */
	public static List<RoundQuestion> getRoundQuestions(Context context, String assignmentId, int round) {

		Integer userId = OldPreferences.getUserIdDb(context);

		List<RoundQuestion> roundQuestions  = new ArrayList<>();

		Cursor c = context.getContentResolver().query(RoundQuestionColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)) , null,
				"user_id = ? AND assignment_id = ? AND round_number = ?",
				new String[]{ String.valueOf(userId), assignmentId, String.valueOf(round)}, null);

		if (c != null && c.moveToFirst()){
			do {
				roundQuestions.add(RoundQuestion.createRoundQuestionFromCursor(c));
			} while (c.moveToNext());

		}
		// The rows are already copied into roundQuestions, so the cursor is closed before the
		// answer-choice lookups start.
		if( c != null)
			c.close();


		for (RoundQuestion roundQuestion : roundQuestions) {
			boolean firstAnswer = true;
			// Choices are fetched by round number and question id only. The assignment is not
			// passed.
			List<AnswerChoice> answerChoices = AnswerChoiceDBUtil.getAll(context, round, roundQuestion.questionId);
			for (AnswerChoice answerChoice : answerChoices) {
				if (answerChoice.userSelected) {
					if (firstAnswer) {
						roundQuestion.firstAnswerId = answerChoice.answerId;
						firstAnswer = false;
					} else {
						roundQuestion.secondAnswerId = answerChoice.answerId;
						break;
					}
				}
			}
		}
		return roundQuestions;
	}

	/**
	 * Null assignmentId or context returns null, while a round with no row returns an empty
	 * string. Callers can therefore get two different empty results.
	 */
	public static String getAssignmentIntroduction(Context context, String assignmentId, int roundNumber) {
		String assignmentIntroduction = "";
		if (assignmentId == null || context == null)
			return null;


		Integer userId = OldPreferences.getUserIdDb(context);

		Cursor c = context.getContentResolver().query(RoundColumns.getCONTENT_URI(Constants.getAppAuthority(context)), null,
				"user_id = ? AND assignment_id = ? AND round_number = ?",
				new String[] { String.valueOf(userId), assignmentId, String.valueOf(roundNumber) }, null);

		if (c != null && c.moveToFirst()) {
			// Only the first matching row's message column is read.
			assignmentIntroduction = c.getString(c.getColumnIndex("message"));
		}

		if (c != null)
			c.close();

		return assignmentIntroduction;
	}

	/**
	 * Sets round_type to the literal "type_put" on the one round that matches user, assignment and
	 * round number.
	 */
	public static void putRound(Context context, String assignmentId, int round) {

		Integer userId = OldPreferences.getUserIdDb(context);

		ContentValues cvalues = new ContentValues();
		cvalues.put("round_type", "type_put");
		context.getContentResolver().update(RoundColumns.getCONTENT_URI(Constants.getAppAuthority(context)), cvalues,
				"user_id = ? AND assignment_id = ? AND round_number = ?", new String[] { String.valueOf(userId), assignmentId, String.valueOf(round) });
	}

	/**
	 * Returns the first matching row built by Round.createFromCursor, or null when none matches.
	 */
	public static Round getRound(Context context, String assignmentId, int round) {

		Integer userId = OldPreferences.getUserIdDb(context);

		Round rnd = null;
		Cursor c = context.getContentResolver().query(RoundColumns.getCONTENT_URI(Constants.getAppAuthority(context)), null,
				"user_id = ? AND assignment_id = ? AND round_number = ?",
				new String[] { String.valueOf(userId), assignmentId, String.valueOf(round) }, null);
		if (c != null && c.moveToFirst())
			rnd = Round.createFromCursor(c);

		if (c != null)
			c.close();

		return rnd;
	}

	public static Round getCurrentRound(Context context, String assignmentId) {

		Integer userId = OldPreferences.getUserIdDb(context);

		Round rnd = null;
		// The sort string orders by round_number descending and carries the LIMIT with it. Even
		// without the limit, moveToFirst lands on the highest round. With rounds 1, 2 and 3
		// stored, round 3 is returned; with none, null.
		Cursor c = context.getContentResolver().query(RoundColumns.getCONTENT_URI(Constants.getAppAuthority(context)), null,
				"user_id= ? AND assignment_id = ?", new String[] { String.valueOf(userId), assignmentId },
				"round_number DESC  LIMIT 1");
		if (c != null && c.moveToFirst())
			rnd = Round.createFromCursor(c);
		if (c != null)
			c.close();
		return rnd;
	}



	/**
	 * Counts the round's question rows and does not count rounds. It returns -1 rather than 0 when
	 * there is no cursor or no rows, so 10 questions give 10 and none give -1.
	 */
	public static int getRoundCount(Context context, String assignmentId, int roundNumber) {
		int nRound = -1;

		Integer userId = OldPreferences.getUserIdDb(context);

		Cursor c = context.getContentResolver().query(RoundQuestionColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)), new String[] { "question_id" },
				"user_id = ? AND assignment_id = ? AND round_number = ?",
				new String[] { String.valueOf(userId), assignmentId, String.valueOf(roundNumber) }, null);
		if (c != null && c.moveToFirst()) {
			nRound = c.getCount();
		}
		if (c != null)
			c.close();
		return nRound;
	}

	/**
	 * Overwrites the row with round.getValues(). The row is matched by the stored user id together
	 * with the round's own assignmentId and roundNumber, not by round.userId.
	 */
	public static void update(Context context, Round round) {

		Integer userId = OldPreferences.getUserIdDb(context);

		context.getContentResolver().update(RoundColumns.getCONTENT_URI(Constants.getAppAuthority(context)), round.getValues(),
				"user_id = ? AND assignment_id = ? AND round_number = ?", new String[] { String.valueOf(userId), round.assignmentId, String.valueOf(round.roundNumber) });
	}



}
