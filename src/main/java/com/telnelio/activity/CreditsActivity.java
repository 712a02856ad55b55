/*
 * Credits screen: shows its layout inside the sidebar frame under a localized title with the
 * default drawer toggle, and adds no sidebar list rows.
 */
package com.telnelio.activity;

import android.os.Bundle;

import com.telnelio.R;

public class CreditsActivity extends BaseSidebarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);

        // Set up action bar
        String title = getResources().getString(R.string.credits_title);
        configureActionBarAndSidebar(title);
    }

    @Override
    public String getScreenTag() {
        return "Credits";
    }

}
