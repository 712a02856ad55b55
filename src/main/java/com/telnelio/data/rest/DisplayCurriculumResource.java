/*
 * Models one node of a curriculum tree, either a composite or a module, with its child nodes and
 * the assignments each node holds. It is stored as a droidparts entity and filled from JSON
 * through Gson. The kind arrives as a string and becomes a CurriculumKind on first use. Download
 * state is tracked separately through CurriculumStatus, starting at NotDownloaded. prepare walks
 * the tree top-down, copying the course key and each parent's curricKey into its children and
 * their assignments and filling their enum fields.
 */
package com.telnelio.data.rest;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

/**
 * This class represents a curriculum or module.
 */
public class DisplayCurriculumResource extends Entity implements Serializable {


    private static final long serialVersionUID = 7221611111828912626L;
    @Column
    private String parentKey;
    @Column
    private String userKey;
    @Column
    private String courseKey;
    @Column
    private String curricKey;
    @Column
    private String name;
    @Column(nullable = true)
    private String descriptionRc;
    @Column
    private String locale;
    @Column(nullable = true)
    private Integer learningUnitCount;
    @Column
    private Integer version;
    @Expose(deserialize = false)
    @Column
    private CurriculumKind curriculumKind;
    @Expose
    private String kind;
    /**
     * Defaults to NotDownloaded, so new objects start in that state until setStatus is called.
     */
    @Column
    private CurriculumStatus status = CurriculumStatus.NotDownloaded;
    /**
     * Nullable column; getSize reports null as 0.
     */
    @Column(nullable = true)
    private Long size;
    @Column(nullable = true)
    private Long lastAccess;

    /**
     * With eager set, droidparts loads the nested children together with the row. The list starts
     * empty rather than null.
     */
    @Column(eager = true, nullable = true)
    private ArrayList<DisplayCurriculumResource> children = new ArrayList<DisplayCurriculumResource>();

    @Column(eager = true, nullable = true)
    private ArrayList<DisplayAssignmentResource> assignments = new ArrayList<DisplayAssignmentResource>();

    /**
     * Exposes the id field inherited from Entity.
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

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getCourseKey() {
        return courseKey;
    }

    public void setCourseKey(String courseKey) {
        this.courseKey = courseKey;
    }

    public String getCurricKey() {
        return curricKey;
    }

    public void setCurricKey(String curricKey) {
        this.curricKey = curricKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public CurriculumKind getCurriculumKind() {
        if (curriculumKind == null) {
            // Same lazy mapping as the assignment getters. A null kind throws
            // NullPointerException, and any name other than Composite or Module throws
            // IllegalArgumentException.
            curriculumKind = CurriculumKind.valueOf(kind);
        }
        return curriculumKind;
    }

    public void setCurriculumKind(CurriculumKind curriculumKind) {
        this.curriculumKind = curriculumKind;
    }

    public String getDescriptionRc() {
        return descriptionRc;
    }

    public void setDescriptionRc(String descriptionRc) {
        this.descriptionRc = descriptionRc;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Integer getLearningUnitCount() {
        return learningUnitCount;
    }

    public void setLearningUnitCount(Integer learningUnitCount) {
        this.learningUnitCount = learningUnitCount;
    }

    public CurriculumStatus getStatus() {
        return status;
    }

    public void setStatus(CurriculumStatus status) {
        this.status = status;
    }

    public long getSize() {
        // Unboxes with a default of 0, so an unknown size and a real size of 0 look the same to
        // callers.
        return size == null ? 0 : size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastAccess() {
        return lastAccess == null ? 0 : lastAccess;
    }

    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    public ArrayList<DisplayCurriculumResource> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<DisplayCurriculumResource> children) {
        this.children = children;
    }

    public ArrayList<DisplayAssignmentResource> getAssignments() {
        return assignments;
    }

    public void setAssignments(ArrayList<DisplayAssignmentResource> assignments) {
        this.assignments = assignments;
    }

    public boolean isDownloading() {
        return (status == CurriculumStatus.Downloading);
    }

    public boolean isDownloaded() {
        return (status == CurriculumStatus.Downloaded);
    }

    public void prepare() {
        getCurriculumKind();

        // Only descendants are changed. This node's own keys and assignments are set by its
        // parent's call, so on the root they must already be correct.
        for (DisplayCurriculumResource displayCurriculumResource : children) {
            displayCurriculumResource.setParentKey(curricKey);
            displayCurriculumResource.setCourseKey(courseKey);

            // Set the parent and course keys on all the assignments
            for (DisplayAssignmentResource assignmentResource : displayCurriculumResource.getAssignments()) {
                // An assignment's parent is the child node that owns it, not this node. The course
                // key comes from this node, so one key spreads down the whole tree.
                assignmentResource.setParentKey(displayCurriculumResource.getCurricKey());
                assignmentResource.setCourseKey(courseKey);
                assignmentResource.prepare();
            }
            // Recursing after the child's keys are set lets the child pass the right courseKey on
            // to its own children.
            displayCurriculumResource.prepare();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !getClass().equals(o.getClass())) return false;

        DisplayCurriculumResource that = (DisplayCurriculumResource) o;
        // Compares keys, name, description, locale, unit count and version, then the full children
        // and assignment lists recursively. Status, size and lastAccess are ignored. curricKey,
        // name, courseKey, locale and learningUnitCount must be non-null.
        if (!curricKey.equals(that.getCurricKey())) return false;
        if (!name.equals(that.getName())) return false;
        if (!courseKey.equals(that.getCourseKey())) return false;
        // descriptionRc is nullable, so two null descriptions count as equal.
        if (descriptionRc == null && that.getDescriptionRc() != null) return false;
        if (descriptionRc != null && !descriptionRc.equals(that.getDescriptionRc())) return false;
        if (!locale.equals(that.getLocale())) return false;
        if (!learningUnitCount.equals(that.getLearningUnitCount())) return false;
        if (!Objects.equals(version, that.version)) return false;
        if (children == null && that.getChildren() != null) return false;
        if (!children.equals(that.getChildren())) return false;
        if (assignments == null && that.getAssignments() != null) return false;
        if (!assignments.equals(that.getAssignments())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only scalar fields that equals also checks. This keeps the hashes of equal
        // objects equal without walking the lists.
        return Objects.hash(curricKey, name, courseKey, descriptionRc, locale, learningUnitCount, version);
    }

    @Override
    public String toString() {
        // For example, key c1 with name Intro prints "c1: Intro".
        return this.curricKey + ": " + this.name;
    }

    public enum CurriculumKind {
        Composite, Module;
    }

    public enum CurriculumStatus {
        NotDownloaded, Downloading, Unpacking, Downloaded;
    }
}
