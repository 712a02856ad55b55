/*
 * Stand-in for org.holoeverywhere.widget.Switch (HoloEverywhere library, not served by any
 * registry). The older LoginFragment inflates it from a layout and calls setChecked/isChecked,
 * which the platform switch provides.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
