/*
 * Deals dialog for one operator promo. It shows the brand, the promo title and HTML body, the
 * top-rank and current-operator markers, and an e-mail form that submits a subscription through
 * SubscriptionSender. If the promo names a language, the activity's resource locale is switched
 * before the layout is inflated and switched back after the dialog is created, so the dialog's
 * texts come out in that language. Its inputs are held in constructor fields, so a framework
 * re-creation through the empty constructor leaves deals null, and onCreate closes that instance.
 */
package com.telmeria.android.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.telmeria.android.SdkVersion;
import com.telmeria.android.backend.SubscriptionSender;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.OperatorDeals;
import com.telmeria.android.model.OperatorDealsPromo;
import com.telmeria.android.network.InputValidator;
import com.telmeria.android.network.TelephonyInfo;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;
import com.telmeria.android.resources.Strings;

import java.util.Locale;

/**
 * The lint check is suppressed because of the non-default constructor; the framework only ever
 * uses the empty one.
 */
@SuppressLint("ValidFragment")
public class OperatorVanillaDealsDialogFragment extends DialogFragment {

	OperatorDeals deals = null;
	OperatorDealsPromo promo = null;
	long rank = 0;
	EditText emailField = null;
	/**
	 * Set in the constructor by matching the deals against the phone's network operator code; it
	 * drives the current-operator marker and is the final flag in the submission.
	 */
	boolean myOperator = false;
	
	Measurement measurement;
	TelephonyInfo phoneInfo;

	/**
	 * The framework re-creates the fragment through this constructor, leaving every field at its
	 * default; onCreate detects that through the null deals.
	 */
	public OperatorVanillaDealsDialogFragment() {
		
	}

	protected OperatorVanillaDealsDialogFragment(OperatorDeals d, OperatorDealsPromo p, long r,Measurement m, TelephonyInfo ti) {
		deals = d;
		promo = p;
		rank = r;
		measurement = m;
		phoneInfo = ti;
		// Both deals and phoneInfo must be non-null here; the match is computed once, at
		// construction.
		myOperator = deals.isMyOperator(phoneInfo.getNetworkOperatorCode());		
	}

