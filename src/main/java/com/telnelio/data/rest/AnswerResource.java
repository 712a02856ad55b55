/*
 * Persists one answer option of a question as a DroidParts entity and maps it from JSON through
 * Gson. Besides getters and setters, it defines value equality and a matching hash over the
 * answer's own fields, so two instances describing the same option compare equal even when they
 * come from different rows.
 */
package com.telnelio.data.rest;

import com.google.gson.annotations.SerializedName;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class AnswerResource extends Entity {
    private static final long serialVersionUID = -3122823576027522022L;

    @Column
    private String userKey;
    @Column
    private long roundId;
    @Column
    private long questionId;
    /**
     * Nullable, like questionUri, so either may be absent in stored rows.
     */
    @Column(nullable = true)
    private String self;
    /**
     * Gson reads and writes this field under the JSON key id instead of answerId.
     */
    @SerializedName(value = "id")
    @Column
    private long answerId;
    @Column
    private int displayOrder;
    @Column
    private boolean correct;
    @Column
    private boolean selected;
    @Column
    private String publishedAnswerUri;
    @Column(nullable = true)
    private String questionUri;

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public long getRoundId() {
        return roundId;
    }

    public void setRoundId(long roundId) {
        this.roundId = roundId;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPublishedAnswerUri() {
        return publishedAnswerUri;
    }

    public void setPublishedAnswerUri(String publishedAnswerUri) {
        this.publishedAnswerUri = publishedAnswerUri;
    }

    public String getQuestionUri() {
        return questionUri;
    }

    public void setQuestionUri(String questionUri) {
        this.questionUri = questionUri;
    }

    /**
     * Compares answerId, displayOrder, correct, selected and the three URI strings; userKey,
     * roundId and questionId are ignored, so the same option saved for two users counts as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AnswerResource other = (AnswerResource) obj;
        if (answerId != other.answerId)
            return false;
        if (displayOrder != other.displayOrder)
            return false;
        if (correct != other.correct)
            return false;
        if (selected != other.selected)
            return false;
        // Each string is compared null-safely: two nulls match, and one null against a value does
        // not.
        if (publishedAnswerUri == null) {
            if (other.publishedAnswerUri != null)
                return false;
        } else if (!publishedAnswerUri.equals(other.publishedAnswerUri))
            return false;
        if (questionUri == null) {
            if (other.questionUri != null)
                return false;
        } else if (!questionUri.equals(other.questionUri))
            return false;
        if (self == null) {
            if (other.self != null)
                return false;
        } else if (!self.equals(other.self))
            return false;
        return true;
    }

    /**
     * Hashes exactly the fields equals compares, which keeps equal objects' hashes equal; a field
     * added to one method must be added to the other.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into 32 bits by XOR of its halves, e.g. 0x100000002 becomes 1 ^ 2 =
        // 3.
        result = prime * result + (int) (answerId ^ (answerId >>> 32));
        result = prime * result + displayOrder;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (correct ? 1231 : 1237);
        result = prime * result + (selected ? 1231 : 1237);
        result = prime * result + ((publishedAnswerUri == null) ? 0 : publishedAnswerUri.hashCode());
        result = prime * result + ((questionUri == null) ? 0 : questionUri.hashCode());
        result = prime * result + ((self == null) ? 0 : self.hashCode());
        return result;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
