package com.telnelio.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.activity.FullscreenWebviewActivity;
import com.telnelio.data.manager.AuthenticationManager;
import com.telnelio.data.rest.AuthenticationResource;
import com.telnelio.fragment.dialog.ChangeClient;
import com.telnelio.logic.IntentFactory;
import com.telnelio.utils.ConfigUtils;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;
import com.telnelio.utils.LogoutTask;
import com.telnelio.utils.Preferences;
import com.telnelio.view.SwitchPrimary;

import java.util.Arrays;
import java.util.Locale;

import net.hockeyapp.android.FeedbackManager;

import org.apache.commons.lang3.StringUtils;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    public final static String TAG = "SettingsFragment";

    private TextView mPrivacy;
    private TextView mTerms;
    private TextView mFeedback;
    private View mFeedbackDivider;
    private TextView mLogoutUser;
    private View mLogoutItem;
    private View mLogoutSection;

    private TextView mResetNotifications;
    private View mChooseLanguage;
    private View mCurrentLanguage;
    private View mManageStorage;
    private View mManageStorageStatus;

    private View mBuildItem;
    private TextView mBuildVersion;

    private View mCopyrightsItem;
    private TextView mCopyrightsLabel;
    private TextView mCopyrightsValue;

    private SwitchPrimary mAlert3g;

    private View mDevModeSection;
    private TextView mClient;
    private SwitchPrimary mCheatMode;
    private TextView mExpireSession;

    private View mSwitch3glayout;
    private View mCheatmodeLayout;

    /**
     * Client id written back, as the string "25" from String.valueOf, when dev mode is switched
     * off in deactivateDevMode.
     */
    private static final int AMPLIFIRE_DEFAULT = 25;

    /**
     * Set while a dev-mode on or off dialog is showing and cleared by either of its buttons.
     * activateDevMode and deactivateDevMode do nothing while it is set, so repeated version taps
     * cannot stack dialogs.
     */
    private boolean mAlertDisplayed = false;
    /**
     * Counts taps on the build-version row and is never reset, so once it passes 5 every further
     * tap tries to open a dev-mode dialog.
     */
    private int mVersionClickCounter = 0;
    /**
     * Counts taps on the credits row and is never reset; the same threshold of more than 5 applies
     * as for the version counter.
     */
    private int mCopyrightClickCounter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Option Item 1: Reset Notifications
        mResetNotifications = (TextView) view.findViewById(R.id.settings_reset_notifications);

        // Option Item 2: Privacy Policy
        mPrivacy = (TextView) view.findViewById(R.id.settings_privacy_policy);

        // Option Item 3: Terms of Service
        mTerms = (TextView) view.findViewById(R.id.settings_terms);

        // Option Item 4&5: Log out
        mLogoutSection = view.findViewById(R.id.settings_logout_section);
        mLogoutItem = view.findViewById(R.id.settings_logout_item);
        mLogoutUser = (TextView) view.findViewById(R.id.settings_logout_user);

        // Option Item 6: Choose Language
        mChooseLanguage = view.findViewById(R.id.settings_language_item);
        mCurrentLanguage = view.findViewById(R.id.settings_current_language);

        // Option Item 6: Manage Storage
        mManageStorage = view.findViewById(R.id.settings_storage_item);
        mManageStorageStatus = view.findViewById(R.id.settings_storage_status);

        // Option Item 7: Feedback
        mFeedback = (TextView) view.findViewById(R.id.settings_feedback);
        mFeedbackDivider = view.findViewById(R.id.settings_feedback_divider);

        // Option Item 8: Current Version
        mBuildItem = view.findViewById(R.id.settings_build_item);
        mBuildVersion = (TextView) view.findViewById(R.id.settings_version_no);

        // Option Item 9: Credits
        mCopyrightsItem = view.findViewById(R.id.settings_copyrights_item);
        mCopyrightsLabel = (TextView) view.findViewById(R.id.settings_copyrights_label);
        mCopyrightsValue = (TextView) view.findViewById(R.id.settings_copyrights_value);

        // Option Alert for 3g
        mAlert3g = (SwitchPrimary) view.findViewById(R.id.alert3gswitch);

        // Dev Section
        mDevModeSection = view.findViewById(R.id.settings_dev);

        // Option Item 10: Select client
        mClient = (TextView) view.findViewById(R.id.settings_client);

        // Option Item 11: Enable Cheat Mode
        mCheatMode = (SwitchPrimary) view.findViewById(R.id.cheatmode_switch);
        // Expire Session
        mExpireSession = (TextView) view.findViewById(R.id.settings_expire_session);

        // The whole rows around the two switches are clickable too. onClick flips the switch,
        // which then fires that switch's change listener.
        mSwitch3glayout = view.findViewById(R.id.switch3glayout);
        mCheatmodeLayout = view.findViewById(R.id.cheatmode_layout);

        mResetNotifications.setOnClickListener(this);
        mPrivacy.setOnClickListener(this);
        mTerms.setOnClickListener(this);
        mClient.setOnClickListener(this);
        mLogoutItem.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mChooseLanguage.setOnClickListener(this);
        mManageStorage.setOnClickListener(this);
        mBuildItem.setOnClickListener(this);
        mExpireSession.setOnClickListener(this);
        mCopyrightsItem.setOnClickListener(this);
        mSwitch3glayout.setOnClickListener(this);
        mCheatmodeLayout.setOnClickListener(this);

        // The stored value is applied before the listener is attached, so this initial setChecked
        // does not write back to Preferences.
        mAlert3g.setChecked(Preferences.get3gAlert(mContext));
        mAlert3g.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change is saved at once, whether it comes from the switch itself or from a
                // tap on switch3glayout.
                Preferences.set3gAlert(mContext, mAlert3g.isChecked());
            }
        });

        mCheatMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.setCheatMode(mContext, mCheatMode.isChecked());
            }
        });

        // Only the code "en" shows English. Any other stored locale, or any other device language
        // when none is stored, shows the Spanish name. For example, a stored "es" and a device set
        // to French with nothing stored both display Español.
        if (Preferences.getLocale(mContext) != null) {
            if (Preferences.getLocale(mContext).equals("en")) {
                ((TextView) mCurrentLanguage).setText("English");
            }
            else {
                ((TextView) mCurrentLanguage).setText("Espa\u00f1ol");
            }
        }
        else {
            if (Locale.getDefault().getLanguage().equals("en")) {
                ((TextView) mCurrentLanguage).setText("English");
            }
            else {
                ((TextView) mCurrentLanguage).setText("Espa\u00f1ol");
            }
        }
        // The status text mirrors the stored flag; onResume repeats the same check.
        if (Preferences.getUseStorageMax(mContext)) {
            ((TextView) mManageStorageStatus).setText(R.string.storage_status_on);
        }
        else {
            ((TextView) mManageStorageStatus).setText(R.string.storage_status_off);
        }

        return view;
    }

    @Override
    public void onResume() {
        // Re-read on every resume, so the label picks up a change made while this screen was
        // hidden, for example in the screen launched from the storage row.
        if (Preferences.getUseStorageMax(mContext)) {
            ((TextView) mManageStorageStatus).setText(R.string.storage_status_on);
        }
        else {
            ((TextView) mManageStorageStatus).setText(R.string.storage_status_off);
        }
        // Requests a redraw so the new status text appears right away.
        mManageStorageStatus.invalidate();
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final String username = Preferences.getUsername(mContext);

        try {
            // The version name comes from this package's own PackageInfo. If the lookup throws,
            // the label keeps whatever text the layout gave it.
            mBuildVersion.setText(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (Exception e) {
            // no action is needed since this version number is used only
            // for displaying the version number on 'build information' item
            // in 'settings fragment'
        }

        // The logged_in_as_format resource is filled with the stored username.
        mLogoutUser.setText(String.format(getString(R.string.logged_in_as_format), username));

        // The dev section is made visible here only when dev mode is stored as on. The cheat
        // switch is synced first, and its listener is already attached, so a change of state
        // writes the same value back to Preferences.
        if (Preferences.getDevMode(mContext)) {
            mCheatMode.setChecked(Preferences.getCheatMode(mContext));
            mDevModeSection.setVisibility(View.VISIBLE);
        }

        // Constants decides, per build, whether the logout and feedback rows exist. Each hide
        // covers both the row and its companion view.
        if (!Constants.showLogout(mContext)) {
            mLogoutSection.setVisibility(View.GONE);
            mLogoutUser.setVisibility(View.GONE);
        }

        if (!Constants.showHockeyApp(mContext)) {
            mFeedback.setVisibility(View.GONE);
            mFeedbackDivider.setVisibility(View.GONE);
        }

        String copyrights = getResources().getString(R.string.Copyrights);
        if (StringUtils.isEmpty(copyrights)) {
            mCopyrightsItem.setVisibility(View.GONE);

        } else {
            String label = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
            mCopyrightsValue.setText(copyrights);
            mCopyrightsLabel.setText(label);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Each row wired in onCreateView maps to one branch, and any other
        // id does nothing.
        int id = v.getId();

        if (id == R.id.settings_reset_notifications) {
            resetTips();
        }
        else if (id == R.id.settings_logout_item) {
            logOut();
        }
        else if (id == R.id.settings_feedback) {
            showFeedbackActivity();
        }
        else if (id == R.id.settings_privacy_policy) {
            sentToInternalWebBrowser(getString(R.string.url_privacy_policy),
                    getString(R.string.settings_privacy_policy));
        }
        else if (id == R.id.settings_terms) {
            sentToInternalWebBrowser(getString(R.string.url_terms_and_conditions),
                    getString(R.string.settings_terms));
        }
        else if (id == R.id.settings_client) {
            ChangeClient.showInputDialog(mContext, true);
        }
        else if (id == R.id.settings_language_item) {
            showLangDialog();
        }
        else if (id == R.id.settings_build_item) {
            // Taps count only when Constants allows dev mode. The check runs before the increment,
            // so taps one to six (counter 0 to 5) do nothing and the seventh (counter 6) opens
            // whichever dialog is the opposite of the stored mode.
            if (Constants.hasDevMode(mContext)) {
                if (mVersionClickCounter > 5) {
                    if (Preferences.getDevMode(mContext)) {
                        deactivateDevMode();
                    }
                    else {
                        activateDevMode();
                    }
                }
                mVersionClickCounter++;
            }
        }
        else if (id == R.id.settings_storage_item) {
            startActivity(IntentFactory.getInstance().getStorageIntent(mContext));
        }
        else if (id == R.id.settings_expire_session) {
            expireSession();
        }
        else if (id == R.id.switch3glayout) {
            // Toggling here fires the switch's change listener, which persists the new value.
            mAlert3g.setChecked(!mAlert3g.isChecked());
            mAlert3g.invalidate();

        }
        else if (id == R.id.cheatmode_layout) {
            mCheatMode.setChecked(!mCheatMode.isChecked());
            mCheatMode.invalidate();
        }
        else if (id == R.id.settings_copyrights_item) {
            // Uses the same check-before-increment rule as the build row: the credits screen opens
            // on the seventh tap and on every tap after it.
            if (mCopyrightClickCounter > 5) {
                startActivity(IntentFactory.getInstance().getCreditsIntent(mContext));
            }
            mCopyrightClickCounter++;
        }
    }

    /**
     * After Yes, writes one fixed value over the session key and authorization in Preferences, and
     * over the session key of each stored authentication record for the current username. No
     * changes nothing.
     */
    private void expireSession() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setTitle(R.string.settings_expire_session);
        builder.setMessage(getString(R.string.settings_expire_session) + "?");

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Preferences.setSessionKey(mContext, "T9Z42MHDY");
                Preferences.setAuthorization(mContext, "T9Z42MHDY");

                AuthenticationManager authenticationManager = new AuthenticationManager(mContext);

                // readAll is scoped to the stored username and to whether subaccount external
                // authentication is configured. Each returned record is updated and saved one at a
                // time.
                for(AuthenticationResource resource: authenticationManager
                        .readAll(Preferences.getUsername(mContext), ConfigUtils.isSubaccountExternalAuthentication(mContext))) {
                    resource.setSessionKey("T9Z42MHDY");
                    authenticationManager.update(resource);
                }
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DO NOTHING
            }
        });

        builder.show();
    }

    private void showLangDialog() {
        Context context = this.mContext;
        Resources resources = getResources();
        final String[] locales = resources.getStringArray(R.array.locales_array);
        final String[] languageNames = resources.getStringArray(R.array.languages_array);

        String defaultLocale = Locale.getDefault().getLanguage();
        String preferredLocale = Preferences.getLocale(this.mContext);

        Integer toBeChecked;
        String locale = preferredLocale != null ? preferredLocale : defaultLocale;
        // indexOf returns -1 when the stored or device locale code is missing from locales_array.
        // That value is clamped to 0, so the first entry is preselected.
        toBeChecked = Arrays.asList(locales).indexOf(locale);     // Check if the locale exists
        toBeChecked = toBeChecked < 0 ? 0 : toBeChecked;          // If locale not supported, check the first entry

        AlertDialog.Builder langsDialog = new AlertDialog.Builder(context);
        langsDialog.setTitle(R.string.settings_languages);
        // The code treats locales_array and languages_array as aligned by index: tapping name i
        // applies locales[i]. Only "en" maps to the English label; every other code shows Español.
        langsDialog.setSingleChoiceItems(languageNames, toBeChecked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String locale = locales[which];
                setLocale(locale);
                if (locale.equals("en")) {
                    ((TextView) mCurrentLanguage).setText("English");
                }
                else {
                    ((TextView) mCurrentLanguage).setText("Espa\u00f1ol");
                }
            }
        });

        langsDialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DO NOTHING
            }
        });

        langsDialog.create();
        langsDialog.show();
    }

    /**
     * Persists the code, makes it the JVM default locale, and pushes it into the resources
     * configuration so later string lookups use it. It then calls refresh(), inherited from
     * BaseFragment.
     */
    private void setLocale(String language) {
        Preferences.setLocale(mContext, language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
        refresh();
    }

    /**
     * Opens the full-screen web view activity. The URL and title travel as extras under these
     * exact key strings, so the receiving side must use the same names.
     */
    private void sentToInternalWebBrowser(String url, String title) {
        Intent webViewIntent = new Intent(mContext, FullscreenWebviewActivity.class);
        webViewIntent.putExtra("EXTRA_WEBVIEW_URL_KEY", url);
        webViewIntent.putExtra("EXTRA_WEBVIEW_TITLE_KEY", title);
        startActivity(webViewIntent);
    }

    /**
     * Asks for confirmation before changing any stored flags; No leaves them as they are.
     */
    private void resetTips() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setTitle(R.string.settings_reset_tips);
        builder.setMessage(R.string.settings_tips_message);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes writes a fixed set of flags: the round-status tip and quit review become
                // false, and the other five become true.
                Preferences.setTipPutRoundStatus(mContext, false);
                Preferences.setFirstTimeInModules(mContext, true);
                Preferences.setFirstTimeInOverallProgress(mContext, true);
                Preferences.setQuitReview(mContext, false);
                Preferences.setDeleteOverlay(mContext, true);
                Preferences.setFirstAnsweredQuestion(mContext, true);
                Preferences.setFirstViewedImage(mContext, true);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DO NOTHING
            }
        });

        builder.show();
    }

    /**
     * Registers with the HockeyApp id from Constants, with no listener, before every launch, then
     * opens its feedback screen.
     */
    private void showFeedbackActivity() {
        FeedbackManager.register(mContext, Constants.getHockeyAppId(mContext), null);
        FeedbackManager.showFeedbackActivity(mContext);
    }

    /**
     * Show an alert to enable the developer mode
     */
    public void activateDevMode() {
        if (!mAlertDisplayed) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
            // Not cancelable, so the dialog closes only through its buttons, and both of them
            // clear mAlertDisplayed. A back-press dismissal would leave the flag set and block
            // every later dev-mode dialog.
            builder.setCancelable(false);
            builder.setTitle(R.string.settings_devmode_title);
            builder.setMessage(R.string.settings_devmode_message);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes stores dev mode as on and shows the dev section straight away,
                            // without reopening the screen.
                            Preferences.setDevMode(mContext, true);
                            mDevModeSection.setVisibility(View.VISIBLE);
                            mAlertDisplayed = false;
                        }
                    });
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mAlertDisplayed = false;
                        }
                    });
            builder.show();
            // show() does not block, so the flag is set here, before either button handler can
            // run.
            mAlertDisplayed = true;
        }
    }

    public void deactivateDevMode() {
        if (!mAlertDisplayed) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
            builder.setTitle(R.string.settings_devmode_title);
            builder.setMessage(R.string.settings_devmode_off_message);
            // Kept non-cancelable for the same reason as in activateDevMode: both buttons must run
            // so the flag is cleared.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Turning dev mode off also resets the client id to the default
                            // constant and hides the dev section. It then tags the same event and
                            // starts the same LogoutTask as logOut, so the user is logged out.
                            Preferences.setDevMode(mContext, false);
                            mDevModeSection.setVisibility(View.GONE);
                            mAlertDisplayed = false;
                            Preferences.setClientId(mContext, String.valueOf(AMPLIFIRE_DEFAULT));

                            EventTracker.tagEvent(mContext, "Completed Learning Session");
                            new LogoutTask(mContext).execute();
                        }
                    });
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mAlertDisplayed = false;
                        }
                    });
            builder.show();
            mAlertDisplayed = true;
        }
    }

    /**
     * Shows an OK and Cancel dialog. OK tags an event through EventTracker and starts LogoutTask;
     * Cancel does nothing.
     */
    public void logOut() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(R.string.settings_logout_text);
        dialog.setPositiveButton(R.string.dialog_ok, new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventTracker.tagEvent(mContext, "Completed Learning Session");
                new LogoutTask(mContext).execute();
            }
        });

        dialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing to do here
            }
        });

        dialog.create();
        dialog.show();
    }

}
