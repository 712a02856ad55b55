/*
 * Reads and writes round-question rows: queries go through RoundQuestionColumns' view URI, writes
 * through its content URI, and all are scoped by the user id from OldPreferences.getUserIdDb. The
 * id-based get builds a RoundQuestion from the first matching row, then attaches its answers from
 * AnswerDBUtil and the choices the user selected from AnswerChoiceDBUtil. The index-based get and
 * getForReview only find a question id and hand it to that get. The update methods change answered
 * state, correctness, confidence or timestamps for every row of the user with a given question id.
 * checkCorrectness and getForReview treat the literal "z_4_CORRECT" as the correct value.
 */
package com.telnelio.data.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telnelio.data.entity.AnswerChoice;
import com.telnelio.data.entity.RoundQuestion;
import com.telnelio.data.resolver.RoundQuestionColumns;
import com.telnelio.utils.Constants;
import com.telnelio.utils.OldPreferences;
import com.telnelio.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

public class RoundQuestionDBUtil {

    /**
     * Loads a question by id for the current user and returns null when no row matches. The
     * selection has no round or assignment, so if the id appears in several rounds the first row
     * returned is used. round only chooses which answer choices are read.
     */
    public static RoundQuestion get(Context context, String questionId, int round) {

        Integer userId = OldPreferences.getUserIdDb(context);

        RoundQuestion roundQuestion = null;

        Cursor cursor = context.getContentResolver().query(RoundQuestionColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)), null,
                "user_id = ? AND question_id = ?",
                new String[]{String.valueOf(userId), questionId}, null);

        if (cursor != null && cursor.moveToFirst()) {

            roundQuestion = RoundQuestion.createRoundQuestionFromCursor(cursor);
            roundQuestion.answers = AnswerDBUtil.getAll(context, questionId);

            List<AnswerChoice> answerChoices = AnswerChoiceDBUtil.getAll(context, round, questionId);

            for (AnswerChoice answerChoice : answerChoices) {
                if (answerChoice.userSelected) {
                    // Only selected choices are appended. This needs userAnswers to be non-null
                    // after createRoundQuestionFromCursor, or add throws.
                    roundQuestion.userAnswers.add(answerChoice);
                }
            }
        }
        if (cursor != null)
            cursor.close();

        return roundQuestion;

    }

    /**
     * Returns the question at position questionIndex within the round, or null when the index is
     * negative or past the end. With sort set, rows are ordered by the correctness text ascending;
     * otherwise they come in provider order. For index 2 over rows q7, q3, q9, the loop steps i
     * through 0, 1, 2, picks q9, and reloads it by id.
     */
    public static RoundQuestion get(Context context, String assignmentId, int round, int questionIndex, boolean sort) {

        String sortOrder = sort ? "correctness ASC" : null;

        Integer userId = OldPreferences.getUserIdDb(context);

        String questionId = null;

        Cursor cursor = context.getContentResolver().query(RoundQuestionColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)), new String[] {
                "question_id"
        }, "user_id = ? AND assignment_id = ? AND round_number = ?", new String[] {
                String.valueOf(userId), assignmentId, String.valueOf(round)
        }, sortOrder);

        if (cursor != null && cursor.moveToFirst()) {
            int i = 0;
            do {
                if (i == questionIndex) {
                    questionId = cursor.getString(0);
                    break;
                }
                i++;
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        // The reload matches on user and question id only, so the assignment filter used above
        // does not apply there.
        return (questionId != null) ? RoundQuestionDBUtil.get(context, questionId, round) : null;
    }

    /**
     * With correctOnly false this is exactly get with sort. Otherwise the index counts only rows
     * whose correctness is "z_4_CORRECT", in provider order with sort ignored. Index 0 is then the
     * first correct question, not the round's first question.
     */
    public static RoundQuestion getForReview(Context context, String assignmentId, int round, int questionIndex, boolean sort, boolean correctOnly) {

        if (!correctOnly) {
            return RoundQuestionDBUtil.get(context, assignmentId, round, questionIndex, sort);
        }

        Integer userId = OldPreferences.getUserIdDb(context);

        String questionId = null;

        Cursor cursor = context.getContentResolver().query(RoundQuestionColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)), new String[] {
                "question_id"
        }, "user_id = ? AND assignment_id = ? AND round_number = ? AND correctness = ?",
                new String[] { String.valueOf(userId), assignmentId, String.valueOf(round), "z_4_CORRECT" }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int i = 0;
            do {
                if (i == questionIndex) {
                    questionId = cursor.getString(0);
                    break;
                }
                i++;
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        return (questionId != null) ? RoundQuestionDBUtil.get(context, questionId, round) : null;
    }

    /**
     * Reads the row matching user, assignment, round and question id and attaches that round's
     * answer choices. If several rows match, each is built and the last one wins. No match returns
     * null. This method does not set answers or userAnswers.
     */
    public static RoundQuestion getRoundQuestion(Context context, String assignmentId, int round, String questionId) {
        Integer userId = OldPreferences.getUserIdDb(context);

        RoundQuestion roundQuestion = null;
        Cursor c = context.getContentResolver().query(RoundQuestionColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)), null,
                "user_id = ? AND assignment_id = ? AND round_number = ? AND question_id = ?",
                new String[] { String.valueOf(userId), assignmentId, String.valueOf(round), questionId }, null);
        if (c != null && c.moveToFirst()) {
            do {
                roundQuestion = RoundQuestion.createRoundQuestionFromCursor(c);
                roundQuestion.answerChoices = AnswerChoiceDBUtil.getAll(context, round, roundQuestion.questionId);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return roundQuestion;
    }

    /**
     * Returns bare rows in provider order, without answers or choices. The result is an empty
     * list, never null, when nothing matches.
     */
    public static List<RoundQuestion> getAll(Context context, String assignmentId, int roundNo) {

        Integer userId = OldPreferences.getUserIdDb(context);

        List<RoundQuestion> roundQuestions = new ArrayList<RoundQuestion>();

        Cursor cursor = context.getContentResolver().query(RoundQuestionColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)), null,
                "user_id = ? AND assignment_id = ? AND round_number = ?",
                new String[]{String.valueOf(userId), assignmentId, String.valueOf(roundNo)}, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                RoundQuestion question = RoundQuestion.createRoundQuestionFromCursor(cursor);
                roundQuestions.add(question);
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();


        return roundQuestions;
    }

    /**
     * Loads every question of a module for the current user in result_index order, each with its
     * answers and its selected choices. Choices are always read with round 0, whatever round the
     * row belongs to. Two lookups run per row while this cursor is still open.
     */
    public static List<RoundQuestion> getAll(Context context, String moduleId) {

        Integer userId = OldPreferences.getUserIdDb(context);

        List<RoundQuestion> roundQuestions = new ArrayList<RoundQuestion>();

        Cursor cursor = context.getContentResolver().query(RoundQuestionColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)) , null,
                "user_id = ? AND module_id = ?", new String[] {
                String.valueOf(userId), moduleId
        }, "result_index");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                RoundQuestion question = RoundQuestion.createRoundQuestionFromCursor(cursor);
                question.answers = AnswerDBUtil.getAll(context, question.questionId);

                List<AnswerChoice> answerChoices = AnswerChoiceDBUtil.getAll(context, 0, question.questionId);
                for (AnswerChoice answerChoice : answerChoices) {
                    if (answerChoice.userSelected) {
                        question.userAnswers.add(answerChoice);
                    }
                }

                roundQuestions.add(question);
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();

        return roundQuestions;
    }

    /**
     * Replaces the question's userId with the stored id before inserting. Answer choices are not
     * written here; RoundDBUtil.insert does that separately.
     */
    public static void insert(Context context, RoundQuestion roundQuestion) {

        roundQuestion.userId = OldPreferences.getUserIdDb(context);

        context.getContentResolver().insert(RoundQuestionColumns.getCONTENT_URI(Constants.getAppAuthority(context)), roundQuestion.getValues());
    }

    /**
     * Writes answered, correctness and confidence to every row of the current user with this
     * question id, across rounds and assignments. isAnswered is stored as given; the progress
     * queries in RoundDBUtil treat 0 as unanswered. A null correctness or confidence is written as
     * null.
     */
    public static void update(Context context , String questionId, int isAnswered, String correctness, String confidence) {

        Integer userId = OldPreferences.getUserIdDb(context);

        ContentValues convalues = new ContentValues();
        convalues.put("answered", isAnswered);
        convalues.put("correctness", correctness);
        convalues.put("confidence", confidence);
        context.getContentResolver().update(RoundQuestionColumns.getCONTENT_URI(Constants.getAppAuthority(context)), convalues,
                "user_id = ? AND question_id=?",
                new String[] { String.valueOf(userId), questionId });
    }

    /**
     * Each timestamp method writes one column to all of the user's rows with this question id. The
     * boxed Long lets a null clear the column, and the value is stored in whatever unit the caller
     * uses.
     */
    public static void updateStartQuestionTimestamp(Context context , String questionId, Long timestamp) {

        Integer userId = OldPreferences.getUserIdDb(context);

        ContentValues convalues = new ContentValues();
        convalues.put("start_question_timestamp", timestamp);
        context.getContentResolver().update(RoundQuestionColumns.getCONTENT_URI(Constants.getAppAuthority(context)), convalues,
                "user_id = ? AND question_id=?",
                new String[] { String.valueOf(userId), questionId });
    }

    /**
     * Same pattern as the start timestamp, for end_question_timestamp.
     */
    public static void updateEndQuestionTimestamp(Context context , String questionId, Long timestamp) {

        Integer userId = OldPreferences.getUserIdDb(context);

        ContentValues convalues = new ContentValues();
        convalues.put("end_question_timestamp", timestamp);
        context.getContentResolver().update(RoundQuestionColumns.getCONTENT_URI(Constants.getAppAuthority(context)), convalues,
                "user_id = ? AND question_id=?",
                new String[] { String.valueOf(userId), questionId });
    }

    /**
     * Same pattern, for the review start column.
     */
    public static void updateStartQuestionReviewTimestamp(Context context , String questionId, Long timestamp) {

        Integer userId = OldPreferences.getUserIdDb(context);

        ContentValues convalues = new ContentValues();
        convalues.put("start_question_review_timestamp", timestamp);
        context.getContentResolver().update(RoundQuestionColumns.getCONTENT_URI(Constants.getAppAuthority(context)), convalues,
                "user_id = ? AND question_id=?",
                new String[] { String.valueOf(userId), questionId });
    }

    /**
     * Same pattern, for the review end column.
     */
    public static void updateEndQuestionReviewTimestamp(Context context , String questionId, Long timestamp) {

        Integer userId = OldPreferences.getUserIdDb(context);

        ContentValues convalues = new ContentValues();
        convalues.put("end_question_review_timestamp", timestamp);
        context.getContentResolver().update(RoundQuestionColumns.getCONTENT_URI(Constants.getAppAuthority(context)), convalues,
                "user_id = ? AND question_id=?",
                new String[] { String.valueOf(userId), questionId });
    }

    /**
     * Returns true when at least one row for this user, assignment and question has correctness
     * "z_4_CORRECT". Round is not in the selection, so a correct result in any round of the
     * assignment counts.
     */
    public static boolean checkCorrectness(Context context, String assignmentId, String questionId) {
        boolean res = false;

        Integer userId = OldPreferences.getUserIdDb(context);

        Cursor c = context.getContentResolver().query(RoundQuestionColumns.getViewCONTENT_URI(Constants.getAppAuthority(context)), null,
                "user_id = ? AND assignment_id = ? AND question_id = ?  AND correctness = ?",
                new String[] { String.valueOf(userId), assignmentId, questionId, "z_4_CORRECT" }, null);
        if (c != null && c.moveToFirst()) {
            res = true;
        }
        if (c != null)
            c.close();
        return res;
    }

}
