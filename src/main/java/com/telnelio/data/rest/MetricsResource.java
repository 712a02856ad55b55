/*
 * Stores average learning metrics as a droidparts row, keyed by user, module and assignment type.
 * Difficulty and mastering type are kept as strings, and learn and review times as ints. Every
 * field is a plain get and set pair, with no derived values or checks.
 */
package com.telnelio.data.rest;

import java.io.Serializable;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class MetricsResource extends Entity implements Serializable {

    private static final long serialVersionUID = 9222403375042502022L;

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    @Column
    private String userKey;
    @Column
    private String self;
    @Column
    private String moduleKey;
    @Column
    private String assignmentType;
    @Column
    private String masteringType;
    @Column
    private String averageDifficulty;
    /**
     * Primitive columns default to 0 when never set, so 0 cannot be told apart from a missing
     * value. The time unit is not fixed by this class.
     */
    @Column
    private int averageLearnTime;
    @Column
    private int averageReviewTime;

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getAssignmentType() {
        return assignmentType;
    }

    public void setAssignmentType(String assignmentType) {
        this.assignmentType = assignmentType;
    }

    public String getMasteringType() {
        return masteringType;
    }

    public void setMasteringType(String masteringType) {
        this.masteringType = masteringType;
    }

    public String getAverageDifficulty() {
        return averageDifficulty;
    }

    public void setAverageDifficulty(String averageDifficulty) {
        this.averageDifficulty = averageDifficulty;
    }

    public int getAverageLearnTime() {
        return averageLearnTime;
    }

    public void setAverageLearnTime(int averageLearnTime) {
        this.averageLearnTime = averageLearnTime;
    }

    public int getAverageReviewTime() {
        return averageReviewTime;
    }

    public void setAverageReviewTime(int averageReviewTime) {
        this.averageReviewTime = averageReviewTime;
    }
}
