/*
 * Holds one published question with its answer options and answer history, stored as an entity
 * whose list fields load eagerly. Each of three pieces of raw markup (question, introduction,
 * explanation) has a parsed cache column that is filled on first request through HtmlUtil and
 * saved back with PublishedQuestionManager. Answers are matched to a user's round by comparing
 * each AnswerResource's published answer URI with a PublishedAnswerResource's self value.
 */
package com.telnelio.data.rest;

import android.content.Context;

import com.telnelio.data.manager.PublishedQuestionManager;
import com.telnelio.utils.HtmlUtil;
import com.telnelio.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class PublishedQuestionResource extends Entity implements Serializable {

	private static final long serialVersionUID = -3330967057602344606L;

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	@Column(eager = true, nullable = true)
	private ArrayList<PublishedAnswerResource> answers;

	@Column(eager = true, nullable = true)
	private ArrayList<AnswerHistoryResource> answerHistory;

	@Column
	private String userKey;
	@Column
	private String self;

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}

	@Column
	private String learningUnitUri;
	@Column
	private String name;
	@Column
	private String questionRc;
	/**
	 * Parsed caches: null or empty means not yet computed, and each getter below fills only its
	 * own field.
	 */
	@Column(nullable = true)
	private String questionRcParsed;
	@Column(nullable = true)
	private String introductionRc;
	@Column(nullable = true)
	private String introductionRcParsed;
	@Column(nullable = true)
	private String explanationRc;
	@Column(nullable = true)
	private String explanationRcParsed;
	@Column
	private int version;
	@Column
	private boolean hasModalIntroduction;
	@Column(nullable = true)
	private String locale;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuestionRc() {
		return questionRc;
	}

	public void setQuestionRc(String questionRc) {
		this.questionRc = questionRc;
	}

	public String getIntroductionRc() {
		return introductionRc;
	}

	public void setIntroductionRc(String introductionRc) {
		this.introductionRc = introductionRc;
	}

	public String getExplanationRc() {
		return explanationRc;
	}

	public void setExplanationRc(String explanationRc) {
		this.explanationRc = explanationRc;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isHasModalIntroduction() {
		return hasModalIntroduction;
	}

	public void setHasModalIntroduction(boolean hasModalIntroduction) {
		this.hasModalIntroduction = hasModalIntroduction;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public ArrayList<PublishedAnswerResource> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<PublishedAnswerResource> answers) {
		this.answers = answers;
	}

	public String getLearningUnitUri() {
		return learningUnitUri;
	}

	public void setLearningUnitUri(String learningUnitUri) {
		this.learningUnitUri = learningUnitUri;
	}

	public ArrayList<AnswerHistoryResource> getAnswerHistory() {
		return answerHistory;
	}

	public void setAnswerHistory(ArrayList<AnswerHistoryResource> answerHistory) {
		this.answerHistory = answerHistory;
	}

	/**
	 * Same caching pattern as the other two parsed getters. Each getter persists the whole entity,
	 * so reading several of them on cold caches triggers one update per getter.
	 */
	public String getIntroductionParsed(Context context) {
		if (StringUtils.isNullOrEmpty(introductionRcParsed)) {
			introductionRcParsed = HtmlUtil.processRawHtml(context, introductionRc);
			new PublishedQuestionManager(context).update(this);
		}
		return introductionRcParsed;
	}

	/**
	 * Converts questionRc on first use and persists the result; later calls return the cached
	 * text.
	 */
	public String getQuestionParsed(Context context) {
		if (StringUtils.isNullOrEmpty(questionRcParsed)) {
			questionRcParsed = HtmlUtil.processRawHtml(context, questionRc);
			new PublishedQuestionManager(context).update(this);
		}
		return questionRcParsed;
	}

	/**
	 * Converts explanationRc on first use and persists the result; with a null explanation the
	 * outcome depends on HtmlUtil.
	 */
	public String getExplanationParsed(Context context) {
		if (StringUtils.isNullOrEmpty(explanationRcParsed)) {
			explanationRcParsed = HtmlUtil.processRawHtml(context, explanationRc);
			new PublishedQuestionManager(context).update(this);
		}
		return explanationRcParsed;
	}

	/**
	 * Linear search of answers that returns the first entry whose self equals the argument, or
	 * null when none matches. answers must be non-null, and each entry's getSelf must be non-null
	 * because equals is called on it.
	 */
	public PublishedAnswerResource getAnswerBy(String self) {
		PublishedAnswerResource answer = null;
		for (PublishedAnswerResource a : answers) {
			if (a.getSelf().equals(self)) {
				answer = a;
				break;
			}
		}
		return answer;
	}

	/**
	 * Maps each answer of the round question q, in q's order, to its published counterpart. An
	 * unmatched URI adds null at that position, so the result always has the same size as q's
	 * answer list. Example: answers pointing to URIs B then A yield [published B, published A].
	 */
	public ArrayList<PublishedAnswerResource> getRoundAnswers(QuestionResource q) {
		ArrayList<PublishedAnswerResource> answersForRound = new ArrayList<PublishedAnswerResource>();
		for (AnswerResource a : q.getAnswerList()) {
			answersForRound.add(getAnswerBy(a.getPublishedAnswerUri()));
		}

		return answersForRound;
	}

	/**
	 * Equal when the answer lists match and the versions are the same; names, markup, locale and
	 * history are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		PublishedQuestionResource other = (PublishedQuestionResource) obj;
		if (answers == null) {
			if (other.answers != null) return false;
		} else if (!answers.equals(other.answers)) return false;
		if (version != other.version) return false;
		return true;
	}

	/**
	 * Keeps the order of answers and returns a new list, which is empty when none are correct.
	 */
	public ArrayList<PublishedAnswerResource> getCorrectAnswers() {
		ArrayList<PublishedAnswerResource> correctAnswers = new ArrayList<PublishedAnswerResource>();
		for (PublishedAnswerResource a : answers) {
			if (a.isCorrect()) {
				correctAnswers.add(a);
			}
		}

		return correctAnswers;
	}

}
