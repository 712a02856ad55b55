/*
 * Image button carrying the same started drawable state as ModuleActionButton, driven by an
 * assignment status alone, with no label changes.
 */
package com.telnelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.telnelio.R;
import com.telnelio.data.rest.DisplayAssignmentResource;

public class ModuleImageActionButton extends ImageButton {

    private static final int[] STATE_STARTED = {
            R.attr.state_started
    };
    private boolean mIsStarted = false;

    public ModuleImageActionButton(Context context) {
        super(context);
    }

    public ModuleImageActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModuleImageActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStatus(DisplayAssignmentResource.AssignmentStatus status) {
        // Any status other than IN_PROGRESS counts as started; refreshing the drawable state makes
        // the view call onCreateDrawableState again.
        mIsStarted = (status != DisplayAssignmentResource.AssignmentStatus.IN_PROGRESS);

        refreshDrawableState();
    }

    public int[] onCreateDrawableState(int extraSpace) {
        // Asking the parent for one more slot leaves room for the single started attribute.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mIsStarted) {
            mergeDrawableStates(drawableState, STATE_STARTED);
        }
        return drawableState;
    }
}
