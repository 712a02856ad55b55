/*
 * A user's chosen answer and confidence level. When Gson is configured to require @Expose, only
 * answerId and confidence are serialized and userKey stays local.
 */
package com.telnelio.data.rest;

import com.google.gson.annotations.Expose;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class AnswerResponseResource extends Entity {
    private static final long serialVersionUID = 8691420216935592520L;

    @Expose
    @Column
    private long answerId;
    @Expose
    @Column
    private int confidence;
    @Column
    private String userKey;

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public int getConfidence() {
        return confidence;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }
}
