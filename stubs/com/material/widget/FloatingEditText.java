/*
 * Stand-in for the material FloatingEditText widget, which no registry serves. The app only uses
 * the EditText API on it (setTypeface, setError, getText), so this is a plain EditText.
 */
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class FloatingEditText extends EditText {

    public FloatingEditText(Context context) {
        super(context);
    }

    public FloatingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
