/*
 * Stores a published learning unit as a droidparts entity: its self link, the owning user key, the
 * raw more-information HTML with a lazily cached processed copy, and its questions, which are
 * loaded eagerly with the row.
 */
package com.telnelio.data.rest;

import android.content.Context;

import com.telnelio.data.manager.PublishedLearningUnitManager;
import com.telnelio.utils.HtmlUtil;
import com.telnelio.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

/**
 * A learning unit of a published curriculum: its questions and its additional learning
 * ("more information") content.
 */
public class PublishedLearningUnitResource extends Entity implements Serializable {

	private static final long serialVersionUID = 4211915617434522390L;

	@Column
	private String self;
	@Column
	private String userKey;
	@Column(nullable = true)
	private String moreInformationRc;
	@Column(nullable = true)
	private String moreInformationRcParsed;
	@Column(eager = true, nullable = true)
	private ArrayList<PublishedQuestionResource> questions;

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public ArrayList<PublishedQuestionResource> getQuestions() {
		return questions;
	}

	public String getMoreInformationRc() {
		return moreInformationRc;
	}

	/**
	 * Same caching rule as PublishedQuestionResource.getIntroductionParsed.
	 */
	public String getMoreInformationParsed(Context context) {
		// The processed HTML is built from the raw HTML only when no cached copy exists, then
		// saved through the manager so later reads skip HtmlUtil; an empty result is processed
		// again on each call.
		if (StringUtils.isNullOrEmpty(moreInformationRcParsed)) {
			moreInformationRcParsed = HtmlUtil.processRawHtml(context, moreInformationRc);
			new PublishedLearningUnitManager(context).update(this);
		}
		return moreInformationRcParsed;
	}
}
