/*
 * Deals dialog for an operator that has no specific promo. It shows the operator name, a top-rank
 * badge and an upgrade marker. When the deals repository reports deals, it collects an e-mail
 * address, saves it to shared preferences and submits an offer request through SubscriptionSender.
 * Otherwise it offers a web search for the operator. Its inputs are stored in plain fields by
 * newInstance and init, so an instance the framework re-creates has none of them and closes itself
 * in onCreate. Analytics events mark each outcome.
 */
package com.telmeria.android.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.telmeria.android.SdkVersion;
import com.telmeria.android.backend.DealsRepository;
import com.telmeria.android.backend.SubscriptionSender;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.network.InputValidator;
import com.telmeria.android.network.TelephonyInfo;
import com.telmeria.android.resources.Drawable2;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;
import com.telmeria.android.resources.Strings;

public class OperatorGenericDealsDialogFragment extends DialogFragment {
	/**
	 * Assigned only in the deals branch of onCreateDialog, before the send button can be clicked;
	 * the click handler reads it.
	 */
	EditText emailField = null;
	String operatorName = null;
	boolean isUpgrade = false;
	/**
	 * 1 always shows the top-rank badge; 2 shows it only when the measurement's own rank is 1;
	 * other values hide it.
	 */
	long rankCode = 0;
	Measurement measurement;
	TelephonyInfo phoneInfo;
	
	/**
	 * Chooses between the e-mail form and the web-search layout when the dialog is built.
	 */
	boolean canOrderDeals = false;
	
	public static OperatorGenericDealsDialogFragment newInstance(String operName, boolean upgrade, long rankCode, Measurement measurement,
			TelephonyInfo phoneInfo) {
		OperatorGenericDealsDialogFragment dealsDialog = new OperatorGenericDealsDialogFragment();
		// Values go into fields, not the arguments bundle, so they are lost on re-creation;
		// onCreate handles that case.
		dealsDialog.init(operName, upgrade, rankCode,measurement,phoneInfo);
		return dealsDialog;
	}
	
