/*
 * Sidebar entry for one chapter, labelled with the chapter title string and the chapter's name;
 * clicking it opens the list of modules for that chapter.
 */
package com.telnelio.view;

import android.content.Context;
import android.content.Intent;

import com.telnelio.R;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.logic.IntentFactory;

public class ChapterSidebarItem extends SidebarItem {

	protected static int DEFAULT_ICON = R.drawable.icon_breadcrum_3b;

	protected static int BRANCH_ICON = R.drawable.icon_breadcrum_3;

	private CourseResource mCourse;
	private PublishedCurriculumResource mCurriculum;
	private DisplayCurriculumResource mChapter;

	public ChapterSidebarItem(Context context, CourseResource course, PublishedCurriculumResource curriculum, DisplayCurriculumResource chapter) {
		super(context.getResources().getString(R.string.ChapterTitle), chapter.getName());
		
		mCourse = course;
		mCurriculum = curriculum;
		mChapter = chapter;
		
		mIcon = DEFAULT_ICON;
		
		// mIcon and mId are inherited; showAsBranch later swaps the icon for the branch variant.
		mId = R.id.sidebar_item_chapter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showAsBranch() {
		mIcon = BRANCH_ICON;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void onClick(Context context) {
		// The modules screen is addressed by the course key, curriculum key and the chapter's
		// curriculum key, with the flag set to false.
		Intent intent = IntentFactory.getInstance().getModulesIntent(context, mCourse.getKey(), mCurriculum.getKey(), mChapter.getCurricKey(), false);
		context.startActivity(intent);
	}
}
