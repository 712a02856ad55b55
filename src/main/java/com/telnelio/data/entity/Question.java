/*
 * Carries one question's text, metadata and review position, and converts it to and from a
 * database row. getValues writes each scalar field under a snake_case column name, and
 * createFromCursor reads the same names back from the cursor's current row, so a column renamed in
 * one method must be renamed in the other. The answers and userAnswers lists are never written or
 * read here and must be filled separately.
 */
package com.telnelio.data.entity;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Question {

    public String explanation;
    public String introduction;
    public String questionId;
    public String question;
    public String moduleId;
    public String moreInfo;
    public String sharedIntroduction;
    public String rawResultSequence;
    public Integer userId;
    public int reviewIndex;
    public boolean hide_question_intro_images;

    public List<Answer> answers;
    /**
     * Starts as an empty list so choices can be added without a null check; answers, by contrast,
     * starts null.
     */
    public List<AnswerChoice> userAnswers = new ArrayList<AnswerChoice>();

    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("module_id", moduleId);
        values.put("explanation", explanation);
        values.put("introduction", introduction);
        values.put("question_id", questionId);
        values.put("more_info", moreInfo);
        values.put("question_text", question);
        values.put("shared_introduction", sharedIntroduction);
        values.put("result_sequence", rawResultSequence);
        values.put("result_index", reviewIndex);
        // The flag goes in as a Boolean value; createFromCursor reads it back with getInt and
        // treats only 1 as true.
        values.put("hide_question_intro_images", hide_question_intro_images);
        return values;
    }

    public static Question createFromCursor(Cursor c) {
        Question question = null;
        // A null cursor yields null rather than an empty Question; a non-null cursor must already
        // be positioned on a row.
        if (c != null) {
            question = new Question();
            question.userId = c.getInt(c.getColumnIndex("user_id"));
            question.moduleId = c.getString(c.getColumnIndex("module_id"));
            question.explanation = c.getString(c.getColumnIndex("explanation"));
            question.introduction = c.getString(c.getColumnIndex("introduction"));
            question.questionId = c.getString(c.getColumnIndex("question_id"));
            question.moreInfo = c.getString(c.getColumnIndex("more_info"));
            question.question = c.getString(c.getColumnIndex("question_text"));
            question.sharedIntroduction = c.getString(c.getColumnIndex("shared_introduction"));
            question.rawResultSequence = c.getString(c.getColumnIndex("result_sequence"));
            question.reviewIndex = c.getInt(c.getColumnIndex("result_index"));
            if (c.getInt(c.getColumnIndex("hide_question_intro_images")) == 1) {
                question.hide_question_intro_images = true;
            } else {
                question.hide_question_intro_images = false;
            }
        }
        return question;
    }

}
