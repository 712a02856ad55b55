/*
 * Hosts one grid or list registrations fragment inside a FrameLayout whose id is set at runtime,
 * so several frames can each hold their own child. The id is computed in the constructor, saved
 * and restored across re-creation, and applied to the frame in onCreateView. createFragment then
 * replaces the frame's content using the view mode stored in preferences. switchView and init pass
 * the current and view-mode flags on to the child, which reads them from its arguments.
 */
package com.telnelio.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telnelio.R;
import com.telnelio.api.core.BaseFragment;
import com.telnelio.utils.Preferences;

/**
 * Container fragment for the fragment switcher
 *
 */
public class RegistrationsFrameFragment extends BaseFragment {

    private int mFrameId;

    private boolean mViewModeChanged;
    private boolean mCurrent;
    private RegistrationsFragment mFragment;

    public RegistrationsFrameFragment(int i) {
        // For example, i = 2 gives id 224; distinct i values keep the containers apart so each
        // transaction targets its own frame.
        this.mFrameId = 222 + i;
    }

    /**
     * Used by the system when it re-creates the fragment; the container id comes back
     * from the saved state in onCreate.
     */
    public RegistrationsFrameFragment() {
        this.mFrameId = 222;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the id chosen before re-creation, so the frame gets the same id the saved child
        // fragment was attached to.
        if (savedInstanceState != null && savedInstanceState.containsKey("REGISTRATIONS_FRAME_ID")) {
            mFrameId = savedInstanceState.getInt("REGISTRATIONS_FRAME_ID");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("REGISTRATIONS_FRAME_ID", mFrameId);
    }

    private void createFragment(String fragmentType) {
        // Uses the activity's fragment manager, so the frame id must be unique across the whole
        // activity.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        if (fragmentType.equals("RegistrationsGridFragment")) {
            mFragment = new RegistrationsGridFragment();
        } else {
            mFragment = new RegistrationsListFragment();
        }

        // The flags are written into the shared mArguments bundle, and the same bundle becomes the
        // child's arguments.
        mArguments.putBoolean("REGISTRATIONS_INIT", mCurrent);
        mArguments.putBoolean("REGISTRATIONS_VIEW_MODE_CHANGED", mViewModeChanged);
        mFragment.setArguments(mArguments);

        // replace removes any child already in the frame, so switching modes leaves only the new
        // one.
        transaction.replace(mFrameId, mFragment);
        transaction.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get view state from the arguments
        Bundle bundle = getArguments();
        mViewModeChanged = bundle.getBoolean("REGISTRATIONS_VIEW_MODE_CHANGED");
        mCurrent = bundle.getBoolean("REGISTRATIONS_INIT");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registrations_frame, container, false);

        FrameLayout frameLayout = (FrameLayout) rootView.findViewWithTag("registrationsFrame");
        // The id must be set before createFragment, because replace looks up the container by this
        // id.
        frameLayout.setId(mFrameId);

        createFragment(Preferences.getRegistrationViewMode(getActivity()));

        return rootView;
    }

    public void switchView(String viewType, boolean current) {
        mViewModeChanged = true;
        mCurrent = current;
        createFragment(viewType);
    }

    public void init(boolean viewModeChanged, boolean current) {
        // Relies on mFragment having been created by onCreateView or switchView.
        mFragment.init(viewModeChanged, current);
    }

}
