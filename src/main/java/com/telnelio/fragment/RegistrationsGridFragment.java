/*
 * Grid variant of the registrations screen. onCreateView binds the base class's shared fields to
 * the grid layout's views. onActivityCreated attaches a RegistrationGridAdapter with no cursor
 * yet, registers this fragment for item clicks and pull-to-refresh, then calls init.
 */
package com.telnelio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.telnelio.R;
import com.telnelio.adapter.RegistrationGridAdapter;

/**
 * Fragment to display registations in a grid
 */
public class RegistrationsGridFragment extends RegistrationsFragment implements PullToRefreshBase.OnRefreshListener<GridView>, AdapterView.OnItemClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts without a cursor; getRegistrations later supplies one through
        // changeCursor.
        mAdapter = new RegistrationGridAdapter(mContext, null);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnRefreshListener(this);

        // Called after super so that the user id and flags read from the arguments are already
        // set.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registrations_grid, container, false);
        mGridView = (PullToRefreshGridView) rootView.findViewById(R.id.grid_registrations);
        mRefreshButton = (Button) rootView.findViewById(R.id.noRegistratonBtn);
        mNoRegistrationsTV = (TextView) rootView.findViewById(R.id.noRegistrationTV);

        return rootView;
    }
}