	public static OperatorVanillaDealsDialogFragment newInstance(OperatorDeals d, OperatorDealsPromo p, long r,Measurement m, TelephonyInfo ti) {
		return new OperatorVanillaDealsDialogFragment(d, p, r,m,ti);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the framework (rotation, process restore) without what newInstance
		// gave it: there is nothing to show, so the dialog closes
		if (deals == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		EasyTracker.getTracker().sendView("OperatorDealsDialog-deal-vanilla");

		// Set language
		Locale new_loc = null;
		String language = promo.getLanguage();
		Configuration previousConfiguration = null;
		// A language of at least two characters is needed: "fi" gives new Locale("fi"), while null
		// or "f" leaves the locale alone and previousConfiguration null, so nothing is restored
		// later.
		if (null != language && language.length() > 1) {
			new_loc = new Locale(language);
			if (null != new_loc) {
				Configuration config = getResources().getConfiguration();
				// A copy is taken before the live configuration is mutated, so that it can be
				// restored once the dialog is built.
				previousConfiguration = new Configuration(config);
				config.locale = new_loc;
				// From here until the restore, text resolved through the activity's resources uses
				// the promo language.
				getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated while the locale is switched, so the layout's own strings resolve in the promo
        // language.
        View dialogView = inflater.inflate(Layout.operatordeals_generic, null);
        builder.setView(dialogView);
        
        builder.setCancelable(true);
        if (!SdkVersion.hasHoneycombMr1) {
        	builder.setInverseBackgroundForced(true);
        }

        // Fill with deal data
        TextView t = (TextView) dialogView.findViewById(Id.operator_name);
        t.setText(deals.getBrand());
        
        TextView title = (TextView) dialogView.findViewById(Id.opDeals_heading);
        String titleText = promo.getTitle();
        // A null or empty title hides the heading view entirely.
        if (titleText != null && titleText.length() > 0) {
        	title.setText(titleText);
        	title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        TextView text = (TextView) dialogView.findViewById(Id.opDeals_text);
        String bodyText = promo.getText();
        if (bodyText != null && bodyText.length() > 0) {
        	// The body is interpreted as HTML, so markup in the promo text is rendered as styled
        	// text.
        	text.setText(Html.fromHtml(bodyText));
            text.setVisibility(View.VISIBLE);
        } else {
        	text.setVisibility(View.GONE);
        }
        
        TextView topRank = (TextView) dialogView.findViewById(Id.operator_toprank);
        // Hidden by default; shown only when the promo does not hide states and the rank is 1, or
        // the rank is 2 with a measurement of rank 1.
        topRank.setVisibility(View.GONE);
        if (!promo.hideStates() && (rank == 1 || ( rank == 2 && measurement != null && measurement.getRank() == 1)) ) {
        	topRank.setVisibility(View.VISIBLE);
        }

        TextView myOper = (TextView) dialogView.findViewById(Id.operator_currentOp);
        myOper.setVisibility(View.GONE);
        // The current-operator marker is also suppressed whenever the promo hides states.
        if (!promo.hideStates() && myOperator) {
        	myOper.setVisibility(View.VISIBLE);
        }
        
        Button send = (Button) dialogView.findViewById(Id.opDeals_Button);
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stays true for a blank or invalid address, so both give the invalid-address
                // toast and the "VANILLA-empty" event.
                boolean emailEmpty = true;

            	if (emailField.getText().length() != 0) {
	                String address = emailField.getText().toString();
	                if (InputValidator.isValidEmail(address)) {

	                	EasyTracker.getTracker().sendEvent("Deals views", "Vanilla-email", deals.getBrand(), Long.valueOf(0));
	                    emailEmpty = false;
	
	                    // Save the address to preferences
	                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
	                    SharedPreferences.Editor editor = sp.edit();
	                    editor.putString("lastUsedEmailAddress", address);
	                    // Saved under the key shared with the generic and web deal dialogs.
	                    editor.commit();
	
	                    TelephonyInfo phoneInfo = OperatorVanillaDealsDialogFragment.this.phoneInfo;
	                    // When offline, the address is saved but nothing is sent; only the
	                    // network-lost toast appears.
	                    if (phoneInfo.isNetworkConnected()) {
	                        SubscriptionSender sender = new SubscriptionSender(getActivity());
	                        // Sent as a subscription, with the brand as both the operator name and
	                        // the later string argument, and myOperator as the final flag.
	                        sender.submitSubscription(SubscriptionSender.sendSubscription, address, null, deals.getBrand(), rank , measurement, phoneInfo, deals.getBrand(), myOperator);
	
	                        EasyTracker.getTracker().sendEvent("USER_ACTION", "submit_deal_subscription", deals.getBrand(), rank);
	
	                        Toast.makeText(getActivity(), 
	                                getActivity().getResources().getString(Strings.deals_promoThanks), 
	                                    Toast.LENGTH_LONG).show();
	                    } else {
	                        Toast.makeText(getActivity(), 
	                                getActivity().getResources().getString(Strings.sending_data_to_server_failed_networklost), 
	                                    Toast.LENGTH_LONG).show();
	                    }
	                }
                }
                if (emailEmpty) {
                	EasyTracker.getTracker().sendEvent("Deals views", "VANILLA-empty", deals.getBrand(), Long.valueOf(0));
                    Toast.makeText(getActivity(), 
                            getActivity().getResources().getString(Strings.emailInvalidAddress), 
                                Toast.LENGTH_LONG).show();
                }
                // Runs on every path, so invalid input also closes the dialog.
                getDialog().dismiss();
            }
        });

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An empty string is the default when no address was ever saved.
        String savedEmail = sp.getString("lastUsedEmailAddress", "");
        emailField = (EditText) dialogView.findViewById(Id.email);
        emailField.setText(savedEmail);

        builder.setView(dialogView);
         
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        
        // Reset language back if we had one
        if (null != previousConfiguration) {
			// The restore comes after create, so everything built so far stays in the promo
			// language; toasts shown later by the send button resolve in the restored locale.
			getActivity().getResources().updateConfiguration(previousConfiguration, getActivity().getResources().getDisplayMetrics());
        }

        return dialog;
	 
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Fires only on cancel (back key or touch outside), not on the dismiss() in the send
		// handler.
		EasyTracker.getTracker().sendEvent("Deals views", "VANILLA-cancelled", deals.getBrand(), Long.valueOf(0));
    }
}
