/*
 * Fills one dialog from an OperatorDeals and one of its promos. It shows the texts and badges, an
 * image loaded by DealImageLoadTask, the form inputs switched on by the promo's input flags, and
 * link buttons handled by DealUrlClickListener. A valid submit sends the entered details through
 * SubscriptionSender and closes the dialog. All state comes from newInstance.
 */
package com.telmeria.android.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.analytics.tracking.android.EasyTracker;
import com.telmeria.android.backend.PersonalDetails;
import com.telmeria.android.backend.PostalAddress;
import com.telmeria.android.backend.SubscriptionSender;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.OperatorDeals;
import com.telmeria.android.model.OperatorDealsPromo;
import com.telmeria.android.model.OperatorDealsPromoCButton;
import com.telmeria.android.network.InputValidator;
import com.telmeria.android.network.TelephonyInfo;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;
import com.telmeria.android.resources.Strings;

/**
 * A custom operator deal: the promo image, title and text, the inputs the promo asks for (e-mail,
 * phone number, names, address), call-us, web-shop and the promo's own link buttons.
 */
@SuppressLint("ValidFragment")
public class OperatorCustomDealsDialogFragment extends DialogFragment {

	OperatorDeals deals;
	OperatorDealsPromo promo;
	long rank;
	Measurement measurement;
	TelephonyInfo phoneInfo;
	/**
	 * Computed once in the constructor from the device's network operator code; it drives the
	 * current-operator badge and is sent as the subscription's flag.
	 */
	boolean myOperator;
	// used by DealImageLoadTask
	View noImageView, loadingView;
	/**
	 * Assigned in onCreateDialog before the image task is started.
	 */
	ViewAnimator imageFlipper;

	public OperatorCustomDealsDialogFragment() {
	}

	protected OperatorCustomDealsDialogFragment(OperatorDeals d, OperatorDealsPromo p, long r, Measurement m, TelephonyInfo ti) {
		deals = d;
		promo = p;
		rank = r;
		measurement = m;
		phoneInfo = ti;
		myOperator = deals.isMyOperator(phoneInfo.getNetworkOperatorCode());
	}