	public void init(String operName, boolean upgrade, long rc, Measurement m, TelephonyInfo p)
	{
		isUpgrade = upgrade;
		rankCode = rc;
		operatorName = operName;
		measurement = m;
		phoneInfo = p;
		// Read once here; later changes in the repository do not switch an already created dialog.
		canOrderDeals = DealsRepository.getInstance().hasDeals();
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
		if (phoneInfo == null) {
			// Turning dialog display off stops the framework from building a dialog for this empty
			// instance before it is dismissed.
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		EasyTracker.getTracker().sendView("OperatorDealsDialog-nodeal-generic");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater()
				.inflate(Layout.operatordeals_generic, null);
        builder.setView(dialogView);
        
        builder.setCancelable(true);
        // The inverse background is forced only when SdkVersion reports no Honeycomb MR1.
        if (!SdkVersion.hasHoneycombMr1) {
        	builder.setInverseBackgroundForced(true);
        }

        TextView t = (TextView) dialogView.findViewById(Id.operator_name);
        t.setText(operatorName);

        TextView topRank = (TextView) dialogView.findViewById(Id.operator_toprank);
		// Example: rankCode 2 with a measurement of rank 1 shows the badge; rankCode 2 with a null
		// measurement, or rankCode 3, hides it.
		if (rankCode == 1 || ( rankCode == 2 && measurement != null && measurement.getRank() == 1) ) {
        	topRank.setVisibility(View.VISIBLE);
        } else {
        	topRank.setVisibility(View.GONE);
        }
        
        TextView upgrade = (TextView) dialogView.findViewById(Id.operator_currentOp);
        // For upgrades the promo image is also swapped; otherwise the layout's default image
        // stays.
        if (isUpgrade) {
        	upgrade.setVisibility(View.VISIBLE);
	        
	        ImageView image = (ImageView) dialogView.findViewById(Id.opDeals_image);
        	image.setImageResource(Drawable2.generic_promo_upgrade);
        } else {
        	upgrade.setVisibility(View.GONE);
        }
        
        LinearLayout textLayout = (LinearLayout) dialogView.findViewById(Id.orderDeals);
        LinearLayout searchLayout = (LinearLayout) dialogView.findViewById(Id.searchWeb);
        
        
        // Set email gatherer
        if (canOrderDeals) {
        	textLayout.setVisibility(View.VISIBLE);
        	searchLayout.setVisibility(View.GONE);
        	
	        Button send = (Button) dialogView.findViewById(Id.opDeals_Button);
	        send.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			// Stays true for both a blank and an invalid address, so both cases get the
	    			// invalid-address toast and the "GENERIC-empty" event.
	    			boolean emailEmpty = true;
	    			// Check that an address was entered
					if (emailField.getText().length() != 0) {
						String address = emailField.getText().toString();
		    			if (InputValidator.isValidEmail(address)) {
		    				EasyTracker.getTracker().sendEvent("Deals views", "GENERIC-email", operatorName,Long.valueOf(0));
		    				emailEmpty = false;
		    				// Save the address to preferences
		    				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		    				SharedPreferences.Editor editor = sp.edit();
		    				// The same key is read by the vanilla and web deal dialogs, so the
		    				// last valid address pre-fills all of them.
		    				editor.putString("lastUsedEmailAddress", address);
		    				editor.commit();
		
		    				// The local copy hides the field of the same name inside this
		    				// listener.
		    				TelephonyInfo phoneInfo = OperatorGenericDealsDialogFragment.this.phoneInfo;
		    				// When offline, the address is still saved to preferences but no
		    				// request is sent; only the network-lost toast appears.
		    				if (phoneInfo.isNetworkConnected()) {
		    					SubscriptionSender sender = new SubscriptionSender(getActivity());
		    					// Sent as an offer request, with isUpgrade as the final flag; the
		    					// two null arguments are passed as they stand.
		    					sender.submitSubscription(SubscriptionSender.requestOffer, address, null, operatorName, rankCode, measurement, phoneInfo, null, isUpgrade);
		    					EasyTracker.getTracker().sendEvent("USER_ACTION", "submit_email_deals", operatorName, rankCode);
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
						EasyTracker.getTracker().sendEvent("Deals views", "GENERIC-empty", operatorName,Long.valueOf(0));
		        		Toast.makeText(getActivity(), 
		    	    			getActivity().getResources().getString(Strings.emailInvalidAddress), 
		    						Toast.LENGTH_LONG).show();
					}
	    	        // Runs on every path, including invalid input, so the user must reopen the
	    	        // dialog to try again.
	    	        getDialog().dismiss();
	    		}
	        });
	    	// Pre-fills the field with the last saved address, or an empty string if none was
	    	// saved.
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String savedEmail = sp.getString("lastUsedEmailAddress", "");
			emailField = (EditText) dialogView.findViewById(Id.email);
			emailField.setText(savedEmail);
			
        } else {
        	textLayout.setVisibility(View.GONE);
        	searchLayout.setVisibility(View.VISIBLE);
        	
        	// In search mode the deals title is hidden along with the e-mail form.
        	dialogView.findViewById(Id.opDeals_title).setVisibility(View.GONE);
        	
	        Button searchButton = (Button) dialogView.findViewById(Id.opSearchWebButton);
	        searchButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	EasyTracker.getTracker().sendEvent("USER_ACTION", "search_op_from_web", operatorName, rankCode);
	            	// Uri.encode percent-encodes the operator name, so spaces or '&' stay inside
	            	// the q value.
	            	startActivity(new Intent(Intent.ACTION_VIEW, 
            			Uri.parse("https://www.google.fi/search?q=" + Uri.encode(operatorName))));
        	        getDialog().dismiss();
	            }
	        });   
        	
        }
        
        builder.setView(dialogView);
        
        // Create the AlertDialog object and return it
        return builder.create();
 
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Called only when the dialog is cancelled (back key or touch outside), not when a button
		// handler calls dismiss().
		EasyTracker.getTracker().sendEvent("Deals views", "GENERIC-cancelled", operatorName, Long.valueOf(0));
    }
}
