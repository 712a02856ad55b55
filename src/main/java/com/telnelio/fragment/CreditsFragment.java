/*
 * Inflates the credits layout and slides every row of it in from the side when the view is
 * created. One push-right-in animation is loaded once and started on each row, and the fields keep
 * the rows found in the layout.
 */
package com.telnelio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.telnelio.R;

public class CreditsFragment extends BaseFragment {

	public static final String TAG = "CreditsFragment";
	LinearLayout ismaLayout;
	LinearLayout cesarLayout;
	LinearLayout ximeLayout;
	LinearLayout matidLayout;
	LinearLayout rafaLayout;
	LinearLayout fedeLayout;
	LinearLayout santibLayout;
	LinearLayout marioLayout;
	LinearLayout daniloLayout;
	LinearLayout matinLayout;
	LinearLayout natiLayout;
	LinearLayout santivLayout;
	LinearLayout caroLayout;
	LinearLayout veroLayout;
	LinearLayout diegoLayout;	

	public CreditsFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container attaches the returned view
		// itself; adding it here as well would fail.
		View v = inflater.inflate(R.layout.fragment_credits, container, false);
 		ismaLayout = (LinearLayout) v.findViewById(R.id.isma_layout);
 		// A single Animation instance is shared by every row, so all rows start together and
 		// follow the same timing instead of sliding in one after another.
 		Animation right_in = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
 		ismaLayout.startAnimation(right_in);
 		cesarLayout = (LinearLayout) v.findViewById(R.id.cesar_layout);
 		cesarLayout.startAnimation(right_in);
 		ximeLayout = (LinearLayout) v.findViewById(R.id.xime_layout);
 		ximeLayout.startAnimation(right_in);
 		ximeLayout = (LinearLayout) v.findViewById(R.id.xime_layout);
 		ximeLayout.startAnimation(right_in);
 		matidLayout = (LinearLayout) v.findViewById(R.id.matid_layout);
 		matidLayout.startAnimation(right_in);
 		rafaLayout  = (LinearLayout) v.findViewById(R.id.rafa_layout);
 		rafaLayout.startAnimation(right_in);
 		fedeLayout  = (LinearLayout) v.findViewById(R.id.fede_layout);
 		fedeLayout.startAnimation(right_in);
 		santibLayout  = (LinearLayout) v.findViewById(R.id.santib_layout);
 		santibLayout.startAnimation(right_in);
 		marioLayout  = (LinearLayout) v.findViewById(R.id.mario_layout);
 		marioLayout.startAnimation(right_in);
 		daniloLayout  = (LinearLayout) v.findViewById(R.id.danilo_layout);
 		daniloLayout.startAnimation(right_in);
 		matinLayout  = (LinearLayout) v.findViewById(R.id.matin_layout);
 		matinLayout.startAnimation(right_in);
 		natiLayout  = (LinearLayout) v.findViewById(R.id.nati_layout);
 		natiLayout.startAnimation(right_in);
 		
 		santivLayout  = (LinearLayout) v.findViewById(R.id.santiv_layout);
 		santivLayout.startAnimation(right_in);
 		caroLayout  = (LinearLayout) v.findViewById(R.id.caro_layout);
 		caroLayout.startAnimation(right_in);
 		veroLayout  = (LinearLayout) v.findViewById(R.id.vero_layout);
 		veroLayout.startAnimation(right_in);
 		diegoLayout  = (LinearLayout) v.findViewById(R.id.diegog_layout);
 		diegoLayout.startAnimation(right_in);
		// The rows are already animating when the view is returned, so the slide plays as soon as
		// the fragment is shown.
		return v;
	}



 

}
