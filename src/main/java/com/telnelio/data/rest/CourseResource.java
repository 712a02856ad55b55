/*
 * Holds one course record from the REST api, stored as a DroidParts entity whose @Column fields
 * map to table columns. Alongside the server fields it carries grid and list indexes that start at
 * -1, a display name, customizations, an image url, a Bitmap and an account key. Each of these has
 * a getter and setter. equals compares the server fields, userKey, displayName and both indexes.
 * It ignores customizations, imageUrl, serverImage and courseAccountKey, so records differing only
 * in those compare equal.
 */
package com.telnelio.data.rest;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

/**
 * Course Resource that will be returned by rest api
 */
public class CourseResource extends Entity implements Serializable{

    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized
     * instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 7338156823365326654L;

    /**
     * Unlike in CourseCurriculumResource, userKey takes part in this class's equals.
     */
    @Column
    private String userKey;

    /** Directive access to the resource. */
    @Column
    private String self;

    /** A unique identifier for the resource. */
    @Column
    private String key;

    /** The name of the resource. */
    @Column
    private String name;

    /** A free-form description of the resource. */
    @Column(nullable=true)
    private String description;

    /** the customer-defined identifier associated with this Course. */
    @Column(nullable=true)
    private String xid;

    /** the credit value for this course. */
    @Column(nullable=true)
    private String credits;

    /** Specifies whether or not this Course is active. */
    @Column
    private boolean isActive;
    
    /** A unique identifier for the Course Template Entity Resource. */
    @Column(nullable=true)
    private String courseTemplateKey;

    /** Directive access to the Course Template Entity Resource. */
    @Column(nullable=true)
    private String courseTemplateUri;

    /** A time value which determines when the resource becomes effective. */
    @Column(nullable=true)
    private String startTimestamp;
    
    /** A time value which indicates when the resource is set to expire. */
    @Column(nullable=true)
    private String endTimestamp;

    /** A time value which indicates when the resource will be archived. */
    @Column(nullable=true)
    private String archiveTimestamp;

    /**
     * A flag to specify whether or not to show a view-able/printable certificate to
     * student upon completion of course.
     */
    @Column
    private boolean showCertificate;

    /**
     * Nullable column that equals compares with the same null-safe rule as the other strings.
     */
    @Column(nullable=true)
    private String displayName;
    
    /**
     * Starts at -1 until a setter assigns a position; equals treats two records with -1 as
     * matching here.
     */
    @Column
    private int gridIndex = -1;

    /**
     * Starts at -1 like gridIndex and is compared the same way in equals.
     */
    @Column
    private int listIndex = -1;

    /**
     * Declared as a non-eager, nullable column for the ORM; equals ignores it, so records with
     * different customizations can still be equal.
     */
    @Column(eager=false, nullable=true)
    private ArrayList<CustomizationResource> customizations;
    
    @Column(nullable=true)
    private String imageUrl;
    
    /**
     * Marked transient, so Java serialization skips it and a deserialized copy holds null until
     * setServerImage is called again. equals ignores it.
     */
    @Column(nullable=true)
    private transient Bitmap serverImage;

    /**
     * Nullable column that is not part of equals.
     */
    @Column(nullable=true)
    private String courseAccountKey;
    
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getXid() {
        return xid;
    }

