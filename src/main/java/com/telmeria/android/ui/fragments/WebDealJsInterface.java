/*
 * Exposes methods to JavaScript in a deal web page shown by the web deal dialog fragment. The form
 * methods validate contact details and remember them in the default shared preferences. When
 * connected, they send a subscription carrying the fragment's brand, rank, measurement and phone
 * info. The subscribe methods open a customer request dialog instead, and the getters hand saved
 * contact details back to the page. All UI work, including toasts and dismissing the dialog, is
 * posted to the activity's UI thread.
 */
package com.telmeria.android.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.telmeria.android.backend.PersonalDetails;
import com.telmeria.android.backend.PostalAddress;
import com.telmeria.android.backend.SubscriptionSender;
import com.telmeria.android.network.InputValidator;
import com.telmeria.android.resources.Strings;

public class WebDealJsInterface {
	final OperatorWebDealDialogFragment fragment;
	Context context;

	WebDealJsInterface(OperatorWebDealDialogFragment fr, Context c) {
		fragment = fr;
		context = c;
	}

	@JavascriptInterface
	public boolean subscribeMailForm(String fMail, String fTel, String comment) {
		// The phone argument is not passed on, so only the email decides the outcome.
		return submitForm(fMail, null, comment, null, null);
	}

	@JavascriptInterface
	public boolean subscribeMailTelForm(String fMail, String fTel, String comment) {
		return submitForm(fMail, fTel, comment, null, null);
	}

	@JavascriptInterface
	public boolean subscribeMailTelNameForm(String fMail, String fTel, String fFirstname, String fLastname, String comment) {
		return submitForm(fMail, fTel, comment, new PersonalDetails(fFirstname, fLastname), null);
	}

	@JavascriptInterface
	public boolean subscribeTelMailForm(String fMail, String fTel, String comment) {
		// Makes the same submission as subscribeMailTelForm; only the method name differs.
		return submitForm(fMail, fTel, comment, null, null);
	}

	@JavascriptInterface
	public void subscribe(final String fName, final String fContact) {
		// Bridge calls arrive on the WebView's JavaBridge thread; dialogs are shown on the UI thread.
		onUiThread(new Runnable() {
			public void run() {
				CustomerRequestDialogFragment newFragment = CustomerRequestDialogFragment.newInstance(fragment.getDialog(), fragment.deals.getBrand(),
						fragment.deals.isMyOperator(fragment.phoneInfo.getNetworkOperatorCode()), fragment.rank, fragment.measurement, fragment.phoneInfo,
						fName, fContact);
				newFragment.show(fragment.getFragmentManager(), "CustomerRequestDialogFragment");
			}
		});
	}

	@JavascriptInterface
	public void subscribe(final String fName, final String fContact, final String fContactType) {
		// Folds the contact type into the contact string, so "x" and "email" become "x - email".
		subscribe(fName, fContact + " - " + fContactType);
	}

	@JavascriptInterface
	public String getEmail() {
		return fragment.savedEmail;
	}

	@JavascriptInterface
	public String getTelephone() {
		return fragment.savedTelNum;
	}

	private boolean submitForm(String contactMail, String contactTel, String comment, PersonalDetails pd, PostalAddress pa) {
		// Returns true when nothing was sent because input was missing or invalid. It returns
		// false both after a send and when the network was down, since that case shows its own
		// toast.
		boolean unSuccessful = true;
		if (contactMail.length() != 0) {
			SharedPreferences defSettings = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
			SharedPreferences.Editor editor = defSettings.edit();
			String email = contactMail.toString();
			String tel = contactTel == null ? null : contactTel.toString();
			boolean emailOk = InputValidator.isValidEmail(contactMail);
			// A null phone counts as invalid. A submission needs at least one of email or phone to
			// validate, and the email must be non-empty either way.
			boolean telOk = contactTel != null && InputValidator.isValidPhone(contactTel);
			// set preference
			if (emailOk)
				editor.putString("lastUsedEmailAddress", email);
			if (telOk)
				editor.putString("lastUsedTelNum", tel);
			if (emailOk || telOk) {
				com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Deals views", "HTML-form", fragment.deals.getBrand(), (long) 0);
				// Preferences are committed only when something validated, and before the network
				// check.
				editor.commit();
				if (fragment.phoneInfo.isNetworkConnected()) {
					SubscriptionSender s = new SubscriptionSender(fragment.getActivity());
					s.submitSubscriptionWithDetails(SubscriptionSender.sendSubscription, contactMail, contactTel, fragment.deals.getBrand(),
							fragment.rank, fragment.measurement, fragment.phoneInfo, comment, fragment.myOperator, pd, pa);

					com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("USER_ACTION", "submit_deal_subscription", fragment.deals.getBrand(), fragment.rank);
					unSuccessful = false;

					toast(fragment.getActivity().getResources().getString(Strings.deals_promoThanks));

					onUiThread(new Runnable() {
						public void run() {
							// Dismissing goes through onUiThread because this method runs on the
							// bridge thread.
							fragment.getDialog().dismiss();
						}
					});

				} else {
					unSuccessful = false;
					toast(fragment.getActivity().getResources().getString(Strings.sending_data_to_server_failed_networklost));
				}
			}
		}
		if (unSuccessful) {
			// For example, an empty email, or an invalid email with an invalid or absent phone,
			// lands here and returns true.
			toast(fragment.getActivity().getResources().getString(Strings.deals_orderdeal_empty));
		}
		return unSuccessful;
	}

	private void toast(final String text) {
		onUiThread(new Runnable() {
			public void run() {
				Toast.makeText(fragment.getActivity(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void onUiThread(Runnable r) {
		fragment.getActivity().runOnUiThread(r);
	}
}
