/*
 * Holds one assignment's progress for display and storage. droidparts persists the @Column fields
 * as a table row, while the string fields status and assignmentType carry the received names that
 * the getters turn into enum values on first use. Seven learning-unit counters, set one by one or
 * in bulk, feed the question sums used for progress. Raw millisecond timestamps mark the start and
 * end of the assignment and give its length in seconds, minutes or hours. Call prepare after
 * deserializing so the enum fields are set before the row is saved, because equals and hashCode
 * read them through the lazy getters.
 */
package com.telnelio.data.rest;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class DisplayAssignmentResource extends Entity implements Serializable {

    private static final long serialVersionUID = -4128509348076026066L;

    @Column(nullable = true)
    private String completedTimestamp;

    /**
     * Epoch milliseconds from Date.getTime. It is null until the first setStartAssignmentDate
     * call, and while null the duration getters return -1.
     */
    @Column(nullable = true)
    public Long startAssignmentRawDate;

    /**
     * Epoch milliseconds, replaced on each setEndAssignmentDate call. It must be set before a
     * duration is read once a start exists.
     */
    @Column(nullable = true)
    public Long endAssignmentRawDate;
    /**
     * DisplayCurriculumResource.prepare writes this to the key of the module node that holds the
     * assignment, together with courseKey.
     */
    @Column
    private String parentKey;
    @Column
    private String userKey;
    @Column
    private String courseKey;
    @Expose
    @Column
    private String completionAlgorithmType;
    @Column
    private String assignmentKey;
    @Expose
    @Column
    private Integer learningUnitsProficient;
    @Expose
    @Column
    private Integer learningUnitsInformed;
    @Expose
    @Column
    private Integer learningUnitsMastered;
    @Expose
    @Column
    private Integer learningUnitsMisinformed;
    @Expose
    @Column
    private Integer learningUnitsUninformed;
    @Expose
    @Column
    private Integer learningUnitsUnseen;
    @Expose
    @Column
    private Integer learningUnitsNotSure;
    @Expose
    @Column
    private Integer numLearningUnits;
    @Expose
    @Column
    private Integer numCompletedLearningUnits;
    @Expose
    @Column
    private Integer learningUnitsCorrect1x;


    /**
     * Stored enum form of status. It is left null on deserialization and filled from status by
     * getAssignmentStatus.
     */
    @Expose(deserialize = false)
    @Column
    private AssignmentStatus assignmentStatus;

    /**
     * Name of an AssignmentStatus constant as received. It has no column, so rows read back from
     * storage rely on assignmentStatus.
     */
    @Expose
    private String status;

    /**
     * Has no column, so it holds a value only while it is set in memory.
     */
    private DisplayCurriculumResource module;
    /**
     * Stored enum form of assignmentType, filled lazily by getAssignmentType in the same way as
     * assignmentStatus.
     */
    @Expose(deserialize = false)
    @Column
    private AssignmentType type;
    @Expose
    private String assignmentType;

    @Expose
    @Column
    private String createdTimestamp;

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

    public String getAssignmentKey() {
        return assignmentKey;
    }

    public void setAssignmentKey(String assignmentKey) {
        this.assignmentKey = assignmentKey;
    }

    public AssignmentStatus getAssignmentStatus() {
        // The first call maps status to its enum, for example "IN_PROGRESS" to IN_PROGRESS, and
        // caches the result. A null status throws NullPointerException and an unknown name throws
        // IllegalArgumentException, so status must hold an exact constant name whenever
        // assignmentStatus is null.
        if (assignmentStatus == null) {
            assignmentStatus = AssignmentStatus.valueOf(status);
        }
        return assignmentStatus;
    }

    public void setAssignmentStatus(AssignmentStatus assignmentStatus) {
        this.assignmentStatus = assignmentStatus;
    }

    public AssignmentType getAssignmentType() {
        // Same lazy pattern as getAssignmentStatus. Names are case-sensitive, so assignmentType
        // must read "Assessment" and not "ASSESSMENT".
        if (type == null) {
            type = AssignmentType.valueOf(assignmentType);
        }
        return type;
    }

    public void setAssignmentType(AssignmentType type) {
        this.type = type;
    }

    public String getCompletionAlgorithmType() {
        return completionAlgorithmType;
    }

    public void setCompletionAlgorithmType(String completionAlgorithmType) {
        this.completionAlgorithmType = completionAlgorithmType;
    }

    public Integer getLearningUnitsMastered() {
        return learningUnitsMastered;
    }

    public Integer getLearningUnitsMasteredAssessment() {
        // Adds the refresh sum to mastered. For example, mastered 4 with misinformed 1, uninformed
        // 2, notSure 0 and informed 3 gives 4 + 6 = 10. Every counter involved must be non-null or
        // unboxing throws.
        return learningUnitsMastered + getQuestionsProgressRefresh();
    }

    public void setLearningUnitsMastered(Integer learningUnitsMastered) {
        this.learningUnitsMastered = learningUnitsMastered;
    }

    public Integer getLearningUnitsUnseen() {
        return learningUnitsUnseen;
    }

    public void setLearningUnitsUnseen(Integer learningUnitsUnseen) {
        this.learningUnitsUnseen = learningUnitsUnseen;
    }

    public Integer getLearningUnitsMisinformed() {
        return learningUnitsMisinformed;
    }

    public void setLearningUnitsMisinformed(Integer learningUnitsMisinformed) {
        this.learningUnitsMisinformed = learningUnitsMisinformed;
    }

    public Integer getLearningUnitsUninformed() {
        return learningUnitsUninformed;
    }

    public void setLearningUnitsUninformed(Integer learningUnitsUninformed) {
        this.learningUnitsUninformed = learningUnitsUninformed;
    }

    public Integer getLearningUnitsNotSure() {
        return learningUnitsNotSure;
    }

    public void setLearningUnitsNotSure(Integer learningUnitsNotSure) {
        this.learningUnitsNotSure = learningUnitsNotSure;
    }

    public Integer getLearningUnitsInformed() {
        return learningUnitsInformed;
    }

    public void setLearningUnitsInformed(Integer learningUnitsInformed) {
        this.learningUnitsInformed = learningUnitsInformed;
    }

    public Integer getLearningUnitsProficient() {
        return learningUnitsProficient;
    }

    public void setLearningUnitsProficient(Integer learningUnitsProficient) {
        this.learningUnitsProficient = learningUnitsProficient;
    }

    public DisplayCurriculumResource getModule() {
        return module;
    }

    public void setModule(DisplayCurriculumResource module) {
        this.module = module;
    }

    public boolean isComplete() {
        // Goes through the lazy getter so a freshly deserialized object can still answer. A false
        // result covers NOT_STARTED, IN_PROGRESS and EXPIRED alike.
        AssignmentStatus savedStatus = getAssignmentStatus();
        return savedStatus.equals(AssignmentStatus.COMPLETED);
    }

    public boolean isInProgress() {
        AssignmentStatus savedStatus = getAssignmentStatus();
        return savedStatus.equals(AssignmentStatus.IN_PROGRESS);
    }

    public boolean isAssessment() {
        return getAssignmentType().equals(AssignmentType.Assessment);

    }

    public int getQuestionsProgressAssessment() {
        // Returns 0 whatever the counters hold.
        return 0;
    }

    public int getQuestionsProgress() {
        // Counts units that have been seen but not mastered, including proficient ones. Mastered
        // and unseen units are left out.
        return (learningUnitsMisinformed + learningUnitsUninformed + learningUnitsNotSure + learningUnitsInformed + learningUnitsProficient);
    }

    public int getQuestionsProgressRefresh() {
        // Same as getQuestionsProgress but without the proficient units.
        return (learningUnitsMisinformed + learningUnitsUninformed + learningUnitsNotSure + learningUnitsInformed);
    }

    public int getQuestionsInProgress() {
        // Counts units that are neither unseen nor completed: 20 units with 5 unseen and 8
        // completed gives 7. It reads numLearningUnits and numCompletedLearningUnits, which
        // neither setLearningUnits overload changes.
        return numLearningUnits - learningUnitsUnseen - numCompletedLearningUnits;
    }

    public int getQuestionsTotal() {
        // Sum of all seven status counters. getQuestionsTotalRefresh below is the same sum without
        // proficient.
        return learningUnitsMastered + learningUnitsUnseen + learningUnitsMisinformed + learningUnitsUninformed + learningUnitsNotSure + learningUnitsInformed + learningUnitsProficient;
    }

    public int getQuestionsTotalRefresh() {
        return learningUnitsMastered + learningUnitsUnseen + learningUnitsMisinformed + learningUnitsUninformed + learningUnitsNotSure + learningUnitsInformed;
    }

    public void setStartAssignmentDate(Date date) {
        // Only the first start is kept and later calls are ignored, so the duration always runs
        // from the first recorded start.
        if (startAssignmentRawDate == null) {
            this.startAssignmentRawDate = date.getTime();
        }
    }

    public void setEndAssignmentDate(Date date) {
        // Unlike the start, each call replaces the end, so the last call wins.
        this.endAssignmentRawDate = date.getTime();
    }

    /**
     * @return Returns the difference in seconds between the start and end of the assignment, or -1 if it has no start.
     */
    public long getAssignmentSeconds() {
        // Integer division truncates. A start of 1,000 ms and an end of 3,601,000 ms give
        // 3,600,000 / 1000 = 3600 seconds. A null end with a set start throws NullPointerException
        // on unboxing.
        return (startAssignmentRawDate != null) ? ((endAssignmentRawDate - startAssignmentRawDate) / 1000) : -1;
    }

    /**
     * @return Returns the difference in minutes between the start and end of the assignment, or -1 if it has no start.
     */
    public long getAssignmentMinutes() {
        // Truncates toward zero, so a difference of 119,999 ms reports 1 minute.
        return (startAssignmentRawDate != null) ? ((endAssignmentRawDate - startAssignmentRawDate) / 60000) : -1;

    }

    /**
     * @return Returns the difference in hours between the start and end of the assignment, or -1 if it has no start.
     */
    public long getAssignmentHours() {
        // The 3,600,000 ms example gives exactly 1 hour, and any difference below that gives 0.
        return (startAssignmentRawDate != null) ? ((endAssignmentRawDate - startAssignmentRawDate) / 3600000) : -1;
    }

    /* Saves the summary of answer statistics. */
    public void setLearningUnits(AnswerStatusResource answerStatus) {
        // Proficient takes the once-correct count. numLearningUnits, numCompletedLearningUnits and
        // learningUnitsCorrect1x are not changed here.
        learningUnitsProficient = answerStatus.getOnceCorrectCount();
        learningUnitsInformed = answerStatus.getInformedCount();
        learningUnitsMastered = answerStatus.getMasteredQuestionCount();
        learningUnitsMisinformed = answerStatus.getMisinformedCount();
        learningUnitsNotSure = answerStatus.getNotSureCount();
        learningUnitsUninformed = answerStatus.getUninformedCount();
        learningUnitsUnseen = answerStatus.getUnseenCount();
    }

    /**
     * Maps the arguments to counters the same way as the AnswerStatusResource overload. Because
     * the arguments are primitives, this path cannot leave a counter null.
     */
    public void setLearningUnits(int proficient, int informed, int mastered, int misinformed, int notSure, int uninformed, int unseen) {
        learningUnitsProficient = proficient;
        learningUnitsInformed = informed;
        learningUnitsMastered = mastered;
        learningUnitsMisinformed = misinformed;
        learningUnitsNotSure = notSure;
        learningUnitsUninformed = uninformed;
        learningUnitsUnseen = unseen;
    }

    public void resetLearningUnitsProgress() {
        // Order matters: unseen takes the old mastered count before mastered is zeroed. With
        // mastered 6 the result is unseen 6 and every other counter 0, except proficient, which
        // keeps its value. The old unseen count is dropped.
        learningUnitsUnseen = learningUnitsMastered;
        learningUnitsInformed = 0;
        learningUnitsMastered = 0;
        learningUnitsMisinformed = 0;
        learningUnitsNotSure = 0;
        learningUnitsUninformed = 0;
    }

    public void prepare() {
        // Calls the lazy getters only so they fill the enum fields, which are the stored columns.
        // It throws if status or assignmentType is null or unknown while its enum field is unset.
        getAssignmentStatus();
        getAssignmentType();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DisplayAssignmentResource that = (DisplayAssignmentResource) o;
        // Equality covers the assignment key, course key, status, type and six counters.
        // Timestamps, numLearningUnits, numCompletedLearningUnits and learningUnitsCorrect1x are
        // ignored. assignmentKey and courseKey must be non-null here.
        if (!assignmentKey.equals(that.getAssignmentKey())) return false;
        if (!courseKey.equals(that.getCourseKey())) return false;
        // Enum constants are single instances, so != compares them directly. The lazy getters can
        // throw here in the same cases as in prepare.
        if (getAssignmentStatus() != that.getAssignmentStatus()) return false;
        if (getAssignmentType() != that.getAssignmentType()) return false;
        if (!Objects.equals(learningUnitsMastered, that.getLearningUnitsMastered())) return false;
        if (!Objects.equals(learningUnitsUnseen, that.getLearningUnitsUnseen())) return false;
        if (!Objects.equals(learningUnitsMisinformed, that.getLearningUnitsMisinformed())) return false;
        if (!Objects.equals(learningUnitsNotSure, that.getLearningUnitsNotSure())) return false;
        if (!Objects.equals(learningUnitsInformed, that.getLearningUnitsInformed())) return false;
        if (!Objects.equals(learningUnitsProficient, that.getLearningUnitsProficient())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects get equal hashes.
        // Changing any of these fields changes the hash of an object already held in a hash-based
        // collection.
        return Objects.hash(assignmentKey, courseKey, getAssignmentStatus(), getAssignmentType(),
                learningUnitsMastered, learningUnitsUnseen, learningUnitsMisinformed,
                learningUnitsNotSure, learningUnitsInformed, learningUnitsProficient);
    }

    @Override
    public String toString() {
        // Returns only the assignment key, which can be null.
        return this.assignmentKey;
    }

    public enum AssignmentStatus {
        NOT_STARTED, IN_PROGRESS, COMPLETED, EXPIRED;
    }

    public enum AssignmentType {
        Learning, Refresher, Assessment, TimedAssessment
    }


    public Integer getNumLearningUnits() {
        return numLearningUnits;
    }

    public void setNumLearningUnits(Integer numLearningUnits) {
        this.numLearningUnits = numLearningUnits;
    }

    public Integer getNumCompletedLearningUnits() {
        return numCompletedLearningUnits;
    }

    public void setNumCompletedLearningUnits(Integer numCompletedLearningUnits) {
        this.numCompletedLearningUnits = numCompletedLearningUnits;
    }

    public Integer getLearningUnitsCorrect1x() {
        return learningUnitsCorrect1x;
    }

    public void setLearningUnitsCorrect1x(Integer learningUnitsCorrect1x) {
        this.learningUnitsCorrect1x = learningUnitsCorrect1x;
    }

    public String getCompletedTimestamp() {
        return completedTimestamp;
    }

    public void setCompletedTimestamp(String completedTimestamp) {
        this.completedTimestamp = completedTimestamp;
    }

    public String getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(String createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public enum DownloadStatus {
        NOT_DOWNLOADED, DOWNLOADING, UNZIPPING, DOWNLOADED
    }
}
