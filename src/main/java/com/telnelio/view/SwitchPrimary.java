package com.telnelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of the settings and storage screens.
 */
public class SwitchPrimary extends Switch {

    public SwitchPrimary(Context context) {
        super(context);
    }

    public SwitchPrimary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
