/*
 * Reuses the grid fragment's views, listeners and loading, and swaps in the list layout and a
 * CoursesListAdapter. Its own mAdapter hides the parent's, which stays null, so setItems is
 * overridden to feed this one.
 */
package com.telnelio.fragment;

import android.widget.ListAdapter;

import com.telnelio.R;
import com.telnelio.adapter.CoursesListAdapter;
import com.telnelio.data.rest.CourseResource;

import java.util.ArrayList;

/**
 * Fragment to display the user's courses in a list
 */
public class CoursesListFragment extends CoursesGridFragment {

    private CoursesListAdapter mAdapter;

    @Override
    protected int getLayout() {
        return R.layout.fragment_courses_list;
    }

    @Override
    protected ListAdapter createAdapter() {
        mAdapter = new CoursesListAdapter(mContext);
        return mAdapter;
    }

    @Override
    protected void setItems(ArrayList<CourseResource> courses) {
        mAdapter.setItems(courses);
    }
}
