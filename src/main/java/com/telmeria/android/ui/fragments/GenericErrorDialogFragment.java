/*
 * Shows an alert with the platform alert icon and an OK button that only closes it. The message
 * and title are string resource IDs kept in the fragment's arguments Bundle, so they survive
 * recreation by the framework.
 */
package com.telmeria.android.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.telmeria.android.resources.Drawable2;

/**
 * Dialog to show a generic error message to the user.
 */
public class GenericErrorDialogFragment extends DialogFragment {

    public static GenericErrorDialogFragment newInstance(int messageId, int titleId) {
        GenericErrorDialogFragment frag = new GenericErrorDialogFragment();

        Bundle args = new Bundle();
        args.putInt("DIALOG_MESSAGE_ID", messageId);
        args.putInt("DIALOG_TITLE_ID", titleId);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A value of -1 marks a part that is absent, and that part is skipped. For example,
        // newInstance(msg, -1) gives a dialog with a message and no title.
        int messageId = getArguments().getInt("DIALOG_MESSAGE_ID", -1);
        int titleId = getArguments().getInt("DIALOG_TITLE_ID", -1);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(android.R.string.ok, null);
        if (messageId != -1) {
            builder.setMessage(messageId);
        }
        if (titleId != -1) {
            builder.setTitle(titleId);
        }

        builder.setIcon(Drawable2.dialog_alert);

        return builder.create();
    }
}
