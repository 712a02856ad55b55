/*
 * Looks up the current user's published learning units by their self URI; create, update and
 * delete are inherited from the entity manager.
 */
package com.telnelio.data.manager;

import android.content.Context;

import com.telnelio.data.rest.PublishedLearningUnitResource;
import com.telnelio.utils.Preferences;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;

public class PublishedLearningUnitManager extends EntityManager<PublishedLearningUnitResource> {
	public PublishedLearningUnitManager(Context context) {
		super(PublishedLearningUnitResource.class, context);
	}

	/**
	 * Matches the self column exactly; returns null when no row matches.
	 */
	public PublishedLearningUnitResource readByUri(String uri) {
		return super.readFirst(super.select()
				.where("userKey", Is.EQUAL, Preferences.getUserKey(this.getContext()))
				.where("self", Is.EQUAL, uri));
	}
}
