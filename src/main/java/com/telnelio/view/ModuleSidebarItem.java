/*
 * Sidebar entry for a module within a course, curriculum and chapter; it keeps all of those
 * resources plus an assignment so that a click can open the module info screen with every key it
 * needs.
 */
package com.telnelio.view;

import android.content.Context;
import android.content.Intent;

import com.telnelio.R;
import com.telnelio.data.rest.CourseResource;
import com.telnelio.data.rest.DisplayAssignmentResource;
import com.telnelio.data.rest.DisplayCurriculumResource;
import com.telnelio.data.rest.PublishedCurriculumResource;
import com.telnelio.logic.IntentFactory;

public class ModuleSidebarItem extends SidebarItem {

    protected static int DEFAULT_ICON = R.drawable.icon_breadcrum_4;

    private CourseResource mCourse;
    private PublishedCurriculumResource mCurriculum;
    private DisplayCurriculumResource mChapter;
    private DisplayCurriculumResource mModule;
    private DisplayAssignmentResource mAssignment;

    public ModuleSidebarItem(Context context, CourseResource course, PublishedCurriculumResource curriculum,
                             DisplayCurriculumResource chapter, DisplayCurriculumResource module,
                             DisplayAssignmentResource assignment) {

        // The module label string becomes the item name and the module's own name the title.
        super(context.getResources().getString(R.string.ModuleTitle), module.getName());

        mCourse = course;
        mCurriculum = curriculum;
        mChapter = chapter;
        mModule = module;
        mAssignment = assignment;
        mIcon = DEFAULT_ICON;
        mId = R.id.sidebar_item_module;
    }

    /**
     * Leaves the icon as it is, so module items look the same whether or not they are shown as a
     * branch.
     */
    @Override
    public void showAsBranch() {
    }

    @Override
    public void onClick(Context context) {
        // Chapter and module are identified by their curriculum keys, and the assignment by its
        // assignment key.
        Intent intent = IntentFactory.getInstance().getModuleInfoIntent(context, mCourse.getKey(), mCurriculum.getKey(),
                mChapter.getCurricKey(), mModule.getCurricKey(), mAssignment.getAssignmentKey());
        context.startActivity(intent);
    }
}
