/*
 * Shows a dialog that lists action labels as radio buttons and hands the checked label, with an
 * assignment id, module id, parent id and assignment type, to an ActionTakenListener. newInstance
 * puts the labels and ids into the arguments bundle, and onCreate reads every field back from it,
 * so a fragment rebuilt through the no-argument constructor gets the same data. The listener is
 * not in the bundle: it comes from the constructor or, failing that, from the hosting activity.
 * onCreateView builds one radio button per label, and onClick reports the choice or only
 * dismisses.
 */
package com.telnelio.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telnelio.R;
import com.telnelio.data.entity.Assignment;

public class ActionSheetDialogFragment extends DialogFragment implements View.OnClickListener {

	public static final String TAG = ActionSheetDialogFragment.class.getSimpleName();

	/**
	 * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
	 */
	private static final String ACTION_BUNDLE_KEY = "ACTION_BUNDLE_KEY";
	private static final String ASSIGNMENT_ID_BUNDLE_KEY = "ASSIGNMENT_ID_BUNDLE_KEY";
	private static final String MODULE_ID_BUNDLE_KEY = "MODULE_ID_BUNDLE_KEY";
	private static final String PARENT_ID_BUNDLE_KEY = "PARENT_ID_BUNDLE_KEY";
	private static final String ASSIGNMENT_TYPE_BUNDLE_KEY = "ASSIGNMENT_TYPE_BUNDLE_KEY";

	private String mParentId;
	private String mModuleId;
	private String mAssignmentId;
	private Assignment.AssignmentType mAssignmentType;
	private RadioGroup mRadioGroup;
	private String mActions[];
	/**
	 * Set only by the listener constructor or, in onCreate, from an activity that implements the
	 * interface; it can stay null.
	 */
	private ActionTakenListener mListener;

	/**
	 * The action labels and the ids go into the arguments bundle; the listener lives in a field set
	 * by the constructor.
	 */
	public static ActionSheetDialogFragment newInstance(String[] actions, String assignmentId, String moduleId,
			String parentId, Assignment.AssignmentType assignmentType, ActionTakenListener listener) {
		ActionSheetDialogFragment f = new ActionSheetDialogFragment(listener, assignmentId, moduleId, parentId,
				assignmentType);
		Bundle args = new Bundle();
		args.putStringArray(ACTION_BUNDLE_KEY, actions);
		args.putString(ASSIGNMENT_ID_BUNDLE_KEY, assignmentId);
		args.putString(MODULE_ID_BUNDLE_KEY, moduleId);
		args.putString(PARENT_ID_BUNDLE_KEY, parentId);
		args.putSerializable(ASSIGNMENT_TYPE_BUNDLE_KEY, assignmentType);
		f.setArguments(args);
		return f;
	}

	/**
	 * The framework uses this constructor when it recreates the fragment, so only the arguments
	 * bundle and the activity fallback can fill its state.
	 */
	public ActionSheetDialogFragment() {
		super();
	}

	public ActionSheetDialogFragment(ActionTakenListener listener, String assignmentId, String moduleId,
			String parentId, Assignment.AssignmentType assignmentType) {
		super();
		this.mListener = listener;
		this.mAssignmentId = assignmentId;
		this.mModuleId = moduleId;
		this.mParentId = parentId;
		this.mAssignmentType = assignmentType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to be set, as newInstance does; with no arguments getArguments()
		// returns null and this line throws.
		mActions = getArguments().getStringArray(ACTION_BUNDLE_KEY);
		mAssignmentId = getArguments().getString(ASSIGNMENT_ID_BUNDLE_KEY);
		mModuleId = getArguments().getString(MODULE_ID_BUNDLE_KEY);
		mParentId = getArguments().getString(PARENT_ID_BUNDLE_KEY);
		mAssignmentType = (Assignment.AssignmentType) getArguments().getSerializable(ASSIGNMENT_TYPE_BUNDLE_KEY);
		// A listener passed to the constructor wins; the activity is used only when the field is
		// still null.
		if (mListener == null && getActivity() instanceof ActionTakenListener) {
			mListener = (ActionTakenListener) getActivity();
		}
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Holo_AlertDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.dialog_fragment_action_sheet, container, false);
		root.findViewById(R.id.negative).setOnClickListener(this);
		root.findViewById(R.id.positive).setOnClickListener(this);

		mRadioGroup = (RadioGroup) root.findViewById(R.id.actions);
		mRadioGroup.setOnClickListener(this);

		// Buttons get ids 1, 2, 3 and so on in label order, so three labels give ids 1 to 3;
		// onClick looks the checked id up again within this view.
		int newViewId = 1;
		// An empty actions array yields a group with no buttons, so confirming can only dismiss.
		for (String action : mActions) {
			RadioButton radioButton = new RadioButton(inflater.getContext());
			radioButton.setText(action);
			radioButton.setId(newViewId++);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			mRadioGroup.addView(radioButton, params);
		}

		return root;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.negative) {
			dismiss();
		} else if (view.getId() == R.id.positive) {
			try {
				// With nothing checked the group returns -1, the lookup yields null and getText
				// throws; the catch swallows that, as it does a null listener, so no action is
				// reported.
				RadioButton radioButton = (RadioButton) getView().findViewById(mRadioGroup.getCheckedRadioButtonId());
				mListener.onActionTaken(mAssignmentId, mModuleId, mParentId, mAssignmentType, radioButton.getText()
						.toString());
			} catch (Exception e) {
			}
			// Runs whether or not the listener was called, so confirming always closes the dialog.
			dismiss();
		}
	}

	/**
	 * Receives the ids and type given at creation plus the text of the chosen radio button.
	 */
	public interface ActionTakenListener {
		public void onActionTaken(String assignmentId, String moduleId, String parentId,
				Assignment.AssignmentType assignmentType, String action);
	}

}
