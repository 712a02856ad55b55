/*
 * Extends a question with one user's attempt at it within a round: whether it was answered, the
 * stated confidence, the graded correctness and result, and start and end times for answering and
 * reviewing. Its getValues writes only these round columns plus the ids, not the question text
 * columns that Question.getValues writes, while the loader reads both sets, so the cursor it gets
 * must carry every column it names. The timing helpers derive durations and formatted times from
 * the stored timestamps.
 */
package com.telnelio.data.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.telnelio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RoundQuestion extends Question {

    public static final String CONFIDENCE_SURE = "SURE";
    public static final String CONFIDENCE_PART_SURE = "PART_SURE";
    public static final String CONFIDENCE_NOT_SURE = "NOT_SURE";

    /**
     * The a_1, b_3, c_2 and z_4 prefixes make a plain string sort order these values as INCORRECT,
     * ONE_ANSWER_CORRECT, DONT_KNOW, CORRECT.
     */
    public static final String CORRECTNESS_CORRECT = "z_4_CORRECT";
    public static final String CORRECTNESS_ONE_ANSWER_CORRECT = "b_3_ONE_ANSWER_CORRECT";
    public static final String CORRECTNESS_DONT_KNOW = "c_2_DONT_KNOW";
    public static final String CORRECTNESS_INCORRECT = "a_1_INCORRECT";


    public int roundNumber;
    public List<AnswerChoice> answerChoices = new ArrayList<AnswerChoice>();

    public String assignmentId;
    public boolean answered;

    public String confidence;
    public String correctness;
    public String result;

    // hides Question.explanation
    public String explanation;

    public Long start_question_timestamp;
    public Long end_question_timestamp;
    public Long start_question_review_timestamp;
    public Long end_question_review_timestamp;
    
    public String firstAnswerId;
    public String secondAnswerId;

    @Override
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("assignment_id", assignmentId);
        values.put("round_number", roundNumber);
        values.put("question_id", questionId);
        // Stored as 1 or 0; the loader maps any positive value back to true.
        values.put("answered", answered ? 1 : 0);
        values.put("confidence", confidence);
        values.put("correctness", correctness);
        values.put("start_question_timestamp", start_question_timestamp);
        values.put("end_question_timestamp", end_question_timestamp);
        values.put("start_question_review_timestamp", start_question_review_timestamp);
        values.put("end_question_review_timestamp", end_question_review_timestamp);
        values.put("result", result);
        return values;
    }

    /**
     * A static method hides rather than overrides Question.createFromCursor, so only a call
     * through RoundQuestion reaches it; the result is a RoundQuestion typed as Question.
     */
    public static Question createFromCursor(Cursor c) {
        return createRoundQuestionFromCursor(c);
    }

    public static RoundQuestion createRoundQuestionFromCursor(Cursor c) {
        RoundQuestion roundQuestion = null;
        if (c != null) {
            roundQuestion = new RoundQuestion();
            roundQuestion.userId = c.getInt(c.getColumnIndex("user_id"));
            roundQuestion.moduleId = c.getString(c.getColumnIndex("module_id"));
            roundQuestion.assignmentId = c.getString(c.getColumnIndex("assignment_id"));
            roundQuestion.roundNumber = c.getInt(c.getColumnIndex("round_number"));
            roundQuestion.questionId = c.getString(c.getColumnIndex("question_id"));
            roundQuestion.answered = c.getInt(c.getColumnIndex("answered")) > 0;
            roundQuestion.confidence = c.getString(c.getColumnIndex("confidence"));
            roundQuestion.correctness = c.getString(c.getColumnIndex("correctness"));
            roundQuestion.start_question_timestamp = c.getLong(c.getColumnIndex("start_question_timestamp"));
            roundQuestion.end_question_timestamp = c.getLong(c.getColumnIndex("end_question_timestamp"));
            roundQuestion.start_question_review_timestamp = c.getLong(c.getColumnIndex("start_question_review_timestamp"));
            roundQuestion.end_question_review_timestamp = c.getLong(c.getColumnIndex("end_question_review_timestamp"));
            roundQuestion.result = c.getString(c.getColumnIndex("result"));
            roundQuestion.sharedIntroduction = c.getString(c.getColumnIndex("shared_introduction"));
            roundQuestion.introduction = c.getString(c.getColumnIndex("introduction"));
            roundQuestion.moreInfo = c.getString(c.getColumnIndex("more_info"));
            roundQuestion.question = c.getString(c.getColumnIndex("question_text"));
            // This fills RoundQuestion's own explanation field, which hides the inherited one, so
            // code holding the object as a Question reads the inherited field instead.
            roundQuestion.explanation = c.getString(c.getColumnIndex("explanation"));
            roundQuestion.rawResultSequence = c.getString(c.getColumnIndex("result_sequence"));
            roundQuestion.reviewIndex = c.getInt(c.getColumnIndex("result_index"));
        }
        return roundQuestion;
    }

    public long getQuestionSeconds() {
        // Treats the timestamps as milliseconds and truncates by integer division: start 1000 and
        // end 4500 give 3 seconds. Both Longs are unboxed, so both must be set.
        return (end_question_timestamp - start_question_timestamp) / 1000;
    }

    public long getReviewQuestionSeconds() {
        // Same millisecond-to-whole-second calculation as getQuestionSeconds, applied to the
        // review start and end times.
        return (end_question_review_timestamp - start_question_review_timestamp) / 1000;
    }
    
    public String getQuestionAnswerTimestamp() {
        // Formatting of the end time is left entirely to StringUtils.formatTimestamp.
        return StringUtils.formatTimestamp(end_question_timestamp);
    }
    
    public String getQuestionReviewTimestamp() {
        return StringUtils.formatTimestamp(end_question_review_timestamp);
    }

}
