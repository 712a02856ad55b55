/*
 * A persisted, serializable record of one user's answer outcome in a numbered round, with
 * confidence and correctness kept as free strings rather than enums or numbers.
 */
package com.telnelio.data.rest;

import java.io.Serializable;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class AnswerHistoryResource extends Entity implements Serializable {
    private static final long serialVersionUID = 3035564226018381205L;

    @Column
    private String userKey;
    /**
     * A primitive int, so a record whose round was never set reads as round 0.
     */
    @Column
    private int roundNumber;
    @Column
    private String confidence;
    @Column
    private String correctness;

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public int getRoundNumber() {
        return roundNumber;
    }

    public void setRoundNumber(int roundNumber) {
        this.roundNumber = roundNumber;
    }

    public String getConfidence() {
        return confidence;
    }

    public void setConfidence(String confidence) {
        this.confidence = confidence;
    }

    public String getCorrectness() {
        return correctness;
    }

    public void setCorrectness(String correctness) {
        this.correctness = correctness;
    }
}
