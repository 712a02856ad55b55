/*
 * Looks up the current user's published questions by their self URI; create, update and delete are
 * inherited from the entity manager.
 */
package com.telnelio.data.manager;

import android.content.Context;

import com.telnelio.data.rest.PublishedQuestionResource;
import com.telnelio.utils.Preferences;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;

public class PublishedQuestionManager extends EntityManager<PublishedQuestionResource> {
	public PublishedQuestionManager(Context context) {
		super(PublishedQuestionResource.class, context);
	}

	/**
	 * Matches the self column exactly; returns null when no row matches.
	 */
	public PublishedQuestionResource readByPublishedQuestionUri(String uri) {
		return super.readFirst(super.select()
				.where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext()))
				.where("self", Is.EQUAL, uri));
	}
}
