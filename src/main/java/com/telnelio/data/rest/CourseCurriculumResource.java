/*
 * Holds one course-to-curriculum assignment record as returned by the REST api, stored as a
 * DroidParts entity whose @Column fields map to table columns. Every column has a getter and
 * setter pair, and the inherited id has a getter only. The class is Serializable, so instances can
 * also travel as Java-serialized objects. equals and hashCode cover the same nineteen fields. Both
 * leave out userKey and the id, so two records saved under different users or rows can still
 * compare equal.
 */
package com.telnelio.data.rest;

import java.io.Serializable;
import java.util.Arrays;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

/**
 * CourseCurriculum Resource that will be returned by rest api
 */
public class CourseCurriculumResource extends Entity implements Serializable{

    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized
     * instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -4800807549803264650L;

    /**
     * Stored as a column but left out of both equals and hashCode, so two records that differ only
     * here are equal and hash alike.
     */
    @Column
    private String userKey;

    /** Directive access to the resource. */
    @Column
    private String self;

    /** A unique identifier for the resource. */
    @Column
    private String key;

    /** A unique identifier for the AssignmentProfile Entity Resource. */
    @Column
    private String assignmentProfileKey;

    /** Directive access to the AssignmentProfile Entity resource. */
    @Column
    private String assignmentProfileUri;

    /** A unique identifier for the Course Entity Resource. */
    @Column
    private String courseKey;

    /** Directive access to the Course Entity Resource. */
    @Column
    private String courseUri;

    /** A unique identifier for the Curriculum Entity Resource. */
    @Column
    private String curriculumKey;

    /** Directive access to the Curriculum Entity Resource. */
    @Column
    private String curriculumUri;

    /** The type of event this association defines. */
    @Column
    private String assignmentType;

    /** The locale to associate with this assignment rule. */
    @Column
    private String locale;

    /** Offset applied to the effective date of this course curriculum. */
    @Column(nullable=true)
    private String effectiveOffset;

    /** Offset applied to the expires date of this course curriculum. */
    @Column(nullable=true)
    private String expiresOffset;

    /** Flag to mark a curriculum as allowing multiple association records. */
    @Column
    private boolean allowAssociation;

    /** Flag to control the automatic creation of curriculum associations. */
    @Column
    private boolean autoAssign;

    /** A flag to override restrictions regarding unique constraints on creation. */
    @Column
    private boolean forceCreation;

    /** Flag to mark a curriculum as assignable. */
    @Column
    private boolean isAssignable;

    /** A time value which determines when the resource becomes effective. */
    @Column(nullable=true)
    private String effectiveTimestamp;

    /** A time value which indicates when the resource is set to expire. */
    @Column(nullable=true)
    private String expiresTimestamp;
    
    /**
     * Primitive flag, so it is false until set; it is compared in equals and included in hashCode.
     */
    @Column
    private boolean isActive;

