/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Chris Banes'
 * Android-PullToRefresh, not served by any registry). Only what the older CurriculumFragment and
 * Registrations*Fragment call: a layout that wraps a scrolling view, tells its OnRefreshListener
 * when the user pulls it down from the top past a trigger distance, and is told by
 * onRefreshComplete() when the refresh has ended. While a refresh runs no new one starts.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Told when the user has pulled the view down far enough to refresh it.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The pulled content follows the finger at this fraction of the drag. */
    private static final float PULL_RESISTANCE = 0.5f;
    /** Drag distance, in dp, that starts a refresh. */
    private static final int TRIGGER_DISTANCE_DP = 80;

    private final T mRefreshableView;
    private final int mTouchSlop;
    private final float mTriggerDistance;

    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = TRIGGER_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the wrapped scrolling view. Called from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * @return true when the wrapped view shows its first item at the top, so a downward drag
     *         means a pull rather than a scroll.
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Ends the running refresh, so the next pull starts another one.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            mBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mRefreshing && isReadyForPull() && event.getY() - mDownY > mTouchSlop) {
                mBeingDragged = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mBeingDragged = false;
            break;
        default:
            break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mBeingDragged) {
            return super.onTouchEvent(event);
        }
        float pulled = Math.max(0f, event.getY() - mDownY);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            mRefreshableView.setTranslationY(pulled * PULL_RESISTANCE);
            return true;
        case MotionEvent.ACTION_UP:
            mBeingDragged = false;
            mRefreshableView.setTranslationY(0f);
            if (pulled * PULL_RESISTANCE >= mTriggerDistance && !mRefreshing) {
                mRefreshing = true;
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(this);
                }
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            mBeingDragged = false;
            mRefreshableView.setTranslationY(0f);
            return true;
        default:
            return true;
        }
    }
}
