/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshGridView (Chris Banes'
 * Android-PullToRefresh, not served by any registry): a PullToRefreshBase around a GridView.
 * Only the members the older fragments call: setAdapter and setOnItemClickListener, passed on to
 * the wrapped GridView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's attributes (columns, spacing, dividers...) are meant for the wrapped view;
        // the id stays with this wrapper, which is what the fragments look up.
        GridView view = new GridView(context, attrs);
        view.setId(NO_ID);
        return view;
    }

    @Override
    protected boolean isReadyForPull() {
        GridView view = getRefreshableView();
        return view.getChildCount() == 0
                || (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