	public static OperatorCustomDealsDialogFragment newInstance(OperatorDeals d, OperatorDealsPromo p, long r, Measurement m, TelephonyInfo ti) {
		return new OperatorCustomDealsDialogFragment(d, p, r, m, ti);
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
		EasyTracker.getTracker().sendView("OperatorDealsDialog-deal-custom");
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(Layout.operatordeals_custom, null);

		((TextView) view.findViewById(Id.operator_name)).setText(deals.getBrand());
		TextView title = (TextView) view.findViewById(Id.opDeals_heading);
		title.setText(promo.getTitle());
		// An empty or missing title hides the heading instead of leaving a blank line. The text
		// below is handled the same way, with its HTML rendered by Html.fromHtml.
		title.setVisibility(promo.getTitle() != null && promo.getTitle().length() > 0 ? View.VISIBLE : View.GONE);
		TextView text = (TextView) view.findViewById(Id.opDeals_text);
		text.setText(promo.getText() == null ? "" : Html.fromHtml(promo.getText()));
		text.setVisibility(promo.getText() != null && promo.getText().length() > 0 ? View.VISIBLE : View.GONE);
		// Rank 1 shows the top-rank badge, and rank 2 shows it only when the measurement's own
		// rank is 1; rank 2 with measurement rank 3 hides it. hideStates hides this badge and the
		// current-operator badge regardless.
		view.findViewById(Id.operator_toprank).setVisibility(
				!promo.hideStates() && (rank == 1 || (rank == 2 && measurement != null && measurement.getRank() == 1)) ? View.VISIBLE : View.GONE);
		view.findViewById(Id.operator_currentOp).setVisibility(!promo.hideStates() && myOperator ? View.VISIBLE : View.GONE);

		noImageView = view.findViewById(Id.opDeals_image);
		loadingView = view.findViewById(Id.progressBar1);
		imageFlipper = (ViewAnimator) view.findViewById(Id.imgswitcher);
		if (promo.getImage() != null) {
			new DealImageLoadTask(this, (ImageView) view.findViewById(Id.opDeals_custom_image)).execute(promo.getImage());
		} else {
			// With no image, no task will replace the spinner, so it is hidden here.
			loadingView.setVisibility(View.GONE);
		}

		final boolean askEmail = promo.showInput(OperatorDealsPromo.INPUT_EMAIL);
		final boolean askTel = promo.showInput(OperatorDealsPromo.INPUT_TELNULMBER);
		final boolean askNames = promo.showInput(OperatorDealsPromo.INPUT_NAMES);
		final boolean askAddress = promo.showInput(OperatorDealsPromo.INPUT_ADDRESSES);
		final EditText email = (EditText) view.findViewById(Id.email);
		final EditText tel = (EditText) view.findViewById(Id.telnum);
		email.setVisibility(askEmail ? View.VISIBLE : View.GONE);
		tel.setVisibility(askTel ? View.VISIBLE : View.GONE);
		view.findViewById(Id.names).setVisibility(askNames ? View.VISIBLE : View.GONE);
		view.findViewById(Id.addresses).setVisibility(askAddress ? View.VISIBLE : View.GONE);

		Button submit = (Button) view.findViewById(Id.submit_button);
		// The submit button appears whenever any input flag is set, even for names or address
		// alone.
		submit.setVisibility(promo.getInputFlags() != OperatorDealsPromo.INPUT_NONE ? View.VISIBLE : View.GONE);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String address = email.getText().toString();
				String number = tel.getText().toString();
				// Only the inputs that are shown are validated, and an invalid phone number gets
				// the same emailInvalidAddress message. Returning keeps the dialog open for
				// correction.
				if ((askEmail && !InputValidator.isValidEmail(address)) || (askTel && !InputValidator.isValidPhone(number))) {
					Toast.makeText(getActivity(), Strings.emailInvalidAddress, Toast.LENGTH_LONG).show();
					return;
				}
				PersonalDetails names = askNames ? new PersonalDetails(textOf(view, Id.first_name), textOf(view, Id.last_name)) : null;
				PostalAddress postal = askAddress ? new PostalAddress(textOf(view, Id.address_street), textOf(view, Id.address_city),
						textOf(view, Id.address_state), textOf(view, Id.address_postcode)) : null;
				// Hidden inputs are sent as null, so the backend form omits them. The brand fills
				// both brand and comment, and myOperator becomes the flag. Sending runs in the
				// background, so the thanks toast does not mean the request succeeded.
				new SubscriptionSender(getActivity()).submitSubscriptionWithDetails(SubscriptionSender.sendSubscription,
						askEmail ? address : null, askTel ? number : null, deals.getBrand(), rank, measurement, phoneInfo,
						deals.getBrand(), myOperator, names, postal);
				EasyTracker.getTracker().sendEvent("USER_ACTION", "submit_deal_subscription", deals.getBrand(), rank);
				Toast.makeText(getActivity(), Strings.deals_promoThanks, Toast.LENGTH_LONG).show();
				// Closing through dismiss does not trigger onCancel, so a submitted form is not
				// counted as cancelled.
				getDialog().dismiss();
			}
		});

		View callUs = view.findViewById(Id.callus_button);
		callUs.setVisibility(promo.getCallUsNumber() != null ? View.VISIBLE : View.GONE);
		if (promo.getCallUsNumber() != null) {
			callUs.setOnClickListener(new DealUrlClickListener(this, "tel:" + promo.getCallUsNumber()));
		}
		View webShop = view.findViewById(Id.webshop_button);
		webShop.setVisibility(promo.supportWebShop() && deals.getHomeUrl() != null ? View.VISIBLE : View.GONE);
		// The listener is attached whenever a home URL exists, but the button is only shown when
		// the promo also supports the web shop.
		if (deals.getHomeUrl() != null) {
			webShop.setOnClickListener(new DealUrlClickListener(this, deals.getHomeUrl()));
		}
		ViewGroup buttons = (ViewGroup) view.findViewById(Id.custom_buttons);
		for (OperatorDealsPromoCButton b : promo.getCustomButtons()) {
			// Inflating against the container with attachToRoot false gives the button that
			// container's layout params. addView then attaches one button per custom button, in
			// the promo's order.
			Button button = (Button) inflater.inflate(Layout.operatordeals_custom_button, buttons, false);
			button.setText(b.getText());
			button.setOnClickListener(new DealUrlClickListener(this, b.getUrl()));
			buttons.addView(button);
		}

		return new AlertDialog.Builder(getActivity()).setView(view).setCancelable(true).create();
	}

	/**
	 * Works for EditText inputs too, since EditText is a TextView; an untouched field yields an
	 * empty string, not null.
	 */
	static String textOf(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		EasyTracker.getTracker().sendEvent("Deals views", "CUSTOM-cancelled", deals.getBrand(), Long.valueOf(0));
	}
}
