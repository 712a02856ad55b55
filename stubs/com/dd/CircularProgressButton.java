/*
 * Stand-in for the circular-progress-button library the app was built with (a modified build that
 * added morphEnabledDisabled() and setKnowAnswer(boolean)); that build is not served by any
 * registry. Only the members the app calls: a Button that shows its idle, progress, complete and
 * error states by text and colour.
 */
package com.dd;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {

    private static final int COLOR_IDLE = Color.rgb(0x1E, 0x6F, 0xC8);
    private static final int COLOR_NEXT = Color.rgb(0x0B, 0x4F, 0x8C);
    private static final int COLOR_PROGRESS = Color.rgb(0x70, 0x8C, 0xA8);
    private static final int COLOR_COMPLETE = Color.rgb(0x2E, 0x7D, 0x32);
    private static final int COLOR_ERROR = Color.rgb(0xC6, 0x28, 0x28);
    private static final int COLOR_DISABLED = Color.rgb(0x9E, 0x9E, 0x9E);

    private CharSequence mIdleText;
    private CharSequence mCompleteText;
    private CharSequence mErrorText;
    private int mProgress;
    private boolean mIndeterminateProgressMode;
    private boolean mKnowAnswer;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        mIdleText = getText();
        morphEnabledDisabled();
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        mIndeterminateProgressMode = indeterminateProgressMode;
    }

    public CharSequence getIdleText() {
        return mIdleText;
    }

    public void setIdleText(CharSequence idleText) {
        mIdleText = idleText;
        if (mProgress == 0) {
            setText(idleText);
        }
    }

    public void setCompleteText(CharSequence completeText) {
        mCompleteText = completeText;
    }

    public void setErrorText(CharSequence errorText) {
        mErrorText = errorText;
    }

    public int getProgress() {
        return mProgress;
    }

    /** 0 idle, 1..99 in progress, 100 complete, -1 error. */
    public void setProgress(int progress) {
        mProgress = progress;
        if (progress == 0) {
            setText(mIdleText);
        } else if (progress == 100) {
            // without a complete text the library shows its check-mark icon
            setText(mCompleteText != null ? mCompleteText : "\u2713");
        } else if (progress == -1) {
            setText(mErrorText);
        } else {
            setText(mIndeterminateProgressMode ? "\u2026" : progress + "%");
        }
        morphEnabledDisabled();
    }

    /** Marks whether the button submits a known answer (idle colour) or moves on. */
    public void setKnowAnswer(boolean knowAnswer) {
        mKnowAnswer = knowAnswer;
        morphEnabledDisabled();
    }

    /** Brings the button's colour in line with its enabled state and progress. */
    public void morphEnabledDisabled() {
        int color;
        if (!isEnabled()) {
            color = COLOR_DISABLED;
        } else if (mProgress == 100) {
            color = COLOR_COMPLETE;
        } else if (mProgress == -1) {
            color = COLOR_ERROR;
        } else if (mProgress != 0) {
            color = COLOR_PROGRESS;
        } else {
            color = mKnowAnswer ? COLOR_IDLE : COLOR_NEXT;
        }
        setBackgroundColor(color);
    }
}
