/*
 * Shows the courses in a grid inside a swipe-to-refresh layout. onCreateView binds the views whose
 * fields the base fragment declares, onActivityCreated attaches the adapter and listeners and
 * starts loading, and the base fragment's fillCourses hands results back through setItems.
 * getLayout and createAdapter are the hooks a subclass overrides to change the layout and the
 * adapter.
 */
package com.telnelio.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.adapter.CoursesGridAdapter;
import com.telnelio.data.rest.CourseResource;

import java.util.ArrayList;

/**
 * Fragment to display the user's courses in a grid
 */
public class CoursesGridFragment extends BaseCoursesFragment implements SwipeRefreshLayout.OnRefreshListener {

    private CoursesGridAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout(), container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_courses);
        mGridView = (GridView) rootView.findViewById(R.id.grid_courses);
        mRefreshButton = (Button) rootView.findViewById(R.id.noCoursesBtn);
        mNoCoursesTV = (TextView) rootView.findViewById(R.id.noCoursesTV);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGridView.setAdapter(createAdapter());
        mGridView.setOnItemClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The first load passes true and a swipe refresh passes false; what the flag changes is
        // decided in fillCourses.
        fillCourses(true);
    }

    protected int getLayout() {
        return R.layout.fragment_courses_grid;
    }

    /**
     * The adapter is kept in mAdapter so that setItems can reach it; a subclass that overrides
     * this method must also override setItems.
     */
    protected ListAdapter createAdapter() {
        mAdapter = new CoursesGridAdapter(mContext);
        return mAdapter;
    }

    @Override
    public void onRefresh() {
        fillCourses(false);
    }

    @Override
    protected void setItems(ArrayList<CourseResource> courses) {
        mAdapter.setItems(courses);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fetchCourseCurricula(((CourseResource) parent.getItemAtPosition(position)).getKey());
    }
}
