/*
 * Sidebar entry for a curriculum: it shows the curriculum label with the curriculum's name, swaps
 * to a second icon when shown as a branch, and on click opens the chapter list for that course and
 * curriculum.
 */
package com.telnelio.view;

import android.content.Context;
import android.content.Intent;

import com.telnelio.R;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.logic.IntentFactory;

public class CurriculumSidebarItem extends SidebarItem {

    protected static int DEFAULT_ICON = R.drawable.icon_breadcrum_2b;
    protected static int BRANCH_ICON = R.drawable.icon_breadcrum_2;

    private CourseResource mCourse;
    private PublishedCurriculumResource mCurriculum;

    public CurriculumSidebarItem(Context context, CourseResource course, PublishedCurriculumResource curriculum) {
        // The string resource becomes the item name and the curriculum name the title, matching
        // SidebarItem's (name, title) order.
        super(context.getResources().getString(R.string.CurriculumTitle), curriculum.getName());

        mCourse = course;
        mCurriculum = curriculum;
        mIcon = DEFAULT_ICON;
        mId = R.id.sidebar_item_curriculum;
    }

    @Override
    public void showAsBranch() {
        mIcon = BRANCH_ICON;
    }

    @Override
    public void onClick(Context context) {
        Intent intent = IntentFactory.getInstance().getChaptersIntent(context, mCourse.getKey(), mCurriculum.getKey());
        context.startActivity(intent);
    }
}
