/*
 * Represents one question as asked in a user's round: its link to the published question, timing,
 * display settings and the answers offered. It is stored as an entity, with the answers loaded
 * eagerly. Confidence and correctness arrive as enum name strings and become stored enum columns
 * the first time they are requested. prepare forces both conversions and derives reviewed from
 * reviewSeconds. The helper methods filter answerList for selected, correct, or
 * selected-and-correct answers, and find an answer by id.
 */
package com.telnelio.data.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class QuestionResource extends Entity {

	/**
	 * Constant names must match the confidence strings exactly, because valueOf is case-sensitive
	 * and throws on any other text.
	 */
	public enum QuestionConfidence {
		PartSure, Sure, NotSure, OneAnswerPartSure
	}

	public enum QuestionCorrectness {
		Incorrect, Correct, PartiallyCorrect, NoAnswerSelected
	};
	private static final long			serialVersionUID	= 1026277218068489508L;
	/**
	 * The JSON key id is read into questionId, kept separate from the id field inherited from
	 * Entity.
	 */
	@Expose
	@SerializedName("id")
	@Column
	private long						questionId;

	@Expose
	@Column(nullable = true)
	private String						self;
	@Column
	private String userKey;
	@Column
	private long						roundId;
	@Expose
	@Column
	private String						publishedQuestionUri;
	@Expose
	@Column
	private boolean						answered;

	/**
	 * Enum name string from JSON. It is not a column, so after a database load only
	 * questionConfidence holds the value.
	 */
	@Expose
	private String						confidence;
	@Column(nullable = true)
	private QuestionConfidence			questionConfidence;

	@Expose
	private String						correctness;
	@Column(nullable = true)
	private QuestionCorrectness			questionCorrectness;

	@Expose
	@Column
	private int							quizSeconds;
	@Expose
	@Column
	private int							reviewSeconds;
	/**
	 * Defaults to false and is recomputed by prepare.
	 */
	@Column
	private boolean						reviewed	= false;
	@Expose
	@Column(nullable = true)
	private String						lerningUnitUri;
	@Expose
	@Column
	private int							displayOrder;
	@Expose
	@Column
	private boolean						hideQuestionIntroImages;
	@Expose
	@Column(eager = true)
	private ArrayList<AnswerResource>	answerList;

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

	public String getPublishedQuestionUri() {
		return publishedQuestionUri;
	}

	public void setPublishedQuestionUri(String publishedQuestionUri) {
		this.publishedQuestionUri = publishedQuestionUri;
	}

	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	/**
	 * Converts confidence only while the enum is unset. A null string leaves the result null
	 * instead of throwing, and a value set through the setter takes precedence over the string.
	 */
	public QuestionConfidence getQuestionConfidence() {
		if (confidence != null && questionConfidence == null) {
			questionConfidence = QuestionConfidence.valueOf(confidence);
		}
		return questionConfidence;
	}

	public void setQuestionConfidence(QuestionConfidence questionConfidence) {
		this.questionConfidence = questionConfidence;
	}

	/**
	 * Same lazy conversion as confidence; an unknown name throws from valueOf.
	 */
	public QuestionCorrectness getQuestionCorrectness() {
		if (correctness != null && questionCorrectness == null) {
			questionCorrectness = QuestionCorrectness.valueOf(correctness);
		}
		return questionCorrectness;
	}

	public void setQuestionCorrectness(QuestionCorrectness questionCorrectness) {
		this.questionCorrectness = questionCorrectness;
	}

	public int getQuizSeconds() {
		return quizSeconds;
	}

	public void setQuizSeconds(int quizSeconds) {
		this.quizSeconds = quizSeconds;
	}

	public int getReviewSeconds() {
		return reviewSeconds;
	}

	public void setReviewSeconds(int reviewSeconds) {
		this.reviewSeconds = reviewSeconds;
	}

	public String getLerningUnitUri() {
		return lerningUnitUri;
	}

	public void setLerningUnitUri(String lerningUnitUri) {
		this.lerningUnitUri = lerningUnitUri;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public boolean isHideQuestionIntroImages() {
		return hideQuestionIntroImages;
	}

	public void setHideQuestionIntroImages(boolean hideQuestionIntroImages) {
		this.hideQuestionIntroImages = hideQuestionIntroImages;
	}

	public boolean isReviewed() {
		return reviewed;
	}

	public void setReviewed(boolean reviewed) {
		this.reviewed = reviewed;
	}

	public ArrayList<AnswerResource> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(ArrayList<AnswerResource> answerList) {
		this.answerList = answerList;
	}

	/**
	 * Scans the whole list without stopping, so with duplicate ids the last match is returned.
	 * Returns null when nothing matches.
	 */
	public AnswerResource findAnswerById(Long answerId) {
		AnswerResource foundAnswer = null;
		for (AnswerResource a : answerList) {
			if (a.getAnswerId() == answerId) {
				foundAnswer = a;
			}
		}
		return foundAnswer;
	}

	/**
	 * Each filter keeps the order of answerList and returns a new list, empty when nothing
	 * qualifies; answerList must be non-null.
	 */
	public ArrayList<AnswerResource> getSelectedAnswers() {
		ArrayList<AnswerResource> selectedAnswers = new ArrayList<AnswerResource>();
		for (AnswerResource a : answerList) {
			if (a.isSelected()) {
				selectedAnswers.add(a);
			}
		}

		return selectedAnswers;
	}

	public ArrayList<AnswerResource> getCorrectAnswers() {
		ArrayList<AnswerResource> correctAnswers = new ArrayList<AnswerResource>();
		for (AnswerResource a : answerList) {
			if (a.isCorrect()) {
				correctAnswers.add(a);
			}
		}

		return correctAnswers;
	}

	/**
	 * Intersection of the two filters above: answers A (selected, correct), B (selected, wrong)
	 * and C (unselected, correct) give [A].
	 */
	public ArrayList<AnswerResource> getSelectedCorrectAnswers() {
		ArrayList<AnswerResource> correctAnswers = new ArrayList<AnswerResource>();
		for (AnswerResource a : answerList) {
			if (a.isSelected() && a.isCorrect()) {
				correctAnswers.add(a);
			}
		}
		return correctAnswers;
	}

	/**
	 * Example: reviewSeconds 0 leaves reviewed false, and 15 sets it true. The enum conversions
	 * throw if the strings are set but are not constant names.
	 */
	public void prepare() {
		getQuestionConfidence();
		getQuestionCorrectness();
		setReviewed(reviewSeconds > 0);
	}

	/**
	 * Compares the JSON-backed fields, using the raw confidence and correctness strings rather
	 * than the enums. It ignores userKey, roundId, reviewed and the inherited id, so two copies of
	 * a question that differ only in round id count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		QuestionResource other = (QuestionResource) obj;
		if (answerList == null) {
			if (other.answerList != null) return false;
		} else if (!answerList.equals(other.answerList)) return false;
		if (answered != other.answered) return false;
		if (confidence == null) {
			if (other.confidence != null) return false;
		} else if (!confidence.equals(other.confidence)) return false;
		if (correctness == null) {
			if (other.correctness != null) return false;
		} else if (!correctness.equals(other.correctness)) return false;
		if (displayOrder != other.displayOrder) return false;
		if (hideQuestionIntroImages != other.hideQuestionIntroImages) return false;
		if (lerningUnitUri == null) {
			if (other.lerningUnitUri != null) return false;
		} else if (!lerningUnitUri.equals(other.lerningUnitUri)) return false;
		if (publishedQuestionUri == null) {
			if (other.publishedQuestionUri != null) return false;
		} else if (!publishedQuestionUri.equals(other.publishedQuestionUri)) return false;
		if (questionId != other.questionId) return false;
		if (quizSeconds != other.quizSeconds) return false;
		if (reviewSeconds != other.reviewSeconds) return false;
		if (self == null) {
			if (other.self != null) return false;
		} else if (!self.equals(other.self)) return false;
		return true;
	}

}
