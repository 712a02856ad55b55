/*
 * Sidebar entry for a course, labelled with the course title string and the given title; clicking
 * it opens the curricula of that course.
 */
package com.telnelio.view;

import android.content.Context;
import android.content.Intent;

import com.telnelio.R;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.logic.IntentFactory;

public class CourseSidebarItem extends SidebarItem {

	protected static int DEFAULT_ICON = R.drawable.icon_breadcrum_1b;

	protected static int BRANCH_ICON = R.drawable.icon_breadcrum_1;

	private CourseResource mCourse;

	public CourseSidebarItem(Context context, CourseResource course, String title) {
		super(context.getResources().getString(R.string.CourseTitle), title);
		
		mCourse = course;
		
		mIcon = DEFAULT_ICON;
		
		mId = R.id.sidebar_item_course;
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
		// Only the course key is needed to open the curricula screen, launched from the context
		// passed to the click.
		Intent intent = IntentFactory.getInstance().getCurriculaIntent(context, mCourse.getKey());
		context.startActivity(intent);
	}
}
