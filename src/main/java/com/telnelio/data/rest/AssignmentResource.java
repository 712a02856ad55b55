/*
 * Holds one assignment for a user and is filled both from JSON and from stored rows. Gson fills
 * the raw strings assignmentStatus and assignmentType. The enum fields status and type are the
 * persisted columns and are excluded from deserialization. The getters convert each string to its
 * enum once and cache the result, and prepare forces both conversions, so the enum columns hold
 * values when the record is saved.
 */
package com.telnelio.data.rest;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class AssignmentResource extends Entity implements Serializable  {
    private static final long serialVersionUID = -7574816484665124482L;

    @Column
    private String userKey;
    /**
     * Declared unique, so at most one stored row exists per assignment key.
     */
    @Column(unique = true)
    private String assignmentKey;
    @Column
    private String parentKey;
    @Column
    private String courseKey;
    @Column
    private String moduleKey;
    /**
     * Not a column, so the module is neither persisted nor reloaded with the row.
     */
    private DisplayCurriculumResource module;

    @Expose()
    private String assignmentStatus;
    @Column
    @Expose(deserialize = false)
    private DisplayAssignmentResource.AssignmentStatus status;

    @Expose()
    private String assignmentType;
    @Column
    @Expose(deserialize = false)
    private DisplayAssignmentResource.AssignmentType type;

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getAssignmentKey() {
        return assignmentKey;
    }

    public void setAssignmentKey(String assignmentKey) {
        this.assignmentKey = assignmentKey;
    }

    /**
     * Converts only when nothing is cached. Enum valueOf needs the exact constant name, throws
     * IllegalArgumentException for other text and NullPointerException when the string is null.
     */
    public DisplayAssignmentResource.AssignmentStatus getAssignmentStatus() {
        if (status == null) {
            status = DisplayAssignmentResource.AssignmentStatus.valueOf(assignmentStatus);
        }
        return status;
    }

    public void setAssignmentStatus(DisplayAssignmentResource.AssignmentStatus status) {
        this.status = status;
    }

    public DisplayAssignmentResource.AssignmentType getAssignmentType() {
        if (type == null) {
            type = DisplayAssignmentResource.AssignmentType.valueOf(assignmentType);
        }
        return type;
    }

    public void setAssignmentType(DisplayAssignmentResource.AssignmentType type) {
        this.type = type;
    }

    public DisplayCurriculumResource getModule() {
        return module;
    }

    public void setModule(DisplayCurriculumResource module) {
        this.module = module;
    }

    public boolean isComplete() {
        return getAssignmentStatus().equals(DisplayAssignmentResource.AssignmentStatus.COMPLETED);
    }

    public boolean isInProgress() {
        return getAssignmentStatus().equals(DisplayAssignmentResource.AssignmentStatus.IN_PROGRESS);
    }

    public boolean isAssessment() {
        return getAssignmentType().equals(DisplayAssignmentResource.AssignmentType.Assessment);
    }

    /**
     * Run before saving a record built from JSON; otherwise the enum columns would still be null.
     */
    public void prepare() {
        status = getAssignmentStatus();
        type = getAssignmentType();
    }

    /**
     * Equality is on assignmentKey, status and type. The getters may convert and cache strings on
     * either object, and the key must be non-null on this instance.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        AssignmentResource o = (AssignmentResource) other;
        if (!assignmentKey.equals(o.getAssignmentKey())) {
            return false;
        }

        if (getAssignmentStatus() != o.getAssignmentStatus()) {
            return false;
        }

        if (getAssignmentType() != o.getAssignmentType()) {
            return false;
        }

        return true;
    }

    /**
     * Uses the key alone; this stays consistent with equals, since equal objects share a key.
     */
    @Override
    public int hashCode() {
        return assignmentKey == null ? 0 : assignmentKey.hashCode();
    }
}
