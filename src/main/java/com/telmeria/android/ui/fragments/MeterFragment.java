/*
 * Runs the speed meter screen. A start goes through a connectivity check into the measurement
 * controller, phase callbacks drive the meter and status strip, and a finished result becomes a
 * ranked operator list with own and average rows, a share summary and follow-up buttons. The last
 * measurement and comparison are kept in fields together with three mode switches: area or
 * country, download or upload, and top or average. Every side-panel choice re-renders that stored
 * pair without a new request. onStart either restores the progress view of a running measurement
 * or shows a stored result from the last 600 minutes, while onDestroyView and onDetach cancel the
 * run; sharing turns the summary and meter views into an image plus hashtag text for a chooser or
 * one matching app.
 */
package com.telmeria.android.ui.fragments;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.format.Time;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmeria.android.AppException;
import com.telmeria.android.Logger;
import com.telmeria.android.NetworkException;
import com.telmeria.android.StorageException;
import com.telmeria.android.adapter.OperatorDealsAdapter;
import com.telmeria.android.backend.ClientBase;
import com.telmeria.android.backend.ClientListener;
import com.telmeria.android.backend.DealsRepository;
import com.telmeria.android.backend.MeasurementCallback;
import com.telmeria.android.backend.MeasurementController;
import com.telmeria.android.backend.ProgressTracker;
import com.telmeria.android.backend.ScreenshotHelper;
import com.telmeria.android.model.AverageResult;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.OperatorDeals;
import com.telmeria.android.model.OperatorDealsInfo;
import com.telmeria.android.model.OperatorDealsPromo;
import com.telmeria.android.model.backend.BackendOperator;
import com.telmeria.android.model.backend.BackendSpeedComparison;
import com.telmeria.android.model.db.MeasurementsController;
import com.telmeria.android.network.TelephonyInfo;
import com.telmeria.android.resources.Anim;
import com.telmeria.android.resources.Color2;
import com.telmeria.android.resources.Drawable2;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;
import com.telmeria.android.resources.Strings;
import com.telmeria.android.ui.views.MeterView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Callback target for the measurement controller and the network client, and a preference listener
 * registered from onCreate until onDestroy.
 */
public class MeterFragment extends Fragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        MeasurementCallback, ClientListener {
    /**
     * Custom meter widget. The state codes set on it here are 1 on start, 10, 11 and 12 for the
     * download, upload and compare phases, 0 when results are shown and -1 after an error.
     */
    protected MeterView meterView;
    /**
     * Measurement controller. Most methods use it without a null check, so it must be assigned
     * before the view is used.
     */
    protected MeasurementController measurementRunner;
    TelephonyInfo deviceInfo;
    /**
     * Network client that this fragment subscribes to in registerListeners.
     */
    protected ClientBase networkMonitor;
    /**
     * Local measurement store; onStart reads the latest user measurement from it.
     */
    protected MeasurementsController measurementsDb;
    /**
     * Location service; setUserVisibleHint skips the provider check while this is null.
     */
    protected LocationManager locationManager;
    ScrollView scrollView;
    RelativeLayout progressLayout;
    TextView stateText;
    TextView geoNameText, speedInfoText;
    RelativeLayout geoLayout;
    TextView measurePointsText;
    LinearLayout resultsContainer;
    LinearLayout compareLayout;
    TextView noResultsText;
    Button startButton, speedMonitorButton, dealsButton, retestButton;
    private boolean emailPromptDone = false;
    ImageView stateIcon;
    /**
     * Display switches, each 0 or 1. compareMode 0 is area and 1 is country, directionMode 0 is
     * download and 1 is upload, averageMode 0 uses top (max) values and 1 uses averages.
     * showResults may force compareMode to 1 when no usable area list exists.
     */
    int compareMode = 0, directionMode = 0, averageMode = 0;
    boolean hasPendingResult = false;
    /**
     * Built lazily by showLocationDialog and reused on later calls.
     */
    private AlertDialog locationDialog = null;
    /**
     * When true, onStart does nothing and showResults hides the retest, deals and monitor buttons.
     */
    protected boolean promosHidden = false;
    /**
     * When this is true at onStart and no recent result is shown, a new measurement starts via
     * clearRestartPending; every path through onStart and resetState leaves it false.
     */
    boolean restartPending = false;
    /**
     * Shared deals repository, queried when rendering rows and buttons and when opening the deals
     * dialogs.
     */
    private DealsRepository dealsManager = DealsRepository.getInstance();
    /**
     * Result and comparison last passed to showResults. Side-panel clicks re-render from them, and
     * sharing and the deal dialogs read lastMeasurement. startMeasuring clears only
     * lastMeasurement.
     */
    Measurement lastMeasurement = null;
    BackendSpeedComparison lastComparison = null;
    LinearLayout comparisonLayout;
    ImageView toggleIcon;
    LinearLayout sidePanel;
    TextView listTitleText;
    ImageView userIcon;
    TextView shareActionText;
    LinearLayout shareContainer;
    LinearLayout tableLayout;
    LocalBroadcastManager localBroadcastManager;

    /**
     * Makes this fragment the controller's callback and a listener of the network client; this is
     * what lets the overridden callback methods below get called.
     */
    public void registerListeners() {
        // Redirect measurement callbacks
        this.measurementRunner.setCallback(this);
        this.networkMonitor.addListener(this);
    }