    public void setXid(String xid) {
        this.xid = xid;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getCourseTemplateKey() {
        return courseTemplateKey;
    }

    public void setCourseTemplateKey(String courseTemplateKey) {
        this.courseTemplateKey = courseTemplateKey;
    }

    public String getCourseTemplateUri() {
        return courseTemplateUri;
    }

    public void setCourseTemplateUri(String courseTemplateUri) {
        this.courseTemplateUri = courseTemplateUri;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public String getArchiveTimestamp() {
        return archiveTimestamp;
    }

    public void setArchiveTimestamp(String archiveTimestamp) {
        this.archiveTimestamp = archiveTimestamp;
    }

    public boolean isShowCertificate() {
        return showCertificate;
    }

    public void setShowCertificate(boolean showCertificate) {
        this.showCertificate = showCertificate;
    }
    
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    public int getGridIndex() {
        return gridIndex;
    }

    public void setGridIndex(int gridIndex) {
        this.gridIndex = gridIndex;
    }
    
    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }
    
    public ArrayList<CustomizationResource> getCustomizations() {
        return customizations;
    }

    public void setCustomizations(ArrayList<CustomizationResource> customizations) {
        this.customizations = customizations;
    }
    
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    
    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setServerImage(Bitmap serverImage) {
        this.serverImage = serverImage;
    }
    
    public Bitmap getServerImage() {
        return this.serverImage;
    }

    /**
     * Returns false at the first differing field; a null argument is unequal. Strings use the
     * null-safe rule: two nulls match, null against non-null does not, and otherwise String.equals
     * decides. Primitive flags are compared with != directly.
     */
    @Override
    public boolean equals(Object object) {
        
        if (object == null)
            return false;
        // The cast assumes the argument is a CourseResource; any other type throws
        // ClassCastException here rather than returning false.
        CourseResource courseResource = (CourseResource) object;

        if (archiveTimestamp == null) {
            if (courseResource.archiveTimestamp != null)
                return false;
        }
        else if (!archiveTimestamp.equals(courseResource.archiveTimestamp))
            return false;

        if (courseTemplateKey == null) {
            if (courseResource.courseTemplateKey != null)
                return false;
        }
        else if (!courseTemplateKey.equals(courseResource.courseTemplateKey))
            return false;
        
        if (courseTemplateUri == null) {
            if (courseResource.courseTemplateUri != null)
                return false;
        }
        else if (!courseTemplateUri.equals(courseResource.courseTemplateUri))
            return false;
        
        if (credits == null) {
            if (courseResource.credits != null)
                return false;
        }
        else if (!credits.equals(courseResource.credits))
            return false;
        
        if (description == null) {
            if (courseResource.description != null)
                return false;
        }
        else if (!description.equals(courseResource.description))
            return false;
        
        // With -1 as the unset value, two unset indexes match and an unset index never matches a
        // set one. Set indexes must be equal, so gridIndex 3 against 5 returns false, while -1
        // against -1 passes on to listIndex.
        if (gridIndex == -1) {
            if (courseResource.gridIndex != -1)
                return false;
        }
        else if (this.gridIndex != courseResource.gridIndex) {
            return false;
        }
        
        if (listIndex == -1) {
            if (courseResource.listIndex != -1)
                return false;
        }
        else if (this.listIndex != courseResource.listIndex) {
            return false;
        }

        if (displayName == null) {
            if (courseResource.displayName != null)
                return false;
        }
        else if (!displayName.equals(courseResource.displayName))
            return false;
        
        if (endTimestamp == null) {
            if (courseResource.endTimestamp != null)
                return false;
        }
        else if (!endTimestamp.equals(courseResource.endTimestamp))
            return false;
        
        // Primitive flag compared directly; its default of false matches another record's default.
        if (this.isActive != courseResource.isActive) {
            return false;
        }
        
        if (key == null) {
            if (courseResource.key != null)
                return false;
        }
        else if (!key.equals(courseResource.key))
            return false;
        
        if (name == null) {
            if (courseResource.name != null)
                return false;
        }
        else if (!name.equals(courseResource.name))
            return false;
        
        if (self == null) {
            if (courseResource.self != null)
                return false;
        }
        else if (!self.equals(courseResource.self))
            return false;
        
        if (this.showCertificate != courseResource.showCertificate) {
            return false;
        }
        
        if (startTimestamp == null) {
            if (courseResource.startTimestamp != null)
                return false;
        }
        else if (!startTimestamp.equals(courseResource.startTimestamp))
            return false;
        
        if (userKey == null) {
            if (courseResource.userKey != null)
                return false;
        }
        else if (!userKey.equals(courseResource.userKey))
            return false;
        
        if (xid == null) {
            if (courseResource.xid != null)
                return false;
        }
        else if (!xid.equals(courseResource.xid))
            return false;

        // Reached only when every compared field matches; the fields that equals skips may still
        // differ.
        return true;
    }

    public String getCourseAccountKey() {
        return courseAccountKey;
    }

    public void setCourseAccountKey(String courseAccountKey) {
        this.courseAccountKey = courseAccountKey;
    }

    /**
     * Static accessor that returns the serialization version constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
