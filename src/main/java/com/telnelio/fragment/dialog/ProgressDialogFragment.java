package com.telnelio.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An indeterminate progress dialog showing one string resource, used by the older
 * api.core.BaseFragment. Cancelling it (Back) is reported to the cancel listener.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = ProgressDialogFragment.class.getSimpleName();

    private static final String ARG_MESSAGE_RES = "ARG_MESSAGE_RES";

    /**
     * Told when the user cancels the dialog.
     */
    public interface CancelListener {
        void onCancel();
    }

    private CancelListener mCancelListener;

    public static ProgressDialogFragment newInstance(int messageResourceId) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_RES, messageResourceId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param cancelListener told on cancel; null to tell no one.
     * @return this dialog, for chaining after newInstance.
     */
    public ProgressDialogFragment setCancelListener(CancelListener cancelListener) {
        mCancelListener = cancelListener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(getArguments().getInt(ARG_MESSAGE_RES)));
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCancelListener != null) {
            mCancelListener.onCancel();
        }
    }
}