    /**
     * Until a result is shown, the scroll view hides its scrollbar and carries a touch listener;
     * showResults later removes that listener and re-enables the bar. The scroll-change listener
     * shows or hides the share call-to-action text around a 720 px scroll offset.
     */
    public void setupScrollListener() {

        scrollView.setVerticalScrollBarEnabled(false);

        scrollView.setOnTouchListener(new OnTouchListener() {

            // Y of the previous touch event. It is reset on ACTION_DOWN so the first move is
            // measured from where the finger landed.
            float lastY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        int newY = (int) event.getY();
                        int deltaY = (int) (newY - lastY) * 1;
                        scrollView.scrollBy(-deltaY, 0);
                        lastY = newY;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        lastY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                // Returning false leaves the event unconsumed, so the ScrollView still performs
                // its own scrolling.
                return false;
            }
        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // Example: scrollY 300 shows the text only when the API level is above 18, and
                // scrollY 800 hides it on any level. On API 18 or lower, a scrollY under 720
                // changes nothing.
                if (scrollView.getScrollY() < 720 && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    animateFacebookText(true);
                } else if (scrollView.getScrollY() >= 720) {
                    animateFacebookText(false);
                }
            }
        });
    }

    /**
     * Each label is two HTML lines built from string resources and upper-cased. The deals and
     * monitor buttons put a small caption over a bold title, and the measurement points text puts
     * bold over small; Html.fromHtml turns the tags into styled spans.
     */
    public void setPromoTexts() {

        String dealsText = "<small>" + getResources().getString(Strings.deals_promotitle_1).toUpperCase()
                + "</small><br><b>" + getResources().getString(Strings.deals_promotitle_2).toUpperCase()
                + "</b>";
        dealsButton.setText(Html.fromHtml(dealsText));

        String speedMonitorText = "<small>" + getResources().getString(Strings.startSpeedMonitor_title).toUpperCase()
                + "</small><br><b>" + getResources().getString(Strings.startSpeedMonitor_msg).toUpperCase()
                + "</b>";
        speedMonitorButton.setText(Html.fromHtml(speedMonitorText));

        String measurePointsHtml = "<b>" + getResources().getString(Strings.measurementPoints).toUpperCase()
                + "</b><br><small>" + getResources().getString(Strings.measureCompareDbText).toUpperCase()
                + "</small>";
        measurePointsText.setText(Html.fromHtml(measurePointsHtml));

    }

    /**
     * Stores the phone number and e-mail defaults before asking the repository to refresh, so
     * those preferences already exist when the refresh runs.
     */
    public void refreshDeals() {
        saveUserContactDefaults();
        dealsManager.refreshDeals(null, getActivity());
    }

    /**
     * Tints the location icon, then wires the six side-panel radio buttons in pairs (area/country,
     * down/up, top/average). Each button sets one mode field and re-renders the stored result. The
     * internal app links are shown only for two specific package names.
     */
    public void setupClickListeners() {

        ImageView geoImage = (ImageView) geoLayout.findViewById(Id.locationimg);
        geoImage.setColorFilter(getResources().getColor(Color2.electric_blue2), PorterDuff.Mode.SRC_ATOP);

        //Side panel UI components and listeners
        ((RadioButton) this.sidePanel.findViewById(Id.meterInnerDataArea))
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // On API 8 and older the pair's checked states are set here by hand; on
                        // newer levels this block is skipped.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            ((RadioButton) sidePanel.findViewById(Id.meterInnerDataArea)).setChecked(true);
                            ((RadioButton) sidePanel.findViewById(Id.meterInnerDataCountry)).setChecked(false);
                        }
                        compareMode = 0;
                        // Re-renders from lastMeasurement and lastComparison without a new
                        // request. With both null, showResults hides the list and resets the
                        // meter.
                        onMeasurementComplete(lastMeasurement, lastComparison);
                    }
                });

        ((RadioButton) this.sidePanel.findViewById(Id.meterInnerDataCountry))
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            ((RadioButton) sidePanel.findViewById(Id.meterInnerDataArea)).setChecked(false);
                            ((RadioButton) sidePanel.findViewById(Id.meterInnerDataCountry)).setChecked(true);
                        }
                        compareMode = 1;
                        onMeasurementComplete(lastMeasurement, lastComparison);
                    }
                });

        ((RadioButton) this.sidePanel.findViewById(Id.meterInnerDirectionDown))
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            ((RadioButton) sidePanel.findViewById(Id.meterInnerDirectionDown)).setChecked(true);
                            ((RadioButton) sidePanel.findViewById(Id.meterInnerDirectionUp)).setChecked(false);
                        }
                        directionMode = 0;
                        onMeasurementComplete(lastMeasurement, lastComparison);
                    }
                });

        ((RadioButton) this.sidePanel.findViewById(Id.meterInnerDirectionUp))
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            ((RadioButton) sidePanel.findViewById(Id.meterInnerDirectionDown)).setChecked(false);
                            ((RadioButton) sidePanel.findViewById(Id.meterInnerDirectionUp)).setChecked(true);
                        }
                        directionMode = 1;
                        onMeasurementComplete(lastMeasurement, lastComparison);
                    }
                });

        ((RadioButton) this.sidePanel.findViewById(Id.meterInnerCompareTop))
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            ((RadioButton) sidePanel.findViewById(Id.meterInnerCompareTop)).setChecked(true);
                            ((RadioButton) sidePanel.findViewById(Id.meterInnerCompareAvg)).setChecked(false);
                        }
                        averageMode = 0;
                        onMeasurementComplete(lastMeasurement, lastComparison);
                    }
                });

        ((RadioButton) this.sidePanel.findViewById(Id.meterInnerCompareAvg))
                .setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            ((RadioButton) sidePanel.findViewById(Id.meterInnerCompareTop)).setChecked(false);
                            ((RadioButton) sidePanel.findViewById(Id.meterInnerCompareAvg)).setChecked(true);
                        }
                        averageMode = 1;
                        onMeasurementComplete(lastMeasurement, lastComparison);
                    }
                });

        LinearLayout appLinksLayout = (LinearLayout) sidePanel.findViewById(Id.internalAppLink);

        // Only under these two package names are the device-compare and signal-strength links
        // shown and wired. Under any other package the block is hidden and its buttons get no
        // listeners.
        if(getActivity().getPackageName().equals("com.telmeria.android") ||
            getActivity().getPackageName().equals("com.telmeria.speedtest")) {
            appLinksLayout.setVisibility(View.VISIBLE);

            ((Button) sidePanel.findViewById(Id.launchDeviceCompare))
                    .setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Intent deviceCompareIntent = new Intent(getActivity(),DeviceList.class);
                            startActivity(deviceCompareIntent);
                        }
                    });

            ((Button) sidePanel.findViewById(Id.launchSignalStrength))
                    .setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Intent signalStrenghIntent = new Intent(getActivity(),SignalStrengh.class);

                            startActivity(signalStrenghIntent);
                        }
                    });

        } else {
            appLinksLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same preparation as a normal start, but it skips the connectivity check and labels the run
     * with the normalized three-letter country code. compareMode and lastMeasurement are left
     * unchanged.
     */
    void startUserMeasurement() {
        // Update GPS location
        this.measurementRunner.requestGpsLocation(10000);
        // Clear old animation
        this.startButton.clearAnimation();
        // Disable user action
        this.startButton.setEnabled(false);

        // Fades only when the button is visible; the fade hides the button when the animation
        // ends.
        if (this.startButton.getVisibility() == View.VISIBLE) {
            fadeOutStartButton();
        }

        this.meterView.setClickable(false);

        // Hide old results
        hideResults();

        // Show indefinite progress
        this.meterView.startProgress();

        // Do not allow screen off
        keepScreenOn();

        measurementRunner.measureWithLabels(deviceInfo.getCountryIso3Normalized(), null);
    }

    // Starts a measurement without a label
    void startAnonymousMeasurement() {
        // Update GPS location
        this.measurementRunner.requestGpsLocation(10000);
        // Clear old animation
        this.startButton.clearAnimation();
        // Disable user action
        this.startButton.setEnabled(false);

        // Same steps as startUserMeasurement, differing only in the unlabelled call at the end.
        if (this.startButton.getVisibility() == View.VISIBLE) {
            fadeOutStartButton();
        }

        this.meterView.setClickable(false);

        // Hide old results
        hideResults();

        // Show indefinite progress
        this.meterView.startProgress();

        // Do not allow screen off
        keepScreenOn();

        measurementRunner.measureWithLabel(null);
    }

    /**
     * Sends an analytics event, scrolls back to the top so the meter is in view, then starts over
     * through resetState.
     */
    void onRestartClicked() {

        // Analytics
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("USER_ACTION", "restart_button_click",
                "Restart button", Long.valueOf((0)));


        // Return to top, to see the visual feedback
        scrollView.scrollTo(0, 0);
        scrollView.invalidate();
        resetState();
    }

    public void onWhoIsSpeediestClicked() {
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("USER_ACTION", "who_is_speediest_button_click",
                "Who is the Speediest", Long.valueOf((0)));

        // Uses the same restart path as onRestartClicked; only the analytics event differs.
        resetState();
    }

    /**
     * Resets the direction and average switches, clears restartPending and goes through the
     * network check. compareMode is reset later by startMeasuring.
     */
    private void resetState() {
        // Set direction to Download and average to TOP
        directionMode = 0;
        averageMode = 0;
        // Restart complete, no pending result after this
        restartPending = false;
        // Reset email status if have been already set
        if (PreferenceManager.getDefaultSharedPreferences(getActivity())
                .contains("regEmailAddress")) {
            // emailPromptDone goes back to false only when an address is already stored under
            // regEmailAddress; otherwise it keeps its value.
            emailPromptDone = false;
        }
        // Start measuring
        prepareMeasurement();
    }

    /**
     * Entry point for user-triggered starts; the measurement only begins from checkNetworkState.
     */
    protected void prepareMeasurement() {
        checkNetworkState();
    }

    // Network connectivity monitoring
    protected void checkNetworkState() {
        // Handled codes: -1 shows the no-internet dialog and does not start, -2 starts with
        // startFake true and shows two long toasts, and 0 starts normally. Any other value only
        // shows a short failure toast.
        int checkState = this.measurementRunner.checkState();

        if (checkState == -1) {
            showNoInternetDialog();
        } else if (checkState == -2){
            startMeasuring(true);


            // Create toast with caption for user has Public Wifi without internet connection
            Toast wifiOffToast;
                wifiOffToast = Toast.makeText(getActivity(), Strings.dialog_title_turn_off_wifi,
                        Toast.LENGTH_LONG);


            TextView wifiOffText;
            // getView can return null, in which case the text keeps its default alignment.
            wifiOffText = wifiOffToast.getView() == null ? null : (TextView) wifiOffToast.getView().findViewById(android.R.id.message);
            if( wifiOffText != null) {
                wifiOffText.setGravity(Gravity.CENTER);
            }

            // Both toasts are shown in turn; the second is queued behind this one.
            wifiOffToast.show();

            // Create toast with caption for user has "use Device or GSM network" message
            Toast wifiOnToast;
                wifiOnToast = Toast.makeText(getActivity(), Strings.dialog_message_turn_on_wifi,
                        Toast.LENGTH_LONG);

            TextView wifiOnText;
            wifiOnText = wifiOnToast.getView() == null ? null : (TextView) wifiOnToast.getView().findViewById(android.R.id.message);
            if( wifiOnText != null){
                wifiOnText.setGravity(Gravity.CENTER);
            }

            wifiOnToast.show();


        } else if (checkState == 0) {
            startMeasuring(false);
        } else {
            Toast.makeText(getActivity(), "general failure", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Common start path. It clears lastMeasurement, requests location, hides the start button and
     * old results, returns to area comparison and applies the speed limit, then hands off to the
     * controller with the fake flag.
     */
    protected void startMeasuring(boolean startFake) {
        // Prepare
        lastMeasurement = null;
        // Update GPS location
        this.measurementRunner.requestGpsLocation(10000);
        // Clear old animation
        this.startButton.clearAnimation();
        // Disable user action
        this.startButton.setEnabled(false);

        if (this.startButton.getVisibility() == View.VISIBLE) {
            fadeOutStartButton();
        }

        // Hide old results
        hideResults();

        // Reset to area comparison
        this.compareMode = 0;
        this.meterView.setClickable(false);
        this.meterView.setMeterState(1);

        // Check speed limit setting
        SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Example: dataSpeedLimitSet true with dataSpeedMaxInMbs 50 gives a limit of 50. With the
        // flag false the limit is 0 whatever number is stored, and a true flag with no stored
        // number also gives 0.
        if (userSettings.getBoolean("dataSpeedLimitSet", false)) {
            meterView.setDataSpeedLimit(userSettings.getInt("dataSpeedMaxInMbs", 0));
        } else {
            meterView.setDataSpeedLimit(0);
        }


        // Show indefinite progress
        this.meterView.showProgress();

        // Do not allow screen off
        keepScreenOn();

        // The flag chosen in checkNetworkState is passed straight to the controller.
        measurementRunner.startMeasurement(startFake);
    }

    /**
     * No measurement follows this dialog, so the keep-screen-on flag is released here.
     */
    public void showNoInternetDialog() {
        GenericErrorDialogFragment newFragment = GenericErrorDialogFragment.newInstance(
                Strings.dialog_message_turn_on_internet, Strings.dialog_title_turn_on_internet);
        newFragment.show(getFragmentManager(), "DIALOG");
        // allow screen off
        allowScreenOff();
    }

    /**
     * Keep screen on during measurement
     */
    protected void keepScreenOn() {
        // Does nothing when detached, since there is then no window to flag.
        Activity a = getActivity();
        if (a != null)
            a.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Allow screen off after measurement
     */
    protected void allowScreenOff() {
        Activity a = getActivity();
        if (a != null)
            a.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Maps phases 1, 2 and 3 to meter states 10, 11 and 12, with a matching icon and upper-cased
     * text. Any other value only triggers the fade-in, and callbacks that arrive after detaching
     * are dropped.
     */
    @Override
    public void onPhaseChanged(int state) {
        if (getActivity() != null) {

            Animation a = AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_in);
            // Update message
            if (state == 1) {
                // Only the download phase makes the cancel area visible and starts the pulsing
                // text; later phases keep both as they are.
                this.meterView.setMeterState(10);
                this.stateIcon.setImageResource(Drawable2.cloud_download);
                this.stateText.setText(getResources().getString(
                        Strings.measureDownloadText).toUpperCase());
                // show cancel progress
                this.progressLayout.setVisibility(View.VISIBLE);
                // Animate
                Animation anim = new AlphaAnimation(0.8f, 1.0f);
                // Pulse: alpha goes from 0.8 to 1.0 over 500 ms, reversed and repeated until
                // showResults or onCancelled clears it.
                anim.setDuration(500);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
                stateText.startAnimation(anim);
            } else if (state == 2) {
                this.meterView.setMeterState(11);
                this.stateIcon.setImageResource(Drawable2.cloud_upload);
                this.stateText.setText(getResources().getString(
                        Strings.measureUploadText).toUpperCase());
            } else if (state == 3) {
                // The compare phase switches the meter back to indefinite progress.
                this.meterView.setMeterState(12);
                this.meterView.startProgress();
                this.stateIcon.setImageResource(Drawable2.cloud_process);
                this.stateText.setText(getResources().getString(Strings.measureCompareText).toUpperCase());
            }
            if (a != null) {
                this.progressLayout.startAnimation(a);
            }
        }
    }

    /**
     * Phase 0 with a comparison renders it next to lastMeasurement, which may be null. Any other
     * phase, or a null comparison, takes the cancel path.
     */
    @Override
    public void onBackendResult(int phaseId, BackendSpeedComparison comparison) {
        // A comparison fetched without a test is shown with the last result, if any
        if (phaseId == 0 && comparison != null) {
            onMeasurementComplete(lastMeasurement, comparison);
        } else {
            onCancelled();
        }
    }

    @Override
    public void onMeasurementComplete(Measurement result,
                                      BackendSpeedComparison comparison) {
        // Make sure user not move between screens during this
        try {
            // Any exception from rendering is swallowed, so the screen may be left partly updated
            // instead of crashing. The side-panel clicks also enter here.
            showResults(result, comparison);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Renders a result from scratch. It switches the screen to result mode, picks the area or
     * country list, writes the list header, ranks the own result, sorts the list, feeds the meter,
     * then adds rows, buttons and share views. It is called with the stored pair on every
     * side-panel change.
     */
    private void showResults(Measurement result,
                             BackendSpeedComparison comparison) {
        // When detached, nothing is stored or shown.
        if (getActivity() != null) {
            this.lastMeasurement = result;
            this.lastComparison = comparison;
            // Return to canceled state
            this.meterView.setClickable(false);
            this.progressLayout.setVisibility(View.GONE);
            this.stateText.clearAnimation();
            this.startButton.setEnabled(false);
            this.startButton.setVisibility(View.GONE);
            this.startButton.clearAnimation();
            this.comparisonLayout.setVisibility(View.VISIBLE);
            this.sidePanel.setVisibility(View.GONE);
            this.toggleIcon.setColorFilter(Color.parseColor(getString(Color2.electric_blue)),
                    PorterDuff.Mode.SRC_ATOP);
            this.toggleIcon.setBackgroundResource(Drawable2.right_action_item);
            this.toggleIcon.setVisibility(View.VISIBLE);
            // Drops the touch listener from setupScrollListener, brings back the scrollbar, then
            // jumps to the top.
            this.scrollView.setOnTouchListener(null);
            this.scrollView.setVerticalScrollBarEnabled(true);
            this.scrollView.fullScroll(ScrollView.FOCUS_UP);

            // Show the comparison area
            this.compareLayout.setVisibility(View.VISIBLE);
            this.resultsContainer.setVisibility(View.VISIBLE);
            this.meterView.setMeterState(0);

            // Pick the comparison list to show
            List<BackendOperator> stats = null;
            // hasStats becomes true only when a non-empty list is picked; otherwise stats stays
            // null.
            boolean hasStats = false;

            if (comparison == null) {
                // Everything is missing
            } else {
                List<BackendOperator> areaStats = comparison.getAreaSpeedComparison();
                List<BackendOperator> countryStats = comparison
                        .getCountrySpeedComparison();
                if (areaStats == null && countryStats == null) {
                    // Everything is missing
                } else {
                    // Area data is used only when compareMode is 0 and the list is non-empty;
                    // otherwise a non-empty country list is used and forces compareMode to 1.
                    // Example: compareMode 0, an empty area list and 5 country operators show the
                    // country list, and the side panel then shows country selected. compareMode 1
                    // with an empty country list gives no stats even when area data exists.
                    if (areaStats != null && areaStats.size() > 0 && compareMode == 0) {
                        // Use area stats
                        hasStats = true;
                        stats = areaStats;
                    } else if (countryStats != null && countryStats.size() > 0) {
                        // Use country stats
                        this.compareMode = 1;
                        hasStats = true;
                        stats = countryStats;
                    }
                }

                // The header follows compareMode after any fallback above.
                if (this.compareMode == 0) {
                    // Show area data
                    if (result == null || result.getGeoName() == null) {
                        // Cant show area name
                        geoLayout.setVisibility(View.GONE);

                    } else {
                        geoLayout.setVisibility(View.VISIBLE);
                        this.geoNameText.setText(result.getGeoName().toUpperCase());
                    }
                    String topTitle;
                    if (averageMode == 0) {
                        topTitle = getActivity().getResources().getString(
                                Strings.operator_list_title_area_top);
                    } else {
                        topTitle = getActivity().getResources().getString(
                                Strings.operator_list_title_area_avg);
                    }
                    listTitleText.setText(topTitle.toUpperCase());

                    String areaResult = null;
                    // The area is treated as a square, and half its side is shown as accuracy.
                    // Example: areaSize 16 gives side 4 and 2.0, written " (2 km)"; areaSize 10
                    // gives side 3.162 and 1.581, written " (1.6 km)". A size of zero or below
                    // adds no accuracy text.
                    int areaSize = comparison.getAreaSize();

                    if (areaSize > 0) {
                        float side = (float) Math.sqrt(areaSize);
                        float circle = side / 2.0f;

                        // A whole number is printed without decimals.
                        if (circle == Math.ceil(circle)) {
                            areaResult = " (" + (int) circle + " km)";
                        } else {
                            areaResult = " (" + String.format(Locale.US, "%.1f", circle) + " km)";
                        }
                    }

                    String speedTitle;
                    if (directionMode == 0) {
                        speedTitle = getResources().getString(Strings.devices_download)
                                + " (" + getResources().getString(Strings.megabytespersecondText) + ")";
                    } else {
                        speedTitle = getResources().getString(Strings.devices_upload)
                                + " (" + getResources().getString(Strings.megabytespersecondText) + ")";
                    }

                    if (areaResult != null) {
                        speedTitle = speedTitle
                                + " - "
                                + getResources().getString(
                                Strings.accuracy_string) + areaResult;
                    }

                    this.speedInfoText.setText(speedTitle);

                } else {
                    // Show country in the dialog title, hide other dialog texts
                    geoLayout.setVisibility(View.GONE);
                    String topTitle;
                    if (averageMode == 0) {
                        topTitle = getResources().getString(
                                Strings.operator_list_title_country_top);
                    } else {
                        topTitle = getResources().getString(
                                Strings.operator_list_title_country_avg);
                    }

                    listTitleText.setText(topTitle.toUpperCase());

                    String countryName = null;
                    if (directionMode == 0) {
                        countryName = getResources().getString(Strings.devices_download) + " (" + getResources().getString(Strings.megabytespersecondText) + ")";
                    } else {
                        countryName = getResources().getString(Strings.devices_upload) + " (" + getResources().getString(Strings.megabytespersecondText) + ")";

                    }

                    // The three-letter country code is appended only when the reply supplied one.
                    if (comparison.getCountryISO3() != null) {
                        countryName = countryName + " - " +
                                getResources().getString(
                                        Strings.devices_country) + " (" + comparison.getCountryISO3() + ")";
                    }

                    this.speedInfoText.setText(countryName);
                }
            }

            // Sort list and define own measurement ranking
            AverageResult avgResult = new AverageResult();
            Measurement newResult = null;
            // avgResult first takes the own speed with a count of 1, then each operator's
            // displayed value with its sample count. Its average and max values later scale every
            // bar and place the average row.
            if (hasStats) {

                this.noResultsText.setVisibility(View.GONE);
                this.resultsContainer.removeAllViews();
                if (result != null) {
                    if (directionMode == 0) {
                        avgResult.addValues((float) result.getDownloadSpeed(), 1);
                    } else {
                        avgResult.addValues((float) result.getUploadSpeed(), 1);
                    }
                }
                // ownRank counts operators strictly faster than the own result on the same metric,
                // so ties do not push it down. Example: an own download of 12 against maxima 20,
                // 12 and 8 gives rank 2. With no own result it stays 1 and is not used.
                int ownRank = 1;
                for (BackendOperator operator : stats) {
                    float speedValue = 0;
                    int valueCount = 0;

                    if (directionMode == 0) {
                        valueCount = operator.getDownloadSpeedCount();
                        if (averageMode == 0) {
                            speedValue = (float) operator
                                    .getDownloadSpeedMax();
                            if (result != null && speedValue > result.getDownloadSpeed()) {
                                ownRank++;
                            }
                        } else {
                            speedValue = (float) operator
                                    .getDownloadSpeedAvg();
                            if (result != null && speedValue > result.getDownloadSpeed()) {
                                ownRank++;
                            }
                        }
                    } else {
                        valueCount = operator.getUploadSpeedCount();
                        if (averageMode == 0) {
                            speedValue = (float) operator.getUploadSpeedMax();
                            if (result != null && speedValue > result.getUploadSpeed()) {
                                ownRank++;
                            }
                        } else {
                            speedValue = (float) operator.getUploadSpeedAvg();
                            if (result != null && speedValue > result.getUploadSpeed()) {
                                ownRank++;
                            }
                        }
                    }

                    // A zero sample count is raised to 1 so the operator still contributes to the
                    // average.
                    if (valueCount == 0) {
                        valueCount = 1;
                    }
                    avgResult.addValues(speedValue, valueCount);
                }

                // Sort list
                Collections.sort(stats, new Comparator<BackendOperator>() {
                    @Override
                    public int compare(BackendOperator lhs, BackendOperator rhs) {
                        // Sorts descending by the same metric the ranking loop used. A smaller lhs
                        // returns 1 so it goes after the other, and equal values return 0.
                        if (directionMode == 0) {
                            // Is this top or average mode
                            if (averageMode == 0) {
                                return (lhs.getDownloadSpeedMax() < rhs
                                        .getDownloadSpeedMax()) ? 1 : (lhs
                                        .getDownloadSpeedMax() == rhs
                                        .getDownloadSpeedMax()) ? 0 : -1;
                            } else {
                                return (lhs.getDownloadSpeedAvg() < rhs
                                        .getDownloadSpeedAvg()) ? 1 : (lhs
                                        .getDownloadSpeedAvg() == rhs
                                        .getDownloadSpeedAvg()) ? 0 : -1;
                            }
                        } else {
                            // Is this top or average mode
                            if (averageMode == 0) {
                                return (lhs.getUploadSpeedMax() < rhs
                                        .getUploadSpeedMax()) ? 1 : (lhs
                                        .getUploadSpeedMax() == rhs
                                        .getUploadSpeedMax()) ? 0 : -1;
                            } else {
                                return (lhs.getUploadSpeedAvg() < rhs
                                        .getUploadSpeedAvg()) ? 1 : (lhs
                                        .getUploadSpeedAvg() == rhs
                                        .getUploadSpeedAvg()) ? 0 : -1;
                            }
                        }
                    }
                });
                // The rank is stored through setOwnMeasurementRank, and its return value becomes
                // the result shown from here on.
                newResult = result == null ? null : result.setOwnMeasurementRank(ownRank);
            } else {
                // No stats list, nothing has been sorted
                this.noResultsText.setVisibility(View.VISIBLE);
                // Without stats the own result is shown alone and unranked, and the empty-list
                // text appears.
                this.resultsContainer.removeAllViews();
                this.resultsContainer.setVisibility(View.GONE);
                newResult = result;
            }


            // The average is only passed when there are stats to compare with
            this.meterView.setMeasurement(newResult, stats, directionMode,
                    averageMode, hasStats ? avgResult : null);
            //Always start sweep (a comparison without own result and lists has nothing to show)
            if (newResult != null || hasStats) {
                // With neither an own result nor a list there is nothing to sweep, so the meter is
                // reset instead.
                meterView.startSweep();
            } else {
                meterView.reset();
            }

            // when measure is done add value to average section
            if (hasStats) {
                // Rows are built only when a list exists; showOperatorRows also inserts the own
                // and average rows.
                showOperatorRows(newResult, stats, avgResult);
            }

            // Re-enable user control
            if (!promosHidden) {
                if (hasStats) {
                    retestButton.setText(getString(Strings.start_button_retest));
                } else {
                    retestButton.setText(getString(Strings.start_button_retest_measure));
                }
                retestButton.setVisibility(View.VISIBLE);
                updateDealsButton();
                updateSpeedMonitorButton();
            } else {
                retestButton.setVisibility(View.GONE);
                dealsButton.setVisibility(View.GONE);
                speedMonitorButton.setVisibility(View.GONE);
            }

            // The share area is prepared only when external-storage write permission is granted
            // and the storage is mounted.
            if (hasStoragePermission() && ScreenshotHelper.isExternalStorageMounted()) {
                userIcon.setColorFilter(Color.parseColor(getString(Color2.measure_list_user_title)),
                        PorterDuff.Mode.SRC_ATOP);


                // Decide what text should be shown to user for call to action
                int stars = this.meterView.getStarsCount();
                // Call-to-action choice. Rank 1 or more than three stars shows the post text. With
                // deals and fewer than three stars the text is empty, which animateFacebookText
                // treats as a plain show or hide. Otherwise it shows the post-button text.
                // Example: three stars, deals present and rank 2 fall to the last branch.
                if (((newResult != null && newResult.getRank() == 1) || stars > 3)) {
                    // Top positions or 3 stars & up calls to action, share on FB
                    this.shareActionText.setText(getResources().getString(
                            Strings.facebookText).toUpperCase());
                    shareActionText.setPadding(10, 0, 10, 0);
                } else if (dealsManager.hasDeals() && stars < 3) {
                    // Active better deals, speed not good call to action
                    this.shareActionText.setText("");
                    shareActionText.setPadding(0, 0, 0, 0);
                } else {
                    // No deals
                    this.shareActionText.setText(getResources().getString(
                            Strings.facebookPostButton).toUpperCase());
                    shareActionText.setPadding(5, 0, 5, 0);
                }

                // Hidden first, then made visible only when there is an own result to share.
                // runOnUiThread runs at once on the UI thread and posts otherwise.
                this.tableLayout.setVisibility(View.GONE);

                if (getActivity() != null) {
                    final boolean share = newResult != null;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Show the share bar (it shares the own result)
                            tableLayout.setVisibility(share ? View.VISIBLE : View.GONE);
                        }
                    });
                }
            }



            // Emptied on every render so re-renders do not stack summaries.
            this.shareContainer.removeAllViews();
            if (newResult != null) {
                showShareSummary(newResult);
            }



            // Allow screen off
            allowScreenOff();
        }
    }

    /**
     * Hides every result-mode view and clears the rows; the share summary and side panel are left
     * as they are.
     */
    public void hideResults() {
        this.compareLayout.setVisibility(View.GONE);
        this.resultsContainer.setVisibility(View.GONE);
        this.resultsContainer.removeAllViews();
        this.noResultsText.setVisibility(View.GONE);
        this.retestButton.setVisibility(View.GONE);
        this.dealsButton.setVisibility(View.GONE);
        this.speedMonitorButton.setVisibility(View.GONE);
        this.comparisonLayout.setVisibility(View.GONE);
        this.tableLayout.setVisibility(View.GONE);

    }

    /**
     * Adds one row per operator in the already sorted order with 1-based positions, then inserts
     * the own row at its rank and, in average mode, an average row at a computed index. It relies
     * on the sorting and ranking done in showResults, because positions and insert indexes assume
     * that order.
     */
    public void showOperatorRows(Measurement newResult, List<BackendOperator> stats, AverageResult avgResult) {
        int statsPosition = 1;
        OperatorDeals matchingDeals = null;
        int listSize = stats.size();
        for (BackendOperator operator : stats) {
            // The row of the device's current operator gets a marker; matching uses
            // TelephonyInfo.isSameOperator.
            final boolean sameOperator = TelephonyInfo.isSameOperator(
                    operator.getMccMnc(),
                    deviceInfo.getNetworkOperatorCode());
            // Get operator deals list
            if (dealsManager.hasDeals()) {
                // Deals are looked up per operator only when the repository has any; otherwise
                // null is passed.
                matchingDeals = dealsManager.findDealsForOperator(operator.getMccMnc());
                addOperatorRow(operator, statsPosition, listSize,
                        sameOperator, matchingDeals, avgResult);
            } else {
                addOperatorRow(operator, statsPosition, listSize,
                        sameOperator, null, avgResult);
            }
            statsPosition++;
        }

        // Add user measurement
        if (newResult != null && newResult.getRank() > 0) {
            // Only a positive rank gets a row; it is inserted at index rank-1, between the
            // operator rows.
            addOwnRow(newResult, avgResult);
        }

        // Add average value
        if (avgResult != null && averageMode == 1) {
            // Where to add the avgResult
            statsPosition = 1;
            // Find own rank position, as it is added later
            for (BackendOperator operator : stats) {
                // Is this top or average mode
                if (directionMode == 0) {
                    // Counts operators whose displayed value exceeds the average, which gives the
                    // 1-based slot the average would take among the operator rows alone.
                    if (averageMode == 0) {
                        if ((float) operator.getDownloadSpeedMax() > avgResult.getAvgValue()) {
                            statsPosition++;
                        }
                    } else {
                        if ((float) operator.getDownloadSpeedAvg() > avgResult.getAvgValue()) {
                            statsPosition++;
                        }
                    }
                } else {
                    // Is this top or average mode
                    if (averageMode == 0) {
                        if ((float) operator.getUploadSpeedMax() > avgResult.getAvgValue()) {
                            statsPosition++;
                        }
                    } else {
                        if ((float) operator.getUploadSpeedAvg() > avgResult.getAvgValue()) {
                            statsPosition++;
                        }
                    }
                }
            }

            // The own row is already in the list: when the average lands on its position,
            // order the two by speed; when it lands after it, shift by one.
            if (statsPosition == newResult.getRank()) {
                double ownValue = 0;
                if (directionMode == 0) {
                    ownValue = newResult.getDownloadSpeed();
                } else if (directionMode == 1) {
                    ownValue = newResult.getUploadSpeed();
                }
                // When the average shares the own row's slot, it goes below the own row if it is
                // slower. Example: operators 30 and 10, own 20 at rank 2 and average 15. The count
                // gives 2, and 15 < 20 makes it 3, so the average lands at index 2, between own
                // and 10.
                if (avgResult.getAvgValue() < ownValue) {
                    statsPosition++;
                }
            } else {
                // A slot after the own row shifts by one. Example: averages 30, 20 and 10, own 25
                // at rank 2, average 15. The count gives 3, shifted to 4, and index 3 puts the
                // average between 20 and 10.
                if (statsPosition > newResult.getRank()) {
                    statsPosition++;
                }
            }

            // Add at defined position
            addAverageRow(statsPosition - 1, avgResult);
        }
    }

    /**
     * Builds the own-result row for the chosen direction and places it at index rank-1 among the
     * operator rows already added.
     */
    public void addOwnRow(Measurement result, AverageResult avgResult) {

        if (getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View row = inflater.inflate(Layout.measurement_own_row, null);
            TextView speedText = (TextView) row.findViewById(Id.speed);
            // result
            double value = 0;
            if (directionMode == 0) {
                value = result.getDownloadSpeed();
            } else if (directionMode == 1) {
                value = result.getUploadSpeed();
            }

            // One decimal with a US locale, so the separator is always a dot.
            speedText.setText(String.format(Locale.US, "%.1f", value));

            ProgressBar speedProgress = (ProgressBar) row
                    .findViewById(Id.speedBar);
            // Bars work in tenths: max 50.0 and own 12.34 give a max of 500 and progress of 123.
            // The same scale is used for operator and average rows, so the bars compare directly.
            speedProgress.setMax((int) (avgResult.getMaxValue() * 10));
            speedProgress.setProgress((int) (value * 10));


            if ("phoneusage".equals("telmeria")) {
                row.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });

            }

            // If the rank is the one set in showResults, from 1 to the operator count plus one,
            // then index rank-1 never exceeds the number of rows already added.
            this.resultsContainer.addView(row, result.getRank() - 1);
        }

    }

    /**
     * Builds one operator row. It shows the position label, the name with a " *" marker for the
     * device's operator, the value for the current modes, a bar on the shared tenths scale and a
     * deal icon; the row always gets a click listener, with or without deals.
     */
    public void addOperatorRow(BackendOperator operator, int position,
                               int listSize, boolean ownResult, OperatorDeals matchingDeals,
                               AverageResult avgResult) {
        if (getActivity() != null) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View row = inflater.inflate(Layout.measurement_zone_row, null);
            // rank i.e. position

            TextView positionText = (TextView) row.findViewById(Id.operatorRank);
            positionText.setText(String.format(Locale.US, "%d.", position));

            // operator name
            TextView operatorText = (TextView) row.findViewById(Id.operator);

            if (ownResult) {
                operatorText.setText(operator.getName() + " *");
            } else {
                operatorText.setText(operator.getName());
            }

            // result
            float value = 0;
            TextView speedText = (TextView) row.findViewById(Id.speed);
            if (directionMode == 0) {
                if (averageMode == 0) {
                    value = (float) operator.getDownloadSpeedMax();
                } else {
                    value = (float) operator.getDownloadSpeedAvg();
                }
            } else {
                if (averageMode == 0) {
                    value = (float) operator.getUploadSpeedMax();
                } else {
                    value = (float) operator.getUploadSpeedAvg();
                }
            }
            speedText.setText(String.format(Locale.US, "%.1f", value));

            ProgressBar speedProgress = (ProgressBar) row
                    .findViewById(Id.speedBar);
            speedProgress.setMax((int) (avgResult.getMaxValue() * 10));
            speedProgress.setProgress((int) (value * 10));

            //Status icon
            ImageView myImageView = (ImageView) row.findViewById(Id.icon_for_operator_deal);

            //Highlight the deal icon on the top rows
            boolean offerFlag = position < 5 && (position != listSize || listSize == 1);

            // With deals, the icon is highlighted on positions 1 to 4, unless that position is the
            // last row of a list longer than one. Example: a 3-row list highlights 1 and 2, a
            // 1-row list highlights 1, and a 6-row list highlights 1 to 4.
            if (matchingDeals != null) {
                //We have a active operator deal, set active color
                myImageView.setImageResource(Drawable2.ic_test_icon_for_operator_deal);
                myImageView.setVisibility(View.VISIBLE);
                if (offerFlag) {
                    myImageView.setColorFilter(getResources().getColor(Color2.electric_blue_light)
                            , PorterDuff.Mode.SRC_ATOP);
                } else {
                    myImageView.setColorFilter(getResources().getColor(Color2.light_grey)
                            , PorterDuff.Mode.SRC_ATOP);
                }
                row.setOnClickListener(new MeterCompareClickListener
                        (this, operator.getName(), matchingDeals, ownResult, position));
            } else {
                //No operator deals available
                myImageView.setImageResource(Drawable2.ic_no_operator_deal);
                myImageView.setVisibility(View.VISIBLE);
                int iconColor = getResources().getColor(Color2.light_grey);
                // Without deals, only position 1 gets the highlight colour.
                myImageView.setColorFilter(position == 1 ? getResources().getColor(Color2.electric_blue_light) : iconColor,
                        PorterDuff.Mode.SRC_ATOP);
                row.setOnClickListener(new MeterCompareClickListener
                        (this, operator.getName(), matchingDeals, ownResult, position));
            }
            // Appended, so the operator rows follow the sorted order before the own and average
            // rows are inserted.
            this.resultsContainer.addView(row);
        }
    }

    /**
     * Average row. The value is drawn as secondary progress with primary at 0, on the same tenths
     * scale, and the row is inserted at the index chosen in showOperatorRows.
     */
    public void addAverageRow(int position, AverageResult avgResult) {
        if (getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View row = inflater.inflate(Layout.measurement_avg_row, null);
            // operator name
            TextView operatorText = (TextView) row
                    .findViewById(Id.operator);
            operatorText.setText(getResources().getString(Strings.operator_list_average).toUpperCase());

            // result
            TextView speedText = (TextView) row.findViewById(Id.speed);
            speedText.setText(String.format(Locale.US,"%.1f", avgResult.getAvgValue()));

            ProgressBar speedProgress = (ProgressBar) row
                    .findViewById(Id.speedBar);
            speedProgress.setMax((int) (avgResult.getMaxValue() * 10));
            speedProgress.setSecondaryProgress((int) (avgResult.getAvgValue() * 10));
            speedProgress.setProgress(0);

            this.resultsContainer.addView(row, position);
        }
    }

    /**
     * Returns the screen to the idle start state. Each view is checked for null, so this can run
     * before the views are bound or after they are gone.
     */
    @Override
    public void onCancelled() {
        if (this.progressLayout != null) {
            this.progressLayout.setVisibility(View.GONE);
        }
        if (this.stateText != null) {
            this.stateText.clearAnimation();
        }
        if (this.startButton != null) {
            this.startButton.setVisibility(View.VISIBLE);
            this.startButton.setEnabled(true);
            // Restart blink animation
            startBlinkAnimation();
        }
        if (this.meterView != null) {
            this.meterView.reset();
        }

        // Release permission to turn screen off
        allowScreenOff();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Google Analytics init
        com.google.analytics.tracking.android.EasyTracker.getInstance().setContext(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Unregistered in onDestroy, so preference changes reach this fragment for its whole
        // lifetime.
        userSettings.registerOnSharedPreferenceChangeListener(this);

        //Main Local Broadcast Manager for Meter Screen
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Make sure measurement is cancelled before changing screens
        if (measurementRunner != null) {
            // Leaving the view cancels any running measurement; onDetach cancels as well, through
            // cancelMeasurement.
            this.measurementRunner.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Make sure measurement is cancelled before changing screens
        if (measurementRunner != null) {
            this.measurementRunner.cancelMeasurement();
        }
    }

    /**
     * When promos are hidden, nothing here runs. Otherwise the meter is bound to the controller's
     * tracker and location is requested. The screen then either resumes a running measurement or
     * shows a stored result from the last 600 minutes, falling back to the idle state.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!promosHidden) {
            // The meter reads progress from the same tracker that updateMeterState inspects.
            meterView.setActiveMeasureContainer(measurementRunner.getTracker());
            measurementRunner.requestNetworkLocation();
            // Start final location tracking, until app closing
            measurementRunner.requestGpsLocation(2 * 60 * 1000);
            // On occasion, the measurement is still running when the application is brought back
            if (measurementRunner != null && measurementRunner.isRunning()) {
                // user can abort
                this.progressLayout.setVisibility(View.VISIBLE);
                // disable start button
                startButton.setEnabled(false);

                startButton.setVisibility(View.GONE);
                startButton.clearAnimation();
                // Show updated state
                updateMeterState();
                // reduce user usage options
                this.meterView.setClickable(false);
                // Show indefinite progress
                this.meterView.startProgress();
                // Do not allow screen off
                keepScreenOn();
            } else {
                // Show a recent result from the local DB
                Measurement previousResult = measurementsDb.getLatestUserMeasurement();
                boolean hasResults = false;
                // Only the latest stored user measurement is checked; null leads to the idle
                // state.
                if (previousResult != null) {
                    // Only care for results from the last 600 minutes
                    Time validPoint = new Time();
                    validPoint.setToNow();
                    // Subtracting 600 minutes from the minute field is normalised by toMillis.
                    // Example: at 14:00 the cutoff is 04:00, so a result from 05:00 is shown and
                    // one from 03:00 is not.
                    validPoint.minute -= 600;

                    // The stored reply for that measurement time is passed along; showResults
                    // handles a null reply.
                    if (previousResult.getTime() > validPoint.toMillis(true)) {
                        // Get the comparison
                        BackendSpeedComparison comparisonResult = MeasurementsController
                                .getBackendReply(getActivity(),
                                        previousResult.getTime());
                        // Show what-ever results we have

                        showResults(previousResult, comparisonResult);
                        hasResults = true;
                    } else {
                        // Old result
                        hasResults = false;
                    }
                }

                if (!hasResults) {
                    // Make sure the meter is reset
                    hideResults();
                    this.meterView.reset();
                    this.startButton.setEnabled(true);
                    this.startButton.setVisibility(View.VISIBLE);
                    // Start blink animation
                    startBlinkAnimation();
                    // if restart is pending, init measurement. Call method which checks network state


                    if (restartPending) {
                        // A pending restart starts a new measurement now via resetState; otherwise
                        // the flag is simply kept false.
                        clearRestartPending();
                    } else {
                        // Make sure this is false
                        restartPending = false;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the phase display from the tracker when returning to a running measurement.
     * Example: download started but not done gives phase 1, download done without upload gives 2,
     * and both done gives 3. If the download has not started, the display stays as it is.
     */
    private void updateMeterState() {
        ProgressTracker tracker = this.measurementRunner.getTracker();

        if (tracker.downloadStarted && !tracker.downloadDone && !tracker.uploadDone) {
            onPhaseChanged(1);
        } else if (tracker.downloadDone && !tracker.uploadDone) {
            onPhaseChanged(2);
        } else if (tracker.downloadDone && tracker.uploadDone) {
            onPhaseChanged(3);
        } else {
            // nop, progress not yet clear
        }
    }

    /**
     * Stops the location updates requested in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Cancel GPS
        this.measurementRunner.stopLocationUpdates();
    }

    private void checkLocationEnabled() {
        boolean hasNetwork = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean hasGps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // The dialog appears only when both the network and GPS providers are off; either one on
        // is enough.
        if (!hasGps && !hasNetwork) {
            showLocationDialog();
        }
    }

    /**
     * Built once and kept in locationDialog, then shown only if not already showing, so repeated
     * checks do not stack dialogs. OK opens the location settings and Cancel just closes.
     */
    private void showLocationDialog() {
        // Check if dialog not initiated yet, create it.
        if (locationDialog == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity());
            alertDialogBuilder.setTitle(Strings.dialog_title_turn_on_location)
                    .setMessage(Strings.dialog_message_turn_on_location)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    openLocationSettings();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });

            // create alert dialog
            locationDialog = alertDialogBuilder.create();
        }

        // show it
        if (!this.locationDialog.isShowing())
            this.locationDialog.show();
    }

    final void openLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onError(Exception error) {
        int dialogMessage,dialogTitle;
        // The exception class picks a message and title. Checks run in this order, so an error
        // matching an earlier type takes that branch, and unmatched types get the generic
        // measurement error.
        if(error instanceof AppException) {
            dialogMessage = Strings.location_not_found_message;
            dialogTitle = Strings.invalid_location_title;
        } else if(error instanceof NetworkException) {
            dialogMessage = Strings.measurement_error_server;
            dialogTitle = Strings.measurement_error_title;
        } else if(error instanceof StorageException) {
            dialogMessage = Strings.wifi_controller_error_msg;
            dialogTitle = Strings.wifi_controller_error_title;
        } else {
            dialogMessage = Strings.measurement_error_message;
            dialogTitle = Strings.measurement_error_title;
        }
        GenericErrorDialogFragment newFragment = GenericErrorDialogFragment.newInstance(dialogMessage, dialogTitle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(newFragment, "DIALOG");
        // commitAllowingStateLoss lets the dialog be added even when the error arrives after the
        // activity saved its state, where commit would throw.
        ft.commitAllowingStateLoss();
        // Puts the meter in its error state; the start button is not restored here.
        meterView.setMeterState(-1);
        // allow screen off
        allowScreenOff();
    }

    /**
     * Order-deals dialog for the last measurement; a null fragment or any RuntimeException just
     * skips it.
     */
    private void showOrderDealsDialog() {
        try {
            OrderDealsDialogFragment newFragment = OrderDealsDialogFragment.newInstance(lastMeasurement, deviceInfo);
            if (newFragment != null) {
                // Show it
                newFragment.show(getFragmentManager(), "DIALOG");
            }
        } catch (RuntimeException e) {
            // make sure not to crash
        }
    }

    /**
     * Works on a copy of the deals. The first deal that covers the device's operator moves into
     * the header's upgrade box and is removed from the list the adapter shows, and the remaining
     * deals become a list dialog.
     */
    private void showDealsListDialog() {

        List<OperatorDeals> list = dealsManager.getDealsCopy();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set layout to Header
        View header = getActivity().getLayoutInflater().inflate(Layout.operatordealslist_header, null);

        // Update deals list with the upgrade promo -> seperate out deal
        int idx = 0;
        // Stays null unless an own-operator deal is found; in that case it receives the dialog
        // before it is shown.
        OperatorSelectClickListener listener = null;

        // The device's operator is matched with each deal operator's code as elsewhere (2- and
        // 3-digit MNC forms match).
        boolean found = false;
        for (OperatorDeals deal : list) {
            for (OperatorDealsInfo operator : deal.getOperators()) {
                if (TelephonyInfo.isSameOperator(operator.getMccmnc(), deviceInfo.getNetworkOperatorCode())) {
                    // My operators deal
                    OperatorDealsPromo upgradePromo = deal.getPromo(OperatorDealsPromo.TARGET_UPGRADE);
                    // Show up-grade box in header
                    header.findViewById(Id.upgradeBox).setVisibility(View.VISIBLE);
                    ((TextView) header.findViewById(Id.upgradeTitle)).setText(deal.getBrand());
                    String subTitle = upgradePromo.getTitle();
                    if (subTitle != null) {
                        ((TextView) header.findViewById(Id.upgradeSubTitle)).setText(subTitle);
                    }
                    View upgradeRow = header.findViewById(Id.upgradeRow);
                    listener = new OperatorSelectClickListener(this, deal);
                    upgradeRow.setOnClickListener(listener);
                    // Adapter does not show this
                    list.remove(idx);
                    // The element is removed just before leaving both loops, so the list is not
                    // iterated again after the change.
                    found = true;
                    break;
                }
            }

            if (found) {
                break;
            }
            // idx follows the outer loop, so it always points at the deal being checked.
            idx++;
        }

        // Change header title in case of own operators deal action
        TextView titleTxt = (TextView) header.findViewById(Id.txtHeader);

        // If the own deal was the only one, the header title is hidden and no adapter is set,
        // which leaves only the upgrade box. Otherwise the heading switches to the "others" text
        // when an own deal was moved out.
        if (found && list.size() == 0) {
            // Nothing else in header list if own operator is in the list
            titleTxt.setVisibility(View.GONE);
        } else {
            if (found) {
                // Change header text
                titleTxt.setText(getResources().getString(Strings.opDeals_heading_others).toUpperCase());
            }
            // The adapter gets the device's MCC and MNC strings joined together.
            final OperatorDealsAdapter adapter = new OperatorDealsAdapter(getActivity(), Layout.operatordealslist_row,
                    list, deviceInfo.getMobileCountryCodeString()
                    + deviceInfo.getMobileNetworkCodeString());
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OperatorDeals deal = adapter.getItem(which);
                    deal.showDialog(getFragmentManager(), 0L, lastMeasurement, deviceInfo);
                }
            });
        }

        builder.setCustomTitle(header);
        builder.setCancelable(true);
        // Cancelling makes the meter clickable again.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Released selected spot
                meterView.setClickable(true);
            }
        });

        AlertDialog alert = builder.create();

        // The upgrade-row listener gets the created dialog before it is shown.
        if (listener != null) {
            listener.setDialog(alert);
        }
        alert.show();
    }

    private void showSpeedMonitorDialog() {
        try {
            SetSpeedMonitorDialogFragment newFragment = SetSpeedMonitorDialogFragment.newInstance();
            if (newFragment != null) {
                // Show it
                newFragment.show(getFragmentManager(), "DIALOG");
            }
        } catch (RuntimeException e) {
            // ignore
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Whenever the fragment becomes visible, lockPortrait forces portrait first. The location
        // check follows only when the screen was already portrait and locationManager is set.
        // Example: becoming visible in landscape locks to portrait and skips the check this time.
        if (isVisibleToUser && !lockPortrait() && locationManager != null) {
            checkLocationEnabled();
        }
    }

    /**
     * Locks device to portrait mode instead of current one
     *
     * @return if device is currently landscape mode
     */
    boolean lockPortrait() {
        // Returns the orientation state before locking; with no activity it returns false and
        // locks nothing.
        boolean result = false;
        Activity activity = getActivity();
        if (activity != null) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                result = true;
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return result;
    }

    /**
     * Returns false when there is no controller.
     */
    public boolean isMeasuring() {
        return measurementRunner != null ? measurementRunner.isRunning() : false;
    }

    /**
     * One deal opens directly, after logging whether it belongs to the device's operator; several
     * deals open the list dialog, and no deals open the order dialog.
     */
    void onDealsClicked() {
        // Analytics
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("USER_ACTION", "deals_available_click", "Deals available clicked", Long.valueOf((0)));

        if (dealsManager.hasDeals()) {
            if (dealsManager.getDealCount() == 1) {
                // analytics
                com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Better deals", "country deals", "SELECT OPERATOR", Long.valueOf((0)));
                OperatorDeals deal = dealsManager.getDeals().get(0);
                //Gather analytics of people who have upgrade vs change options.
                if (deal.isMyOperator(deviceInfo.getNetworkOperatorCode())) {
                    //Same company has deals for me
                    com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Country list", "upgrade", deal.getBrand(), Long.valueOf((0)));
                } else {
                    //Different company has deals
                    com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("Country list", "change", deal.getBrand(), Long.valueOf((0)));
                }
                // Display the only possible option
                deal.showDialog(getFragmentManager(), 0, lastMeasurement, deviceInfo);
            } else {
                showDealsListDialog();
            }
        } else {
            showOrderDealsDialog();
        }
    }

    /**
     * Example: with no deals e-mail stored, the button shows whether or not deals exist. With an
     * e-mail stored and no deals, it is hidden.
     */
    void updateDealsButton() {
        if (this.getActivity() != null) {
            // The deals button is shown when deals exist, or no deals e-mail address is given yet
            // (then it orders deals).
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("dealsEmailAddress", "").length() == 0
                    || dealsManager.hasDeals()) {
                // Visible when deals are available
                this.dealsButton.setVisibility(View.VISIBLE);
            } else {
                this.dealsButton.setVisibility(View.GONE);
            }
        }
    }

    void updateSpeedMonitorButton() {
        if (this.getActivity() != null) {
            SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // An unset key reads as false, so the monitor button shows.
            if (userSettings != null
                    && userSettings.getBoolean("bgMeasureEnabled", false)) {
                // Hidden when background measuring is already enabled
                this.speedMonitorButton.setVisibility(View.GONE);
            } else {
                this.speedMonitorButton.setVisibility(View.VISIBLE);
            }
        }
    }

    void onSetMonitorPressed() {
        // Analytics
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("USER_ACTION", "set_monitor_main_pressed", "Set monitor pressed main", Long.valueOf((0)));

        // Other package names never open the monitor dialog. They launch the
        // com.telmeria.android app if installed, or otherwise show the launch dialog.
        if (getActivity().getPackageName().equals("com.telmeria.android") ||
                getActivity().getPackageName().equals("com.telmeria.speedtest")) {
            showSpeedMonitorDialog();
        } else {
            PackageManager pm = getActivity().getPackageManager();
            boolean appInstalled = false;
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, which is
                // how the install check works.
                pm.getPackageInfo("com.telmeria.android",
                        PackageManager.GET_ACTIVITIES);
                appInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                appInstalled = false;
            }

            if (appInstalled) {
                startActivity(getActivity().getPackageManager()
                        .getLaunchIntentForPackage("com.telmeria.android"));
            } else {
                try {
                    ExtLaunchTelmeRiaDialogFragment newFragment = ExtLaunchTelmeRiaDialogFragment.newInstance();
                    if (newFragment != null) {
                        // Show it
                        newFragment.show(getFragmentManager(), "DIALOG");
                    }
                } catch (RuntimeException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Idle cue on the start button. CycleInterpolator(1) runs one sine cycle per 3000 ms, so alpha
     * dips from 1.0 toward 0.7 and comes back, repeating until cleared.
     */
    void startBlinkAnimation() {

        Animation anim = new AlphaAnimation(1.0f, 0.7f);
        anim.setDuration(3000);
        anim.setInterpolator(new CycleInterpolator(1.0f));
        anim.setRepeatCount(Animation.INFINITE);

        startButton.startAnimation(anim);
    }

    void fadeOutStartButton() {
        // When detached, the button is hidden at once because no animation can be loaded.
        if (getActivity() == null) {
            this.startButton.setVisibility(View.GONE);
        } else {
            startButton.clearAnimation();
            startButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            // The listener hides the button once the fade ends; until then it still takes up
            // layout space.
            startButton.getAnimation().setAnimationListener(new AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    startButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Keeps the buttons in step with preference edits made while this fragment is alive.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if (key.equals("bgMeasureEnabled")) {
            if (sharedPreferences.getBoolean("bgMeasureEnabled", false)) {
                this.speedMonitorButton.setVisibility(View.GONE);
            } else {
                // Turning background measuring off shows the monitor button only when the retest
                // button is visible, which happens on the results screen.
                if (this.retestButton.getVisibility() == View.VISIBLE) {
                    this.speedMonitorButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (key.equals("dealsEmailAddress")) {
            // Storing a deals e-mail hides the deals button; clearing it does not bring the button
            // back here.
            if (sharedPreferences.getString("dealsEmailAddress", "")
                    .length() != 0) {
                this.dealsButton.setVisibility(View.GONE);
            }
        } else if (key.equals("dataSpeedMaxInMbs")) {
            // Only logged here; the new value takes effect at the next startMeasuring.
            Logger.debug("DATASPEED MAX CHANGED to: " + (sharedPreferences.getInt("dataSpeedMaxInMbs", 0)));
        }
    }

    /**
     * Clears the flag and starts a new measurement through resetState.
     */
    void clearRestartPending() {
        // Release
        this.restartPending = false;
        resetState();
    }

    /**
     * Adds one summary row with the device maker and model, the latency with the ping unit, and
     * the test time in the default locale's short date and time style.
     */
    public void showShareSummary(Measurement result) {
        if (getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View row = inflater.inflate(Layout.share_summary_datatable, null);

            TextView deviceName = (TextView) row.findViewById(Id.deviceNameAndModel);
            TextView pingResult = (TextView) row.findViewById(Id.pingResult);
            TextView testDate = (TextView) row.findViewById(Id.testRunDate);


            deviceName.setText(deviceInfo.getDeviceManufacturer() + " " + deviceInfo.getDeviceModel());
            pingResult.setText(result.getLatency() + " " + getString(Strings.pingValueText));

            Date date = new Date(result.getTime());
            // Both date and time use the short style.
            int dateHourStyle = DateFormat.SHORT;
            testDate.setText(DateFormat.getDateTimeInstance(
                    dateHourStyle, dateHourStyle).format(date));

            this.shareContainer.addView(row);
            // Sets the container to full width and content height for the summary.
            this.shareContainer.setLayoutParams(
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * A null network selects the generic share chooser path in shareScreenshot.
     */
    public void shareMeasurement() {
            shareScreenshot(getActivity().getApplicationContext(), MeterFragment.this, lastMeasurement, null);
    }

    /**
     * An open panel slides out and is hidden when the animation ends. A closed panel is shown at
     * once while sliding in, and its radio buttons are synced to the current modes.
     */
    public void toggleSidePanel() {

        if (this.sidePanel.getVisibility() == View.VISIBLE) {

            this.toggleIcon.setColorFilter(Color.parseColor(getString(Color2.electric_blue)),
                    PorterDuff.Mode.SRC_ATOP);
            this.toggleIcon.setBackgroundResource(Drawable2.right_action_item);
            this.toggleIcon.setVisibility(View.GONE);

            Animation a = AnimationUtils.loadAnimation(getActivity(), Anim.slide_out_right);
            a.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    sidePanel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            sidePanel.startAnimation(a);


        } else {
            this.toggleIcon.setColorFilter(Color.parseColor(getString(Color2.darkgrey)),
                    PorterDuff.Mode.SRC_ATOP);
            this.toggleIcon.setBackgroundResource(Drawable2.right_action_item_active);
            this.toggleIcon.setVisibility(View.GONE);

            Animation a = AnimationUtils.loadAnimation(getActivity(), Anim.slide_in_right);

            a.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    //Do nothing
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });

            sidePanel.startAnimation(a);
            sidePanel.setVisibility(View.VISIBLE);

            // An existing comparison list, even an empty one, keeps its option visible; a null
            // list or comparison hides it.
            boolean hasCountry = (lastComparison == null ||
                    lastComparison.getCountrySpeedComparison() == null) ? false : true;
            boolean hasArea = (lastComparison == null ||
                    lastComparison.getAreaSpeedComparison() == null) ? false : true;

            //UI Texts
            RadioButton area = ((RadioButton) this.sidePanel.findViewById(Id.meterInnerDataArea));
            RadioButton country = ((RadioButton) this.sidePanel.findViewById(Id.meterInnerDataCountry));

            if (this.compareMode == 0) {
                area.setChecked(true);
                country.setChecked(false);

            } else if (this.compareMode == 1) {
                area.setChecked(false);
                country.setChecked(true);

            } else {
                // nop
            }

            if (hasCountry) {
                country.setVisibility(View.VISIBLE);
            } else {
                country.setVisibility(View.GONE);
            }

            if (hasArea) {
                area.setVisibility(View.VISIBLE);
            } else {
                area.setVisibility(View.GONE);
            }

            RadioButton downTab = ((RadioButton) this.sidePanel.findViewById(Id.meterInnerDirectionDown));
            RadioButton upTab = ((RadioButton) this.sidePanel.findViewById(Id.meterInnerDirectionUp));

            // Update data type UI
            if (directionMode == 0) {
                downTab.setChecked(true);
                upTab.setChecked(false);
            } else if (directionMode == 1) {
                downTab.setChecked(false);
                upTab.setChecked(true);
            } else {
                // nop, this does not happen
            }

            RadioButton topTab = ((RadioButton) this.sidePanel.findViewById(Id.meterInnerCompareTop));
            RadioButton averageTab = ((RadioButton) this.sidePanel.findViewById(Id.meterInnerCompareAvg));

            // Update compare UI
            if (averageMode == 0) {
                topTab.setChecked(true);
                averageTab.setChecked(false);
            } else if (averageMode == 1) {
                topTab.setChecked(false);
                averageTab.setChecked(true);
            } else {
                // nop, this does not happen
            }

        }
    }

    /**
     * Builds the share text and image. Optional location, device, date and operator details follow
     * the share preferences, all defaulting to true, and most of them add a hashtag. The summary
     * and meter views become an image sent to a chooser or to one target app.
     */
    @SuppressLint("NewApi")
    public void shareScreenshot(Context ctx, MeterFragment fragmentInstance, Measurement measurement, String network) {

        if (ctx == null || fragmentInstance == null) {
            // Nothing to share without a context and a fragment
            return;
        }

        View frameLayout = fragmentInstance.getView();

        View summary = null;
        MeterView meter = null;

        // The text grows in this order: base text, star tags, " #maker", " #year #month", "
        // #network generation", then the end tags. Each optional part appears only when its
        // preference is on.
        StringBuilder facebookTitleTag = new StringBuilder(160);
        facebookTitleTag.append(ctx.getResources().getString(Strings.share_intent_extra_text));
        facebookTitleTag.append(" ");
        facebookTitleTag.append(ctx.getResources().getString(Strings.share_intent_extra_hastags_star));

        if (frameLayout != null) {
            summary = frameLayout.findViewById(Id.shareSummaryLayout);
            meter = (MeterView) frameLayout.findViewById(Id.meter);

            SharedPreferences userSettings = PreferenceManager.getDefaultSharedPreferences(ctx);

            // The location text is the measurement's geo name.
            boolean showLoc = userSettings.getBoolean("shareLocEnabled", true);
            TextView shareloc = (TextView) summary.findViewById(Id.myLoc);

            if (showLoc) {
                shareloc.setText(measurement.getGeoName());
                shareloc.setVisibility(View.VISIBLE);

            } else {
                shareloc.setText("");
                shareloc.setVisibility(View.GONE);
            }


            boolean showDev = userSettings.getBoolean("shareDeviceEnabled", true);
            TextView sharedev = (TextView) summary.findViewById(Id.myDevice);

            if (showDev) {
                sharedev.setText(deviceInfo.getDeviceManufacturer() + " " + deviceInfo.getDeviceModel());
                sharedev.setVisibility(View.VISIBLE);
                // Device name to attached tags
                facebookTitleTag.append(" #");
                facebookTitleTag.append(deviceInfo.getDeviceManufacturer());

            } else {
                sharedev.setText("");
                sharedev.setVisibility(View.GONE);
            }

            boolean showDate = userSettings.getBoolean("shareDateEnabled", true);
            TextView sharedate = (TextView) summary.findViewById(Id.testRunDate);

            if (showDate) {
                sharedate.setVisibility(View.VISIBLE);

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(measurement.getTime());

                // "MMMM" is replaced by the standalone month form "LLLL" on API 9 and above. Both
                // use the measurement time.
                SimpleDateFormat month_date = new SimpleDateFormat("MMMM", Locale.getDefault());
                String month_name = month_date.format(cal.getTime());


                //Use standalone Month fix for API Level above 9
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    // LLLL gives the standalone month name on API 9 and above; older levels keep
                    // MMMM.
                    month_date = new SimpleDateFormat("LLLL", Locale.getDefault());
                    month_name = month_date.format(cal.getTime());
                }
                int year = cal.get(Calendar.YEAR);

                // Add year and month tags
                facebookTitleTag.append(" #");
                facebookTitleTag.append(year);

                facebookTitleTag.append(" #");
                facebookTitleTag.append(month_name);
            } else {

                sharedate.setVisibility(View.GONE);
            }

            boolean showOpDetail = userSettings.getBoolean("shareOperatorDetailsEnabled", true);
            TextView shareop = (TextView) summary.findViewById(Id.myOperator);

            // Operator names over 35 characters are cut to 35 plus "...", so a 40-character name
            // shows its first 35. The text is set either way; the preference only controls
            // visibility and the hashtag.
            if (measurement.getOperatorName().length() > 35) {
                shareop.setText(TelephonyInfo.toNetworkGeneration(measurement.getBearerInfo()) +
                        " | " + TelephonyInfo.toNetworkTypeName(measurement.getBearerInfo())
                        + "  " + measurement.getOperatorName().substring(0, 35) + "...");
            } else {
                shareop.setText(TelephonyInfo.toNetworkGeneration(measurement.getBearerInfo()) +
                        " | " + TelephonyInfo.toNetworkTypeName(measurement.getBearerInfo())
                        + "  " + measurement.getOperatorName());
            }

            if (showOpDetail) {
                shareop.setVisibility(View.VISIBLE);
                facebookTitleTag.append(" #");
                facebookTitleTag.append(TelephonyInfo.toNetworkGeneration(measurement.getBearerInfo()));


            } else {
                shareop.setVisibility(View.GONE);
            }
        }

        // Both views must be found for a share to happen; without the fragment view nothing is
        // sent.
        if (summary != null && meter != null) {
            // Take screenshot, save it and share with intent chooser


            File image = ScreenshotHelper.captureShareImage(ctx,
                    Drawable2.splash_appname, summary, meter);

            // Add ending hastags
            facebookTitleTag.append(" ");
            facebookTitleTag.append(ctx.getResources().getString(Strings.share_intent_extra_hastags_end));


            // With no network, the image goes to a share chooser, but only when the capture
            // returned a file. "facebook" and "twitter" each pick one target app, and any other
            // value sends nothing.
            if (network == null) {


                if (image != null) {

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("image/jpeg");
                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                    i.putExtra(Intent.EXTRA_SUBJECT,
                            ctx.getResources().getString(Strings.share_intent_extra_subject));
                    i.putExtra(Intent.EXTRA_TEXT,
                            facebookTitleTag.toString());

                    startActivity(Intent.createChooser(
                            i, ctx.getResources().getString(Strings.share_intent_title)));
                }
            } else {
                if (network.equals("facebook")) {
                    Logger.debug("Facebook SHARE");
                    shareToFacebook(ctx.getResources().getString(
                            Strings.share_intent_extra_subject), facebookTitleTag, image);
                } else if (network.equals("twitter")) {
                    Logger.debug("TWITTER SHARE");
                    shareToTwitter(ctx.getResources().getString(
                            Strings.share_intent_extra_subject), facebookTitleTag, image);
                }

            }
        }
    }

    /**
     * Lists the apps able to send a JPEG with text and starts the first whose package name
     * contains the Facebook app package. The image is attached only at that point, and with no
     * match nothing happens.
     */
    public void shareToFacebook(String subject, StringBuilder text, File image) {

        Intent fbIntent = new Intent(Intent.ACTION_SEND);
        fbIntent.setType("image/jpeg");
        fbIntent.putExtra(Intent.EXTRA_TEXT, text.toString());

        PackageManager packManager = getActivity().getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager
                .queryIntentActivities(fbIntent, 0);

        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.contains("com.facebook.katana")) {
                fbIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                fbIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                startActivity(fbIntent);
                break;
            }
        }

    }

    /**
     * Starts the first send target whose activity class name contains "twitter", in a new task;
     * with no match nothing happens.
     */
    public void shareToTwitter(String subject, StringBuilder tags, File image) {

        Intent twIntent = new Intent(Intent.ACTION_SEND);
        twIntent.setType("image/jpeg");
        twIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        twIntent.putExtra(Intent.EXTRA_TEXT, tags.toString());

        PackageManager packManager = getActivity().getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager
                .queryIntentActivities(twIntent, 0);

        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.name.contains("twitter")) {
                ActivityInfo activity = resolveInfo.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                twIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                twIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                twIntent.setComponent(name);
                startActivity(twIntent);
                break;
            }
        }
    }

    /**
     * Checks the write-external-storage permission for the calling process or this app.
     */
    public boolean hasStoragePermission() {
        return (getActivity().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Fills lastUsedTelNum and lastUsedEmailAddress, each only while its key is absent.
     */
    protected void saveUserContactDefaults() {
        SharedPreferences userSettings = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor;

        // On first start, prefill the user's phone number and e-mail address
        if (!userSettings.contains("lastUsedTelNum")) {
            // get users phone number...
            TelephonyManager tm = ((TelephonyManager) getActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE));
            String telNum;
            String tmp = tm.getLine1Number();
            if (tmp != null) {
                telNum = tmp;
            } else {
                telNum = "";
            }
            // An unknown number is saved as an empty string, so the key exists afterwards and the
            // lookup is never repeated.
            editor = userSettings.edit();
            editor.putString("lastUsedTelNum", telNum);
            editor.commit();
        }

        // The e-mail comes from the first Google account whose name matches the e-mail pattern,
        // and only when GET_ACCOUNTS is granted. If none matches, the key stays absent and the
        // next call tries again; any exception is ignored.
        if (!userSettings.contains("lastUsedEmailAddress")) {
            // check if user has authorised permission
            int permissionCheck = getActivity().checkCallingOrSelfPermission(
                    Manifest.permission.GET_ACCOUNTS);
            try {

                // permission is granted, we can get the email address directly
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    AccountManager manager = AccountManager.get(getActivity());
                    Account[] mAccounts = manager
                            .getAccountsByType("com.google");
                    Pattern emailPattern = Patterns.EMAIL_ADDRESS;

                    for (Account account : mAccounts) {
                        String possibleEmail = account.name;
                        if (possibleEmail != null) {
                            if (emailPattern.matcher(possibleEmail).matches()) {
                                editor = userSettings.edit();
                                editor.putString("lastUsedEmailAddress",
                                        account.name);
                                editor.commit();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // do nothing.
            }
        }

    }

    /**
     * Empty text is simply shown or hidden. Otherwise a slide-fade plays: the text is hidden only
     * after the out animation ends and shown right away for the in animation. When detached,
     * non-empty text is left unchanged.
     */
    void animateFacebookText(boolean show) {
        if (shareActionText.getText().length() == 0) {
            if (!show) {
                this.shareActionText.setVisibility(View.GONE);
            } else {
                this.shareActionText.setVisibility(View.VISIBLE);
            }
        } else {
            if (getActivity() != null) {
                if (!show) {
                    Animation a = AnimationUtils.loadAnimation(getActivity(), Anim.slidefade_out_left);
                    a.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            shareActionText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }
                    });
                    shareActionText.startAnimation(a);

                } else {
                    Animation b = AnimationUtils.loadAnimation(getActivity(), Anim.slidefade_in_left);

                    shareActionText.startAnimation(b);
                    shareActionText.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
