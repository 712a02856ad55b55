/*
 * A stored, serializable summary of a user's assessment results for one assignment. It counts
 * answers by confidence (sure or part sure) crossed with correctness, plus unanswered questions.
 * The counts are stored exactly as set, and nothing ties their sum to totalQuestionCount or
 * derives any of them.
 */
package com.telnelio.data.rest;

import java.io.Serializable;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class AssessmentReviewResource extends Entity implements Serializable {
    private static final long serialVersionUID = 5358810932625451660L;

    /**
     * Together with assignmentKey, this scopes a row to one user's review of one assignment.
     */
    @Column
    private String userKey;
    /**
     * Unlike AssignmentResource, this column is not declared unique, so several reviews may share
     * a key.
     */
    @Column
    private String assignmentKey;
    @Column
    private String assignmentUri;
    @Column
    private int totalQuestionCount;
    @Column
    private int sureCorrectCount;
    @Column
    private int sureIncorrectCount;
    @Column
    private int partSureCorrectCount;
    @Column
    private int partSureIncorrectCount;
    @Column
    private int noAnswerCount;

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getAssignmentKey() {
        return assignmentKey;
    }

    public void setAssignmentKey(String assignmentKey) {
        this.assignmentKey = assignmentKey;
    }

    public String getAssignmentUri() {
        return assignmentUri;
    }

    public void setAssignmentUri(String assignmentUri) {
        this.assignmentUri = assignmentUri;
    }

    public int getTotalQuestionCount() {
        return totalQuestionCount;
    }

    public void setTotalQuestionCount(int totalQuestionCount) {
        this.totalQuestionCount = totalQuestionCount;
    }

    public int getSureCorrectCount() {
        return sureCorrectCount;
    }

    public void setSureCorrectCount(int sureCorrectCount) {
        this.sureCorrectCount = sureCorrectCount;
    }

    public int getSureIncorrectCount() {
        return sureIncorrectCount;
    }

    public void setSureIncorrectCount(int sureIncorrectCount) {
        this.sureIncorrectCount = sureIncorrectCount;
    }

    public int getPartSureCorrectCount() {
        return partSureCorrectCount;
    }

    public void setPartSureCorrectCount(int partSureCorrectCount) {
        this.partSureCorrectCount = partSureCorrectCount;
    }

    public int getPartSureIncorrectCount() {
        return partSureIncorrectCount;
    }

    public void setPartSureIncorrectCount(int partSureIncorrectCount) {
        this.partSureIncorrectCount = partSureIncorrectCount;
    }

    public int getNoAnswerCount() {
        return noAnswerCount;
    }

    public void setNoAnswerCount(int noAnswerCount) {
        this.noAnswerCount = noAnswerCount;
    }
}
