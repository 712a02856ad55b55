package com.telnelio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.Window;

import com.telnelio.R;
import com.telnelio.fragment.FullscreenWebviewFragment;

/**
 * This activity wraps the {@see com.telnelio.fragment#FullscreenWebviewFragment} which allows
 * you to have a fullscreen webview if that is what you want but keep the menu bar intact in the top
 * of the screen.
 */
public class FullscreenWebviewNosidebarActivity extends BaseActivity {

    /**
     * Extends BaseActivity directly, so there is no drawer, only the action bar title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any content is set, or Android throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_webview);
         // Retrieve the extras
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Bundle b = intent.getExtras();
        // The screen finishes when the title extra is missing.
        if (b != null &&
                b.getString("EXTRA_WEBVIEW_TITLE_KEY") != null) {
            configureActionBar(getIntent().getStringExtra("EXTRA_WEBVIEW_TITLE_KEY"));

            // Check if webview fragment already exists
            FullscreenWebviewFragment fullscreenWebviewFragment =
                    (FullscreenWebviewFragment) getSupportFragmentManager()
                    .findFragmentByTag(FullscreenWebviewFragment.TAG);
            // Reuses a fragment restored after recreation instead of adding a second one.
            if (fullscreenWebviewFragment == null) {
                // Create fragment
                FullscreenWebviewFragment fragment = new FullscreenWebviewFragment();
                fragment.setArguments(b);

                // Set fragment
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fragment_container, fragment, FullscreenWebviewFragment.TAG);
                transaction.commit();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenTag() {
        // The same tag as FullscreenWebviewActivity, so tag checks cannot tell the two screens
        // apart.
        return "Webview";
    }
}
