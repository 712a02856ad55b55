/*
 * Shows the settings screen: inflates the layout that holds the settings fragment, titles the
 * action bar and sidebar, and uses the inherited shake gesture to flip developer mode, turning it
 * off when the stored flag is set and on otherwise.
 */
package com.telnelio.activity;

import android.os.Bundle;

import com.telnelio.R;
import com.telnelio.fragment.SettingsFragment;
import com.telnelio.utils.Preferences;

/**
 * The activity where all app settings can be configured
 *
 */
public class SettingsActivity extends ShakeActivity {

    /** The fragment containing settings content. */
    private SettingsFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Needs setContentView above; onShake dereferences this field.
        fragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings);

        configureActionBarAndSidebar(getResources().getString(R.string.title_settings));
    }

    @Override
    protected void onShake() {
        if(Preferences.getDevMode(this)) {
            fragment.deactivateDevMode();
        } else {
            fragment.activateDevMode();
        }
    }

    @Override
    public String getScreenTag() {
        return "Settings";
    }

}
