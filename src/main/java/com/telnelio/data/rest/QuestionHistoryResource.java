/*
 * Plain serializable pair linking a published question URI to its list of answer history entries,
 * with no storage annotations and no logic.
 */
package com.telnelio.data.rest;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionHistoryResource implements Serializable {

	private static final long serialVersionUID = 2682355733624883986L;
	
	private String publishedQuestionUri;
	/**
	 * The getter returns this list itself, so changes made to it by callers show here.
	 */
	private ArrayList<AnswerHistoryResource> answerHistory;

	public String getPublishedQuestionUri() {
		return publishedQuestionUri;
	}

	public void setPublishedQuestionUri(String publishedQuestionUri) {
		this.publishedQuestionUri = publishedQuestionUri;
	}

	public ArrayList<AnswerHistoryResource> getAnswerHistory() {
		return answerHistory;
	}

	public void setAnswerHistory(ArrayList<AnswerHistoryResource> answerHistory) {
		this.answerHistory = answerHistory;
	}
	
}