    /**
     * Exposes the id inherited from Entity, which this class never compares in equals or feeds
     * into hashCode.
     */
    public long getId() {
        return id;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAssignmentProfileKey() {
        return assignmentProfileKey;
    }

    public void setAssignmentProfileKey(String assignmentProfileKey) {
        this.assignmentProfileKey = assignmentProfileKey;
    }

    public String getAssignmentProfileUri() {
        return assignmentProfileUri;
    }

    public void setAssignmentProfileUri(String assignmentProfileUri) {
        this.assignmentProfileUri = assignmentProfileUri;
    }

    public String getCourseKey() {
        return courseKey;
    }

    public void setCourseKey(String courseKey) {
        this.courseKey = courseKey;
    }

    public String getCourseUri() {
        return courseUri;
    }

    public void setCourseUri(String courseUri) {
        this.courseUri = courseUri;
    }

    public String getCurriculumKey() {
        return curriculumKey;
    }

    public void setCurriculumKey(String curriculumKey) {
        this.curriculumKey = curriculumKey;
    }

    public String getCurriculumUri() {
        return curriculumUri;
    }

    public void setCurriculumUri(String curriculumUri) {
        this.curriculumUri = curriculumUri;
    }

    public String getAssignmentType() {
        return assignmentType;
    }

    public void setAssignmentType(String assignmentType) {
        this.assignmentType = assignmentType;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getEffectiveOffset() {
        return effectiveOffset;
    }

    public void setEffectiveOffset(String effectiveOffset) {
        this.effectiveOffset = effectiveOffset;
    }

    public String getExpiresOffset() {
        return expiresOffset;
    }

    public void setExpiresOffset(String expiresOffset) {
        this.expiresOffset = expiresOffset;
    }

    public boolean isAllowAssociation() {
        return allowAssociation;
    }

    public void setAllowAssociation(boolean allowAssociation) {
        this.allowAssociation = allowAssociation;
    }

    public boolean isAutoAssign() {
        return autoAssign;
    }

    public void setAutoAssign(boolean autoAssign) {
        this.autoAssign = autoAssign;
    }

    public boolean isForceCreation() {
        return forceCreation;
    }

    public void setForceCreation(boolean forceCreation) {
        this.forceCreation = forceCreation;
    }

    public boolean isAssignable() {
        return isAssignable;
    }

    /**
     * The accessor pair drops the field's is prefix (isAssignable and setAssignable), following
     * bean naming for booleans; setActive below does the same for isActive.
     */
    public void setAssignable(boolean isAssignable) {
        this.isAssignable = isAssignable;
    }

    public String getEffectiveTimestamp() {
        return effectiveTimestamp;
    }

    public void setEffectiveTimestamp(String effectiveTimestamp) {
        this.effectiveTimestamp = effectiveTimestamp;
    }

    public String getExpiresTimestamp() {
        return expiresTimestamp;
    }

    public void setExpiresTimestamp(String expiresTimestamp) {
        this.expiresTimestamp = expiresTimestamp;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Compares field by field and returns false at the first mismatch, so the order of checks only
     * affects speed, not the result. A null argument is unequal. Each String field uses the same
     * null-safe rule: two nulls match, null against non-null does not, and otherwise String.equals
     * decides. For example, if effectiveOffset is null here and "P1D" on the other record, the
     * method returns false at that check even when every other field matches.
     */
    @Override
    public boolean equals(Object object) {
        
        if (object == null)
            return false;
        // The cast assumes the argument is a CourseCurriculumResource; an argument of any other
        // type throws ClassCastException here instead of returning false.
        CourseCurriculumResource courseCurriculumResource = (CourseCurriculumResource) object;
        
        // Primitive booleans are compared with != directly, since they cannot be null.
        if(this.allowAssociation != courseCurriculumResource.allowAssociation) {
            return false;
        }
        
        if (assignmentProfileKey == null) {
            if (courseCurriculumResource.assignmentProfileKey != null)
                return false;
        }
        else if (!assignmentProfileKey.equals(courseCurriculumResource.assignmentProfileKey))
            return false;
        
        if (assignmentProfileUri == null) {
            if (courseCurriculumResource.assignmentProfileUri != null)
                return false;
        }
        else if (!assignmentProfileUri.equals(courseCurriculumResource.assignmentProfileUri))
            return false;
        
        if (assignmentType == null) {
            if (courseCurriculumResource.assignmentType != null)
                return false;
        }
        else if (!assignmentType.equals(courseCurriculumResource.assignmentType))
            return false;
        
        if(this.autoAssign != courseCurriculumResource.autoAssign) {
            return false;
        }
        
        if (courseKey == null) {
            if (courseCurriculumResource.courseKey != null)
                return false;
        }
        else if (!courseKey.equals(courseCurriculumResource.courseKey))
            return false;

        if (courseUri == null) {
            if (courseCurriculumResource.courseUri != null)
                return false;
        }
        else if (!courseUri.equals(courseCurriculumResource.courseUri))
            return false;
        
        if (curriculumKey == null) {
            if (courseCurriculumResource.curriculumKey != null)
                return false;
        }
        else if (!curriculumKey.equals(courseCurriculumResource.curriculumKey))
            return false;
        
        if (curriculumUri == null) {
            if (courseCurriculumResource.curriculumUri != null)
                return false;
        }
        else if (!curriculumUri.equals(courseCurriculumResource.curriculumUri))
            return false;
        
        if (effectiveOffset == null) {
            if (courseCurriculumResource.effectiveOffset != null)
                return false;
        }
        else if (!effectiveOffset.equals(courseCurriculumResource.effectiveOffset))
            return false;
        
        if (effectiveTimestamp == null) {
            if (courseCurriculumResource.effectiveTimestamp != null)
                return false;
        }
        else if (!effectiveTimestamp.equals(courseCurriculumResource.effectiveTimestamp))
            return false;
        
        if (expiresOffset == null) {
            if (courseCurriculumResource.expiresOffset != null)
                return false;
        }
        else if (!expiresOffset.equals(courseCurriculumResource.expiresOffset))
            return false;
        
        if (expiresTimestamp == null) {
            if (courseCurriculumResource.expiresTimestamp != null)
                return false;
        }
        else if (!expiresTimestamp.equals(courseCurriculumResource.expiresTimestamp))
            return false;
        
        if (this.forceCreation != courseCurriculumResource.forceCreation) {
            return false;
        }
        
        if (this.isActive != courseCurriculumResource.isActive) {
            return false;
        }

        if(this.isAssignable != courseCurriculumResource.isAssignable) {
            return false;
        }
        
        if (key == null) {
            if (courseCurriculumResource.key != null)
                return false;
        }
        else if (!key.equals(courseCurriculumResource.key))
            return false;
        
        if (locale == null) {
            if (courseCurriculumResource.locale != null)
                return false;
        }
        else if (!locale.equals(courseCurriculumResource.locale))
            return false;
        
        if (self == null) {
            if (courseCurriculumResource.self != null)
                return false;
        }
        else if (!self.equals(courseCurriculumResource.self))
            return false;

        // Reached only when all nineteen compared fields match; userKey and the id never took
        // part.
        return true;
    }

    /**
     * Hashes the same fields that equals compares, so equal resources share a hash code.
     */
    @Override
    public int hashCode() {
        // The booleans are autoboxed to Boolean to fill the Object array, and Arrays.hashCode
        // folds the element hashes as 31 * result + hash. Reordering the list changes every hash
        // value. A field added to equals must also be added here so that equal records keep equal
        // hashes.
        return Arrays.hashCode(new Object[] { allowAssociation, assignmentProfileKey,
                assignmentProfileUri, assignmentType, autoAssign, courseKey, courseUri,
                curriculumKey, curriculumUri, effectiveOffset, effectiveTimestamp, expiresOffset,
                expiresTimestamp, forceCreation, isActive, isAssignable, key, locale, self });
    }

    /**
     * Static accessor that returns the serialization version constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
