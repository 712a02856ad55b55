/*
 * Shows a single-choice list of application names and stores the picked one as a client id that
 * starts at 1. If the caller says the user is logged in, a pick starts a LogoutTask instead of
 * closing the dialog; otherwise the dialog is simply dismissed.
 */
package com.telnelio.fragment.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telnelio.R;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.LogoutTask;
import com.telnelio.utils.Preferences;

/**
 * Change client id
 */
public class ChangeClient {
    /**
     * Static copy of the logged-in flag, read later by the click handler. Each call overwrites it.
     */
    private static boolean mIsLogged;

    public static void showInputDialog(final Context context, boolean isLogged) {

        mIsLogged = isLogged;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Client");
        int clientId = Preferences.getClientId(context);
        // Stored ids start at 1 and list positions at 0, so id 3 preselects position 2.
        alertDialogBuilder.setSingleChoiceItems(ConfigUtils.getApplicationNames(context),
                clientId - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reverse of the preselection: position 0 is saved as "1".
                        int id = which;
                        id++;
                        Preferences.setClientId(context, String.valueOf(id));

                        if (mIsLogged) {
                            LogoutTask logoutTask = new LogoutTask(context);
                            logoutTask.execute();
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
        // Cancel only closes the dialog and leaves the stored id unchanged.
        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
