/*
 * Stand-in for org.holoeverywhere.app.Dialog (HoloEverywhere library, not served by any
 * registry). The app only uses it as a plain dialog: the two constructors below plus the
 * android.app.Dialog API (requestWindowFeature, getWindow, setCancelable, setContentView,
 * findViewById, show, dismiss). Used by the older OverallProgressFragment and QuestionFragment.
 */
package org.holoeverywhere.app;

import android.content.Context;

public class Dialog extends android.app.Dialog {

    public Dialog(Context context) {
        super(context);
    }

    public Dialog(Context context, int theme) {
        super(context, theme);
    }
}
