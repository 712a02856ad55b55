/*
 * A plain serializable snapshot of a learner's progress on one assignment round, holding counts
 * per answer state, totals, a completion percentage and identifying keys. It is not a DroidParts
 * entity, so it carries no columns and is never stored by an entity manager. The class only stores
 * values as given. No count is derived from another, and nothing checks that the per-state counts
 * add up to totalQuestionCount.
 */
package com.telnelio.data.rest;

import java.io.Serializable;

public class AnswerStatusResource implements Serializable {
    private static final long serialVersionUID = -3548823226511031253L;

    /**
     * A string that other resources in this package also carry as self.
     */
    private String self;
    private int unseenCount;
    private int misinformedCount;
    private int uninformedCount;
    private int notSureCount;
    private int informedCount;
    private int onceCorrectCount;
    private int twiceCorrectCount;
    /**
     * Kept separately from questionsMastered; setting either leaves the other unchanged.
     */
    private int masteredQuestionCount;
    private int totalQuestionCount;
    /**
     * An int, so only whole percentages fit, and no setter clamps it to 0–100.
     */
    private int completionPercentage;
    /**
     * Plain text, so unlike the assignment status and type, it is not checked against any enum.
     */
    private String completionAlgorithmType;
    /**
     * Independent of masteredQuestionCount, so the two can disagree if one source fills only one.
     */
    private int questionsMastered;
    private String assignmentKey;
    private String assignmentUri;
    private int roundNumber;

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public int getTotalQuestionCount() {
        return totalQuestionCount;
    }

    public void setTotalQuestionCount(int totalQuestionCount) {
        this.totalQuestionCount = totalQuestionCount;
    }

    public int getMasteredQuestionCount() {
        return masteredQuestionCount;
    }

    public void setMasteredQuestionCount(int masteredQuestionCount) {
        this.masteredQuestionCount = masteredQuestionCount;
    }

    public int getUnseenCount() {
        return unseenCount;
    }

    public void setUnseenCount(int unseenCount) {
        this.unseenCount = unseenCount;
    }

    public int getMisinformedCount() {
        return misinformedCount;
    }

    public void setMisinformedCount(int misinformedCount) {
        this.misinformedCount = misinformedCount;
    }

    public int getUninformedCount() {
        return uninformedCount;
    }

    public void setUninformedCount(int uninformedCount) {
        this.uninformedCount = uninformedCount;
    }

    public int getNotSureCount() {
        return notSureCount;
    }

    public void setNotSureCount(int notSureCount) {
        this.notSureCount = notSureCount;
    }

    public int getInformedCount() {
        return informedCount;
    }

    public void setInformedCount(int informedCount) {
        this.informedCount = informedCount;
    }

    public int getOnceCorrectCount() {
        return onceCorrectCount;
    }

    public void setOnceCorrectCount(int onceCorrectCount) {
        this.onceCorrectCount = onceCorrectCount;
    }

    public int getTwiceCorrectCount() {
        return twiceCorrectCount;
    }

    public void setTwiceCorrectCount(int twiceCorrectCount) {
        this.twiceCorrectCount = twiceCorrectCount;
    }

    public int getCompletionPercentage() {
        return completionPercentage;
    }

    public void setCompletionPercentage(int completionPercentage) {
        this.completionPercentage = completionPercentage;
    }

    public String getCompletionAlgorithmType() {
        return completionAlgorithmType;
    }

    public void setCompletionAlgorithmType(String completionAlgorithmType) {
        this.completionAlgorithmType = completionAlgorithmType;
    }

    public int getQuestionsMastered() {
        return questionsMastered;
    }

    public void setQuestionsMastered(int questionsMastered) {
        this.questionsMastered = questionsMastered;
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

    public int getRoundNumber() {
        return roundNumber;
    }

    public void setRoundNumber(int roundNumber) {
        this.roundNumber = roundNumber;
    }
}
