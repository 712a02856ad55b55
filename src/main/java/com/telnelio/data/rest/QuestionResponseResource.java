/*
 * Records one user's answer to one question of a round as a droidparts Entity, with @Column fields
 * persisted locally and @Expose fields carried in JSON through Gson. Times are held as raw epoch
 * milliseconds; the formatted answerDate is rebuilt from answerRawDate through
 * StringUtils.formatTimestamp, and the question date string is converted the same way on read and
 * write. Setting the answer or review end time also computes questionSeconds or reviewSeconds from
 * the matching start time, so setQuestionRawDate must come before setAnswerRawDate and
 * setReviewStartRawDate before setReviewEndRawDate. Correctness arrives as a string and is turned
 * into the QuestionCorrectness enum the first time it is read.
 */
package com.telnelio.data.rest;

import com.google.gson.annotations.Expose;
import com.telnelio.data.rest.QuestionResource.QuestionCorrectness;
import com.telnelio.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class QuestionResponseResource extends Entity {

	private static final long serialVersionUID = 2433112186295074115L;
	
	@Column
	private long roundId;

	@Column
	private long questionId;

	/**
	 * The counts are boxed Integers in nullable columns, so a count that was never supplied stays
	 * null instead of reading as zero; callers that unbox them must check for null first.
	 */
	@Column(nullable = true)
	@Expose
	private Integer totalQuestionCount;
	
	@Column(nullable = true)
	@Expose
	private Integer masteredQuestionCount;
	
	@Column(nullable = true)
	@Expose
	private Integer unseenCount;		
	
	@Column(nullable = true)
	@Expose
	private Integer misinformedCount;	
	
	@Column(nullable = true)
	@Expose
	private Integer uninformedCount;
	
	@Column(nullable = true)
	@Expose
	private Integer notSureCount;

	@Column(nullable = true)
	@Expose
	private Integer informedCount;
	
	@Column(nullable = true)
	@Expose
	private Integer onceCorrectCount;
	
	@Column(nullable = true)
	@Expose
	private Integer twiceCorrectCount;
	
	@Column(nullable = true)
	@Expose
	private String confidence;
	
	@Column(nullable = true)
	@Expose
	private String completionAlgorithmType;		
	
	@Column(nullable = true)
	@Expose
	private Integer completionPercentage;
	
	/** Date the question was displayed to the user in Epoch time */
	@Column(nullable = true)
	private Long questionRawDate;
	
	/** Date the answers were confirmed, formatted */  
	@Expose
	private String answerDate;	
		
	/** Date the answers were confirmed in Epoch time */
	@Column(nullable = true)
	private Long answerRawDate;
	
	/** Date the review questions were displayed to the user in Epoch time */
	@Column(nullable = true)
	private Long reviewStartRawDate;	
	
	/** Date the review questions were answered by the user in Epoch time */
	@Column(nullable = true)
	private Long reviewEndRawDate;
	
	/**
	 * Exposed but not persisted; setAnswerRawDate recomputes it from the two raw timestamps.
	 */
	@Expose
	private Integer questionSeconds;
	
	/**
	 * Exposed but not persisted; setReviewEndRawDate fills it from the review start and end
	 * timestamps.
	 */
	@Expose
	private Integer reviewSeconds;		
	
	/** 
	 * String form of the correctness as sent by the API;
	 * converted to questionCorrectness on first access.
	 */
	@Expose
	private String correctness;
	
	/**
	 * Persisted but not exposed; it caches the enum parsed from correctness, or holds a value set
	 * directly through setQuestionCorrectness.
	 */
	@Column(nullable = true)
	private QuestionCorrectness questionCorrectness;	
	

	@Expose
	@Column(nullable = true)
	private Long correctAnswerId;
		
	@Expose
	@Column(nullable = true)
	private Boolean moduleComplete;
	
	/** Collection of answers */
	@Expose
	@Column(nullable = true, eager = true)
	private ArrayList<AnswerResponseResource> answerList;
	
	@Column
	private String userKey;
	
	@Expose
	@Column(nullable = true)
	private String avatarMessage;	
			
	@Expose
	@Column(nullable = true)
	private Integer questionsMastered;	
	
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

	public Integer getTotalQuestionCount() {
		return totalQuestionCount;
	}

	public void setTotalQuestionCount(Integer totalQuestionCount) {
		this.totalQuestionCount = totalQuestionCount;
	}

	public Integer getMasteredQuestionCount() {
		return masteredQuestionCount;
	}

	public void setMasteredQuestionCount(Integer masteredQuestionCount) {
		this.masteredQuestionCount = masteredQuestionCount;
	}

	public Integer getUnseenCount() {
		return unseenCount;
	}

	public void setUnseenCount(Integer unseenCount) {
		this.unseenCount = unseenCount;
	}

	public Integer getMisinformedCount() {
		return misinformedCount;
	}

	public void setMisinformedCount(Integer misinformedCount) {
		this.misinformedCount = misinformedCount;
	}

	public Integer getUninformedCount() {
		return uninformedCount;
	}

	public void setUninformedCount(Integer uninformedCount) {
		this.uninformedCount = uninformedCount;
	}

	public Integer getNotSureCount() {
		return notSureCount;
	}

	public void setNotSureCount(Integer notSureCount) {
		this.notSureCount = notSureCount;
	}

	public Integer getInformedCount() {
		return informedCount;
	}

	public void setInformedCount(Integer informedCount) {
		this.informedCount = informedCount;
	}

	public Integer getOnceCorrectCount() {
		return onceCorrectCount;
	}

	public void setOnceCorrectCount(Integer onceCorrectCount) {
		this.onceCorrectCount = onceCorrectCount;
	}

	public Integer getTwiceCorrectCount() {
		return twiceCorrectCount;
	}

	public void setTwiceCorrectCount(Integer twiceCorrectCount) {
		this.twiceCorrectCount = twiceCorrectCount;
	}
	
	public Integer getCompletionPercentage() {
		return completionPercentage;
	}

	public void setCompletionPercentage(Integer completionPercentage) {
		this.completionPercentage = completionPercentage;
	}
	
	public String getCompletionAlgorithmType() {
		return completionAlgorithmType;
	}

	public void setCompletionAlgorithmType(String completionAlgorithmType) {
		this.completionAlgorithmType = completionAlgorithmType;
	}
	
	/**
	 * Returns the same boxed field as isModuleComplete, which may be null.
	 */
	public Boolean getModuleComplete() {
		return moduleComplete;
	}

	public Integer getQuestionSeconds() {
		return questionSeconds;
	}
	
	public void setQuestionSeconds(Integer questionSeconds) {
		this.questionSeconds = questionSeconds;
	}	
		
	public Integer getReviewSeconds() {
		return reviewSeconds;
	}

	public void setReviewSeconds(Integer reviewSeconds) {
		this.reviewSeconds = reviewSeconds;
	}		

	/**
	 * Parses correctness only while the cached enum is still null; after that the cache wins, so a
	 * later change to correctness is not seen. valueOf needs the exact constant name and throws
	 * IllegalArgumentException for any other non-null string.
	 */
	public QuestionCorrectness getQuestionCorrectness() {
		if ( correctness != null && questionCorrectness == null ) {
			questionCorrectness = QuestionResource.QuestionCorrectness.valueOf( correctness );
		}
		return questionCorrectness;
	}

	public void setQuestionCorrectness(QuestionCorrectness questionCorrectness) {
		this.questionCorrectness = questionCorrectness;
	}	
	
	public String getConfidence() {
		return confidence;
	}

	public void setConfidence(String confidence) {
		this.confidence = confidence;
	}
	
	public Long getCorrectAnswerId() {
		return correctAnswerId;
	}

	public void setCorrectAnswerId(Long correctAnswerId) {
		this.correctAnswerId = correctAnswerId;
	}	
	
	public Boolean isModuleComplete() {
		return moduleComplete;
	}

	public void setModuleComplete(Boolean moduleComplete) {
		this.moduleComplete = moduleComplete;
	}
	
	public String getAvatarMessage() {
		return avatarMessage;
	}
	
	public void setAvatarMessage(String avatarMessage) {
		this.avatarMessage = avatarMessage;
	}
	
	public Integer getQuestionsMastered() {
		return questionsMastered;
	}
	
	public void setQuestionsMastered(Integer questionsMastered) {
		this.questionsMastered = questionsMastered;
	}	
	
	public Date getQuestionRawDate() {
		return questionRawDate == null ? null : new Date ( questionRawDate );
	}

	/**
	 * Only the first call takes effect, keeping the earliest display time; later calls are
	 * ignored. The argument must be non-null on that first call, since getTime is called on it.
	 */
	public void setQuestionRawDate(Date questionRawDate) {
		if ( this.questionRawDate == null ) {
			this.questionRawDate = questionRawDate.getTime();
		}
	}
	
	public String getQuestionDate() {	
		return StringUtils.formatTimestamp( questionRawDate );
	}
	
	/**
	 * Unlike setQuestionRawDate, this overwrites the stored time unconditionally with the value
	 * parsed from the formatted string.
	 */
	public void setQuestionDate(String questionDate) {
		this.questionRawDate = StringUtils.formatTimestamp( questionDate );
	}
	
	/**
	 * answerDate is a derived copy of answerRawDate, refreshed on every read and by both answer
	 * setters, so it never lags behind the raw value.
	 */
	private void calcAnswerDate() {
		answerDate = StringUtils.formatTimestamp( answerRawDate );
	}
	
	public String getAnswerDate() {
		calcAnswerDate();
		return answerDate;
	}
	
	public void setAnswerDate(String answerDate) {
		this.answerRawDate = StringUtils.formatTimestamp( answerDate );
		calcAnswerDate();
	}
	
	public Date getAnswerRawDate() {
		return answerRawDate == null ? null : new Date ( answerRawDate );
	}
	
	/**
	 * Requires questionRawDate to be set, since unboxing a null start throws NullPointerException.
	 * Example: displayed at 1000000 ms and answered at 1045900 ms gives 45900 / 1000 = 45 seconds,
	 * the remainder being dropped by integer division.
	 */
	public void setAnswerRawDate(Date answerRawDate) {
		this.answerRawDate = answerRawDate.getTime();	
		calcAnswerDate();
		questionSeconds = (int) (( this.answerRawDate - this.questionRawDate ) / 1000 );
	}

	public Date getReviewStartRawDate() {
		return reviewStartRawDate == null ? null : new Date ( reviewStartRawDate );
	}

	public void setReviewStartRawDate(Date reviewStartRawDate) {
		this.reviewStartRawDate = reviewStartRawDate.getTime();
	}

	public Date getReviewEndRawDate() {
		return reviewEndRawDate == null ? null : new Date ( reviewEndRawDate );
	}

	/**
	 * Requires reviewStartRawDate to be set first, for the same unboxing reason. Example: a start
	 * of 2000000 ms and an end of 2012500 ms give reviewSeconds 12.
	 */
	public void setReviewEndRawDate(Date reviewEndRawDate) {
		this.reviewEndRawDate = reviewEndRawDate.getTime();
		reviewSeconds = (int) (( this.reviewEndRawDate - this.reviewStartRawDate ) / 1000 );
	}		
	
	public ArrayList<AnswerResponseResource> getAnswerList() {
		return answerList;
	}
	
	public void setAnswerList(ArrayList<AnswerResponseResource> answerList) {
		this.answerList = answerList;
	}

}
