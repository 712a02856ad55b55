package com.telnelio.activity;

import android.support.v4.app.Fragment;

import com.telnelio.fragment.AvatarMessageFragment;

/**
 * The avatar's message before a round; the same extras, sidebar and checks as the module
 * introduction.
 */
public class AvatarMessageActivity extends ModuleIntroductionActivity {

    @Override
    protected Fragment createFragment() {
        return new AvatarMessageFragment();
    }

    @Override
    protected String getFragmentTag() {
        return AvatarMessageFragment.TAG;
    }

    @Override
    public String getScreenTag() {
        return "AvatarMessage";
    }
}
