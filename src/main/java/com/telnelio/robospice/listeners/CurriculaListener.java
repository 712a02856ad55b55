/*
 * Prepares a downloaded published curriculum for storage by stamping it with the course key given
 * at construction. The curriculum is then passed to the manager together with that key. A subclass
 * must supply the failure callback.
 */
package com.telnelio.robospice.listeners;

import android.content.Context;

import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class CurriculaListener implements
		RequestListener<PublishedCurriculumResource> {

	protected Context mContext;
	protected String mCourseKey;
	protected String mCurriculumKey;

	public CurriculaListener(Context context, String courseKey,
			String curriculumKey) {
		mContext = context;
		mCourseKey = courseKey;
		mCurriculumKey = curriculumKey;
	}

	@Override
	public void onRequestSuccess(PublishedCurriculumResource result) {
		// The image index is read before the key setters run and written back afterwards, so the
		// stored curriculum keeps the downloaded value.
		int imageIndex = result.getImageIndex();
		// The course key goes into both the parent key and the course key.
		result.setParentKey(mCourseKey);
		result.setCourseKey(mCourseKey);
		result.setImageIndex(imageIndex);

		PublishedCurriculumManager mgr = new PublishedCurriculumManager(
				mContext);
		mgr.deleteAndCreate(result, mCourseKey);
	}
}
