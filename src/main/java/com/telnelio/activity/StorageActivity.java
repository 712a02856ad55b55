/*
 * Shows the storage screen: inflates its layout, titles the action bar and sidebar with the
 * storage title, and reports "StorageManager" as its screen tag.
 */
package com.telnelio.activity;

import android.os.Bundle;

import com.telnelio.R;

/**
 * The activity where manage device storage
 *
 */
public class StorageActivity extends BaseSidebarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);

        configureActionBarAndSidebar(getResources().getString(R.string.title_storage));
    }

    @Override
    public String getScreenTag() {
        return "StorageManager";
    }

}
