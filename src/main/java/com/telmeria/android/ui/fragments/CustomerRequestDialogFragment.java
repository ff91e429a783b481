/*
 * Shows a dialog that asks for an email address or phone number to subscribe to a deal, prefilled
 * from default shared preferences. The Send listener checks each value on its own and saves the
 * valid ones. If the network is connected, it submits the subscription through SubscriptionSender
 * with the static arguments set by newInstance and records analytics events. Then it closes this
 * dialog and the parent. If both fields are empty or both values are invalid, it shows a toast and
 * leaves the parent open. Cancelling records only a tracking event.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.telmeria.android.SdkVersion;
import com.telmeria.android.backend.SubscriptionSender;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.network.InputValidator;
import com.telmeria.android.network.TelephonyInfo;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;
import com.telmeria.android.resources.Strings;

/**
 * All arguments live in static fields set by newInstance, not in the fragment's arguments Bundle.
 * Every instance shares them, the latest newInstance call wins, and they fall back to defaults if
 * the process is recreated (the dialog then closes).
 */
public class CustomerRequestDialogFragment extends DialogFragment {

    /**
     * Passed unchanged as the last argument of submitSubscription.
     */
    static boolean deliverToBackend = false;
    static String trackingId;
    /**
     * Sent with the subscription and also used as the analytics event value after a successful
     * send.
     */
    static long measurementId = 0;
    static Measurement measurement;
    static TelephonyInfo connectionStatus;
    static String operatorName;
    static String dealName;
    /**
     * Instance fields set in onCreateDialog and read later by the Send click listener.
     */
    EditText emailField = null;
    EditText telField = null;
    /**
     * Dismissed after a send attempt with at least one valid value; it may be null.
     */
    static Dialog parentDialog;

    /**
     * Overwrites every static field, so calling this again before an earlier dialog's Send changes
     * what that dialog submits.
     */
    public static CustomerRequestDialogFragment newInstance(Dialog parent, String trackingId, boolean deliverToBackend, long measurementId, Measurement measurement,
            TelephonyInfo connectionStatus, String operatorName, String dealName) {
        CustomerRequestDialogFragment frag = new CustomerRequestDialogFragment();

        CustomerRequestDialogFragment.deliverToBackend = deliverToBackend;
        CustomerRequestDialogFragment.measurementId = measurementId;
        CustomerRequestDialogFragment.trackingId = trackingId;
        CustomerRequestDialogFragment.measurement = measurement;
        CustomerRequestDialogFragment.connectionStatus = connectionStatus;
        CustomerRequestDialogFragment.operatorName = operatorName;
        CustomerRequestDialogFragment.dealName = dealName;
        CustomerRequestDialogFragment.parentDialog = parent;

        return frag;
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
        if (connectionStatus == null) {
            // Turning off showsDialog before dismiss keeps the framework from calling
            // onCreateDialog, which would read the null static fields.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EasyTracker.getTracker().sendView("SubscribeDeal-EmailTel");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if ( !SdkVersion.hasHoneycombMr1 ) {
            builder.setInverseBackgroundForced(true);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();

        int dialogLayout = Layout.customerrequestdeal_v3;

        View inflatedView = inflater.inflate(dialogLayout, null);
        TextView tv = (TextView) inflatedView.findViewById(Id.dealOperatorName);
        tv.setText(operatorName);
        tv = (TextView) inflatedView.findViewById(Id.dealNameText);
        tv.setText(dealName);

        // restore values
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The defaults are empty strings, so the fields start blank until a valid value has been
        // saved once.
        String lastUsedEmailAddress = settings.getString("lastUsedEmailAddress", "");
        String lastUsedTelNum = settings.getString("lastUsedTelNum", "");

        emailField = (EditText) inflatedView.findViewById(Id.email);
        emailField.setText(lastUsedEmailAddress);
        telField = (EditText) inflatedView.findViewById(Id.telnum);
        telField.setText(lastUsedTelNum);

        builder.setView(inflatedView);
        builder.setCancelable(true);

        // Add action buttons
        builder.setPositiveButton(Strings.g_send, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                boolean empty = false;
                // If both fields are empty, nothing is validated and the empty toast is shown.
                if ((emailField.getText().length() != 0) || (telField.getText().length() != 0)) { // not empty phone or email
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = settings.edit();

                    String emailAddress = emailField.getText().toString();
                    String tel = telField.getText().toString();

                    // The two checks are independent. With a valid email and an invalid phone,
                    // only the email is saved, but submitSubscription still gets both raw strings.
                    boolean validEmail = InputValidator.isValidEmail(emailAddress);
                    boolean validPhone = InputValidator.isValidPhone(tel);

                    // Save the values of this form for the next time
                    if (validEmail) {
                        editor.putString("lastUsedEmailAddress", emailAddress);
                    }
                    if (validPhone) {
                        editor.putString("lastUsedTelNum", tel);
                    }

                    // Only when neither value is valid does the request count as empty. In that
                    // case the editor is never committed, so nothing is saved.
                    if (!validEmail && !validPhone) {
                        empty = true;
                    } else {
                        EasyTracker.getTracker().sendEvent("Subscribe views", "TELMAIL", trackingId, 0l);

                        // The commit runs before the network check, so valid values are remembered
                        // even when sending fails for lack of a connection.
                        editor.commit();
                        if (connectionStatus.isNetworkConnected()) {
                            // The deal label sent is operatorName and dealName joined by one
                            // space.
                            new SubscriptionSender(getActivity()).submitSubscription(SubscriptionSender.sendSubscription, emailAddress, tel, trackingId, measurementId, measurement,
                                    connectionStatus, operatorName + " " + dealName, deliverToBackend);
                            EasyTracker.getTracker().sendEvent("USER_ACTION", "submit_deal_subscription", trackingId, measurementId);
                            Toast.makeText(getActivity(), getActivity().getResources().getString(Strings.deals_promoThanks), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(Strings.sending_data_to_server_failed_networklost), Toast.LENGTH_LONG).show();
                        }

                    }
                } else {
                    empty = true;
                }

                // In the empty case the parent dialog stays open. In every other case both dialogs
                // are closed, including when offline.
                if (empty) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(Strings.deals_orderdeal_empty), Toast.LENGTH_LONG).show();
                } else {
                    getDialog().dismiss();
                    if (parentDialog != null) parentDialog.dismiss();
                }

            }

        });

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Fires on back press or an outside touch, which setCancelable(true) allows. The Send path
        // dismisses rather than cancels, so it does not reach this method.
        EasyTracker.getTracker().sendEvent("Subscribe views", "TELMAIL-cancelled", trackingId, 0l);
    }

}
