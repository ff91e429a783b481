/*
 * Shows a dialog that asks for an email address, prefilled with the last one used. On send it
 * validates the address and remembers it in the default shared preferences, and when the network
 * is up it submits an offer request with the measurement and telephony info. newInstance must be
 * called first, because it stores both values in static fields. Every instance therefore sees
 * whatever the latest call passed, and onCreate closes the dialog when they are absent. The send
 * handler reads the email field assigned later in onCreateDialog, which is set before any click
 * can happen.
 */
package com.telmeria.android.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telmeria.android.SdkVersion;
import com.telmeria.android.backend.SubscriptionSender;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.network.InputValidator;
import com.telmeria.android.network.TelephonyInfo;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;
import com.telmeria.android.resources.Strings;

public class OrderDealsDialogFragment extends DialogFragment {

	EditText emailField = null;
	/**
	 * Static, so it is shared by all instances and overwritten by each newInstance call.
	 */
	static Measurement measurement;
	static TelephonyInfo sender;

	public static OrderDealsDialogFragment newInstance(Measurement m, TelephonyInfo s) {
		OrderDealsDialogFragment f = new OrderDealsDialogFragment();
		measurement = m;
		sender = s;
		return f;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the framework (rotation, process restore) without what newInstance
		// gave it: there is nothing to show, so the dialog closes
		if (sender == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		com.google.analytics.tracking.android.EasyTracker.getTracker().sendView("OrderDealsDialogFragment");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(Layout.orderdeals, null);

		if (!SdkVersion.hasHoneycombMr1) {
			builder.setInverseBackgroundForced(true);
		}
		builder.setCancelable(true);

		Button send = (Button) view.findViewById(Id.opDeals_Button);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean unSuccessful = false;
				if (emailField.getText().length() != 0) {
					String email = emailField.getText().toString();
					boolean emailOk = InputValidator.isValidEmail(email);
					if (emailOk) {
						// The address is saved as the last used one before the network check, so
						// it is remembered even when sending fails for lack of a connection.
						SharedPreferences defSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
						SharedPreferences.Editor editor = defSettings.edit();
						editor.putString("lastUsedEmailAddress", email);
						editor.commit();
						if (sender.isNetworkConnected()) {
							SubscriptionSender s = new SubscriptionSender(getActivity());
							s.submitSubscription(SubscriptionSender.requestOffer, email, null, null, 0, measurement, sender, null, false);
							
							com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Better deals", "get deals dialog", "SEND EMAIL", (long) 0);
							com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("USER_ACTION", "submit_email_deals", "Submit email for deals", (long) 0);
							// set preference
							editor.putString("dealsEmailAddress", email);
							// dealsEmailAddress is written only after a submission was started,
							// unlike lastUsedEmailAddress.
							editor.commit();

							Toast.makeText(getActivity(), getActivity().getResources().getString(Strings.deals_promoThanks), Toast.LENGTH_LONG).show();

						} else {
							Toast.makeText(getActivity(), getActivity().getResources().getString(Strings.sending_data_to_server_failed_networklost), Toast.LENGTH_LONG)
									.show();
						}
					} else {
						com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Better deals", "get deals dialog", "EMAIL NOT VALID", (long) 0);
						unSuccessful = true;
					}
				} else {
					com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Better deals", "get deals dialog", "EMAIL EMPTY", (long) 0);
					unSuccessful = true;
				}

				// Empty and invalid addresses both end here with the same invalid-address toast.
				// Whatever the outcome, the dialog is then dismissed, so the user must reopen it
				// to try again.
				if (unSuccessful) {
					int duration = Toast.LENGTH_LONG;
					Toast toast = Toast.makeText(getActivity(), getActivity().getResources().getString(Strings.emailInvalidAddress), duration);
					toast.show();
				}
				getDialog().dismiss();
			}
		});

		// set from preferences
		SharedPreferences dPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The empty default leaves the field blank when no address has been saved.
		String lastUsedEmail = dPrefs.getString("lastUsedEmailAddress", "");
		emailField = (EditText) view.findViewById(Id.email);
		emailField.setText(lastUsedEmail);

		builder.setView(view);

		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Called for back presses or touches outside, since the dialog is cancelable. The send
		// button uses dismiss, which does not trigger this, so no canceled event is logged after
		// sending.
		com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Better deals", "get deals dialog", "canceled", (long) 0);
	}
}
