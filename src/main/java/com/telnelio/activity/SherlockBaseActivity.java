package com.telnelio.activity;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.telnelio.R;
import com.telnelio.utils.Constants;

import net.hockeyapp.android.FeedbackManager;

/**
 * Base of the older-version screens, which use ActionBarSherlock (getSupportActionBar, ABS
 * menus) and host fragments built on SherlockFragment (api.core.BaseFragment), which only attach
 * to a SherlockFragmentActivity. The current screens use BaseActivity instead, because
 * SherlockFragmentActivity makes the native menu methods final.
 */
public abstract class SherlockBaseActivity extends SherlockFragmentActivity {

    /**
     * @return the name of this screen.
     */
    public abstract String getScreenTag();

    /**
     * The feedback button that the older screens' menus show opens the HockeyApp feedback form,
     * as on the current screens (BaseActivity).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.feedbackButton) {
            FeedbackManager.register(this, Constants.getHockeyAppId(this), null);
            FeedbackManager.showFeedbackActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
