/*
 * Shows a three-button rating prompt when both the client setting and the stored user preference
 * allow it. Rate and never both store false so the prompt is not shown again, while later only
 * closes the dialog and leaves the preference as it was.
 */
package com.telnelio.fragment.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telnelio.R;
import com.telnelio.utils.Constants;
import com.telnelio.utils.Preferences;

/**
 * Asks the user to rate the app in the store, unless the client has it off or the user said never.
 */
public class RateUsDialog {

    public static void showRateDialog(final Context context) {
        // Either check alone is enough to skip the dialog: Constants.showRateUs is the client
        // switch, and Preferences.getShowRateUs is the user's stored choice.
        if (!Constants.showRateUs(context) || !Preferences.getShowRateUs(context)) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.rate_us_title);
        alertDialogBuilder.setMessage(R.string.rate_us_message);
        alertDialogBuilder.setPositiveButton(R.string.rate_us_rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The preference is turned off before the store is opened, so it stays off even if
                // neither store link can be opened.
                Preferences.setShowRateUs(context, false);
                // The store app is tried first, then the store's web page.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }
        });
        alertDialogBuilder.setNeutralButton(R.string.rate_us_later, null);
        alertDialogBuilder.setNegativeButton(R.string.rate_us_never, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Preferences.setShowRateUs(context, false);
            }
        });
        alertDialogBuilder.create().show();
    }
}
