package com.telnelio.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telnelio.R;
import com.telnelio.utils.Constants;
import com.telnelio.utils.EventTracker;

import net.hockeyapp.android.FeedbackManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of every screen: analytics screen hooks, the action bar title and the feedback button.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * @return the name under which analytics track this screen.
     */
    public abstract String getScreenTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.onScreenCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventTracker.onScreenStart(this);
    }

    @Override
    protected void onDestroy() {
        EventTracker.onScreenDestroy(this);
        super.onDestroy();
    }

    /**
     * Shows the title in the action bar, with the home button as up. From API 18 on the title is
     * a custom view whose android.R.id.text1 the drawer toggles rewrite.
     */
    protected void configureActionBar(String title) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(title);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setCustomView(R.layout.actionbar_title);
            ((TextView) getActionBar().getCustomView().findViewById(android.R.id.text1)).setText(title);
        }
    }

    /**
     * Takes a screenshot of this screen and opens the feedback form with it attached.
     */
    public void takeScreenShot() {
        View decor = getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(getCacheDir(), "feedback-screenshot.jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e(getScreenTag(), "screenshot not saved", e);
        }
        FeedbackManager.register(this, Constants.getHockeyAppId(this), null);
        FeedbackManager.showFeedbackActivity(this, Uri.fromFile(file));
    }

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
