package com.telnelio.api.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.telnelio.fragment.dialog.ProgressDialogFragment;
import com.telnelio.utils.Preferences;

import java.util.Locale;

/**
 * A simple {@link BaseFragment} subclass doesn't need any callback so
 * extending this class would be enough.
 * 
 */
public abstract class BaseFragment extends SherlockFragment {

    protected Context mContext;
    protected String mLanguage = null;

    protected Bundle mArguments;

    /**
     * Static, so one progress dialog is shared by every fragment in the process.
     */
    protected static ProgressDialogFragment pDialogFragment;
    protected static boolean isDialogAdded = false;

    protected void showErrorAndFinish(int messageRes) {
        Activity activity = getActivity();

        Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /**
     * If a dialog already exists, its message and cancel listener are kept and the new arguments
     * are ignored.
     */
    protected synchronized void showProgressDialog(int messageResourceId,
            final ProgressDialogFragment.CancelListener cancelListener) {
        syncProgressDialog();
        // When the pDialogFragment is null safe create a new one
        if (pDialogFragment == null) {
            pDialogFragment = ProgressDialogFragment
                .newInstance(messageResourceId)
                    .setCancelListener(new ProgressDialogFragment.CancelListener() {

                        @Override
                        public void onCancel() {
                            // Static state is reset before cancelListener runs, so it can show a
                            // new dialog; cancelListener must be non-null.
                            pDialogFragment = null;
                            isDialogAdded = false;
                            //if this fragment is interface,  notify it that the dialog has been canceled
                            cancelListener.onCancel();
                        }
                    });
        }
        //if not has added this fragment, add it
        if (!isDialogAdded) {
            pDialogFragment.show(getFragmentManager(),
                    ProgressDialogFragment.TAG);
            isDialogAdded = true;
        }
    }

    //dismiss the progress dialog
    protected synchronized void hideProgressDialog() {
         syncProgressDialog();
         // Handler() binds to the calling thread's looper, so this must be called from a looper
         // thread; the dismissal runs after the current message.
         new Handler().post(new Runnable() {
            @Override
            public void run() {
            	// If this dialog is available then dismiss
                if (pDialogFragment != null && isDialogAdded == true) {
                    // DO NOT notify your owner who created ProgressDialog
                    pDialogFragment.setCancelListener(null);
					// An IllegalStateException from dismiss is swallowed, and the state is still
					// reset so the next show works.
					try {
						pDialogFragment.dismiss();
					} catch (IllegalStateException e) {
					}
                    isDialogAdded = false;
                    pDialogFragment = null;
                }
            }
        });
    }

    // Adopts a progress dialog the fragment manager restored after the activity was recreated
    private synchronized void syncProgressDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        Object shown = getFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        if (shown instanceof ProgressDialogFragment && shown != pDialogFragment) {
            pDialogFragment = (ProgressDialogFragment) shown;
            isDialogAdded = true;
            pDialogFragment.setCancelListener(new ProgressDialogFragment.CancelListener() {

                @Override
                public void onCancel() {
                    pDialogFragment = null;
                    isDialogAdded = false;
                }
            });
        }
    }

    /**
     * Relaunches the same intent and finishes, so the screen is rebuilt under the new locale.
     */
    protected void refresh() {
        Intent myIntent = getActivity().getIntent();
        startActivity(myIntent);
        getActivity().finish();
    }

    protected boolean checkForLanguageChanges() {
        boolean languageChanged = false;
        // Check if the language changed/ others generate events that
        // force a recreation of the activity
        String currentLanguage = Locale.getDefault().getLanguage();

        // If the locale is not overriden by the application language
        // Then the current locale should be taken
        String newLanguage = Preferences.getLocale(mContext);

        // mLanguage is captured in onActivityCreated; this is true once the default locale has
        // changed since then.
        boolean isLocaleDifferent = !currentLanguage.equals(mLanguage);

        // A null preference means no override.
        boolean isLanguageDifferentToCurrent = newLanguage == null ? false
                : !newLanguage.equals(currentLanguage);

        if (isLocaleDifferent
                || isLanguageDifferentToCurrent) {
            // Example: default "en" with preference "es" applies locale "es" and returns true.
            Locale newLocale = new Locale(newLanguage == null ? currentLanguage
                    : newLanguage);
            // Locale.setDefault affects the whole process, not only this fragment.
            Locale.setDefault(newLocale);
            Configuration config = new Configuration();
            config.locale = newLocale;
            mContext.getResources().updateConfiguration(config,
                    mContext.getResources().getDisplayMetrics());

            languageChanged = true;
        }
        

        return languageChanged;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getSherlockActivity();
        mArguments = getArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Captured before the check, so on first run only the preference can trigger a change.
        mLanguage = Locale.getDefault().getLanguage();

        // First check if the language changes every time we restart
        checkForLanguageChanges();
    }

    @Override
    public void onResume() {
        // Check if the language has been changed from the last
        // time we used it
        if (checkForLanguageChanges()) {
            refresh();
        }

        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set at attach so mContext is available before onCreate.
        mContext = getSherlockActivity();

    }
}
