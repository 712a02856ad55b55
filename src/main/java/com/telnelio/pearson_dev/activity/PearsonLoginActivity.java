/*
 * Login screen that applies the shared login logic to its own layout. onCreate inflates
 * pearson_login, and initializeUIElements binds each view field the parent declares to a view of
 * that layout, then runs the parent's setup.
 */
package com.telnelio.pearson_dev.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.telnelio.activity.LoginActivity;
import com.telnelio.pearson_dev.R;
import com.material.widget.FloatingEditText;

public class PearsonLoginActivity extends LoginActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initializeUIElements, because findViewById can only find views in the content
        // view already set and returns null otherwise.
        setContentView(R.layout.pearson_login);
        initializeUIElements();
    }

    @Override
    protected void initializeUIElements() {

        mActivityView = findViewById(R.id.activityView);
        mFeedback = findViewById(R.id.feedback);
        mUserNameET = (FloatingEditText) findViewById(R.id.usernameET);
        mPasswordET = (FloatingEditText) findViewById(R.id.passwordET);
        mLoginButton = (CircularProgressButton) findViewById(R.id.loginButton);
        mTerms = (TextView) findViewById(R.id.terms);
        mPrivacy = (TextView) findViewById(R.id.privacy);
        mGettingStartedButton = (TextView) findViewById(R.id.footer);
        mFrontView = findViewById(R.id.frontView);
        mBackView = (TextView) findViewById(R.id.backView);

        // Runs only once all ten fields are bound, so the parent's setup sees the views from this
        // layout.
        super.initializeUIElements();
    }
}
