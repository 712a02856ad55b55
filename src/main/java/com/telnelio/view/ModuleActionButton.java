/*
 * Button that labels itself from an assignment's type and status and adds a custom started
 * drawable state, so a state-list background can change its look when the assignment is not in
 * progress.
 */
package com.telnelio.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.telnelio.R;
import com.telnelio.data.rest.DisplayAssignmentResource;

public class ModuleActionButton extends Button {

    Context mContext;

    private static final int[] STATE_STARTED = {
            R.attr.state_started
    };
    private boolean mIsStarted = false;

    public ModuleActionButton(Context context) {
        super(context);
        mContext = context;
    }

    public ModuleActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ModuleActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setStatus(DisplayAssignmentResource assignment) {
        // Started here means any status other than IN_PROGRESS; an in-progress assignment gets the
        // continue label, and the others get assess or learn depending on whether it is an
        // assessment.
        mIsStarted = (assignment.getAssignmentStatus() != DisplayAssignmentResource.AssignmentStatus.IN_PROGRESS);
        if (assignment.isAssessment() && mIsStarted)
            setText(R.string.assessment_action_button_assess);
        else if (!assignment.isAssessment() && mIsStarted)
            setText(R.string.assignment_action_button_learn);
        else
            setText(R.string.assignment_action_button_learn_continue);

        // The font is read from the app's assets on each call.
        Typeface roboto = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        setTypeface(roboto);
        refreshDrawableState();
    }

    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so STATE_STARTED can be merged into the array that
        // refreshDrawableState asks for.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mIsStarted) {
            mergeDrawableStates(drawableState, STATE_STARTED);
        }
        return drawableState;
    }
}
