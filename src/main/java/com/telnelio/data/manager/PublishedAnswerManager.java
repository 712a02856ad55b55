/*
 * Entity manager for published answer rows; it adds nothing to the inherited create, read, update
 * and delete operations.
 */
package com.telnelio.data.manager;

import android.content.Context;

import com.telnelio.data.rest.PublishedAnswerResource;

import org.droidparts.persist.sql.EntityManager;

public class PublishedAnswerManager extends EntityManager<PublishedAnswerResource> {
    public PublishedAnswerManager(Context context) {
        super(PublishedAnswerResource.class, context);
    }
}
