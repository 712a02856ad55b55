/*
 * Saves a downloaded list of course curricula through the curriculum manager once the request
 * succeeds. The class is abstract and implements only the success callback, so a subclass must
 * supply onRequestFailure.
 */
package com.telnelio.robospice.listeners;

import android.content.Context;

import com.telnelio.data.manager.CourseCurriculumManager;
import com.telnelio.data.rest.CourseCurriculumResource;
import com.telnelio.data.rest.CourseCurriculumResourceList;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class CourseCurriculaListener implements
		RequestListener<CourseCurriculumResourceList> {

	protected Context mContext;

	public CourseCurriculaListener(Context context, String courseKey) {
		mContext = context;
	}

	@Override
	public void onRequestSuccess(CourseCurriculumResourceList result) {
		CourseCurriculumManager mgr = new CourseCurriculumManager(mContext);
		// Each item is passed to create one at a time, and nothing is deleted beforehand here.
		for (CourseCurriculumResource sc : result.getItems()) {
			mgr.create(sc);
		}
	}

}
