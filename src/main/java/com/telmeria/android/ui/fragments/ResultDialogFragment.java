/*
 * Shows one stored speed measurement in a full-screen dialog: a meter plus a ranked list of
 * operators from the same area or country, with the user's own result and, in average mode, an
 * average row placed inside the ranking. newInstance hands the Measurement in; onStart then reads
 * the stored backend comparison for that measurement's time and passes it to showResults, which
 * picks a data list, ranks the user's speed, sorts the operators and drives the meter and the row
 * builders. Three int fields (dataSource, direction, compareMode) hold the current view choice and
 * are read by the ranking, the sort comparator and the own and operator rows; the radio groups in
 * the sort sub-menu change them and call showResults again on the cached comparison. The share
 * icon, shown only with write permission and mounted external storage, fills a summary view from
 * the user's share preferences, captures it with the meter into an image and sends it with hashtag
 * text.
 */
package com.telmeria.android.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmeria.android.Logger;
import com.telmeria.android.backend.DealsRepository;
import com.telmeria.android.backend.ScreenshotHelper;
import com.telmeria.android.network.SharedTelephonyInfo;
import com.telmeria.android.network.TelephonyInfo;
import com.telmeria.android.resources.Anim;
import com.telmeria.android.resources.Color2;
import com.telmeria.android.resources.Drawable2;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;
import com.telmeria.android.resources.Strings;
import com.telmeria.android.model.AverageResult;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.OperatorDeals;
import com.telmeria.android.model.backend.BackendOperator;
import com.telmeria.android.model.backend.BackendSpeedComparison;
import com.telmeria.android.model.db.MeasurementsController;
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

public class ResultDialogFragment extends DialogFragment {

    private MeterView meterView;
    private ScrollView scrollView;
    private LinearLayout measurementsLayout;
    private TextView noResultsText;
    private TextView regHeadingText;
    private View shareSummaryLayout;
    private ImageView shareIcon;
    private TextView compareByText;
    private LinearLayout subMeasurementsLayout;
    private TextView myLocationTitleText;
    private RelativeLayout locationTitleLayout;

    /**
     * Set by newInstance before the framework builds the dialog and replaced on each showResults
     * call; onCreate dismisses the dialog when it is still null.
     */
    Measurement measurement = null;
    /**
     * Shared deals store; it is consulted per operator row only when it reports having any deals.
     */
    private DealsRepository dealsManager = DealsRepository.getInstance();

    /**
     * Cached backend reply, kept so the sub-menu listeners can redraw without loading again;
     * toggleSubMenu also uses it to decide which data-source buttons to show.
     */
    BackendSpeedComparison speedComparison = null;

    /**
     * showResults may switch dataSource from 0 to 1 when the area list is empty, and that change
     * persists for later redraws.
     */
    int dataSource = 0; // 0 = area, 1 = country
    int direction = 0; // 0 = download, 1 = upload
    /**
     * Together with direction, picks which of the four operator speed getters (download or upload,
     * max or avg) the ranking, sorting and rows use.
     */
    int compareMode = 0; // 0 = top, 1 = average

    TelephonyInfo networkInfo;

    ImageView sortDataButton;
    private LinearLayout meterInnerMenu;
    LinearLayout meterInnerSubMenu;

    /**
     * The measurement is stored directly on the instance rather than in an arguments Bundle, so an
     * instance re-created by the framework starts with measurement null, which onCreate handles.
     */
    public static ResultDialogFragment newInstance(Measurement measurement) {
        ResultDialogFragment fragment = new ResultDialogFragment();
        fragment.setMeasurement(measurement);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the framework (rotation, process restore) without what newInstance
        // gave it: there is nothing to show, so the dialog closes
        if (measurement == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    /**
     * Inflates the layout, caches the views the later methods touch and wires the sort and share
     * buttons; the meter and list are filled later by showResults, reached from onStart.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogRoot = inflater.inflate(Layout.result_dialog_fragment,
                null);

        this.meterView = (MeterView) dialogRoot.findViewById(Id.meter);

        this.scrollView = (ScrollView) dialogRoot.findViewById(Id.scroll);

        this.measurementsLayout = (LinearLayout) dialogRoot.findViewById(Id.measurements);
        this.noResultsText = (TextView) dialogRoot.findViewById(Id.noResultsInTheArea);
        this.regHeadingText = (TextView) dialogRoot.findViewById(Id.regHeading);

        this.shareSummaryLayout = dialogRoot.findViewById(Id.shareSummaryLayout);
        this.shareIcon = (ImageView) dialogRoot.findViewById(Id.shareIconOnMeterFragment);

        this.compareByText = (TextView) dialogRoot.findViewById(Id.compareBy);
        this.subMeasurementsLayout = (LinearLayout) dialogRoot.findViewById(Id.subMeasurements);
        this.myLocationTitleText = (TextView) dialogRoot.findViewById(Id.myLocationTitle);
        this.locationTitleLayout = (RelativeLayout) dialogRoot.findViewById(Id.locationTitle);
        // The location icon is tinted once here; showResults only toggles the visibility of its
        // parent layout.
        ImageView locationImg = (ImageView) this.locationTitleLayout.findViewById(Id.locationimg);
        locationImg.setColorFilter(getResources().getColor(Color2.electric_blue2), PorterDuff.Mode.SRC_ATOP);

        this.meterInnerMenu = (LinearLayout) dialogRoot.findViewById(Id.meterInnerMenu);
        this.meterInnerSubMenu = (LinearLayout) dialogRoot.findViewById(Id.meterInnerSubMenu);
        this.sortDataButton = (ImageView) dialogRoot.findViewById(Id.sortDataMenuMeterFragment);
        this.sortDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSubMenu();
            }
        });

        // Used by shareResult for the device text and tag, and by showOperatorList to mark the
        // user's current operator.
        this.networkInfo = SharedTelephonyInfo.getInstance(getActivity());

        // The share icon is made visible and clickable only when the image file can be written;
        // otherwise no click listener is attached here.
        if(hasStoragePermission() && ScreenshotHelper.isExternalStorageMounted()) {
            Animation myAnim = AnimationUtils.loadAnimation(getActivity(), Anim.slide_in_left);
            myAnim.setDuration(1000);
            shareIcon.setColorFilter(Color.parseColor(getString(Color2.measure_list_user_title)), PorterDuff.Mode.SRC_ATOP);
            shareIcon.startAnimation(myAnim);
            shareIcon.setVisibility(View.VISIBLE);
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareResult(getActivity().getApplicationContext());
                }
            });
        }

        builder.setView(dialogRoot);

        builder.setCancelable(true);
        // The empty listener is enough because an AlertDialog button dismisses the dialog after
        // its listener returns.
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        Dialog dialog = builder.create();
        // Requests a full-screen window by editing the attributes object of the dialog's window
        // after create().
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        return dialog;
    }

    /**
     * Fills the share summary views according to the user's share preferences, builds matching
     * hashtag text, then captures the summary and meter as one image and opens a share chooser.
     * The views must be set before the capture call because the image is drawn from their current
     * state. Nothing is shared when either view is missing or the capture returns null.
     */
    @SuppressLint("NewApi")
    void shareResult(Context context) {
        //capture meter view
        if(meterView != null && shareSummaryLayout != null) {
            TextView testRunTime = (TextView) shareSummaryLayout.findViewById(Id.testRunDate);
            Date uploadDate = new Date(measurement.getTime());
            // The run date uses the locale's short date and time style, so its layout follows the
            // device language.
            testRunTime.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(uploadDate));

            TextView myLoc = (TextView) shareSummaryLayout.findViewById(Id.myLoc);
            myLoc.setText(measurement.getGeoName());

            TextView myOperator = (TextView) shareSummaryLayout.findViewById(Id.myOperator);
            TextView myDevice = (TextView) shareSummaryLayout.findViewById(Id.myDevice);

            // The text grows in a fixed order: base text, opening tags, then device, year and
            // month, and network generation tags as enabled, then closing tags that are added only
            // once an image exists.
            StringBuilder textBuilder = new StringBuilder(160);
            textBuilder.append(context.getResources().getString(Strings.share_intent_extra_text));
            textBuilder.append(" ");
            textBuilder.append(context.getResources().getString(Strings.share_intent_extra_hastags_star));

            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // Each share preference defaults to true when never set, so without saved choices
            // location, device, date and operator details are all shared.
            if (sp.getBoolean("shareLocEnabled", true)) {
                myLoc.setText(measurement.getGeoName());
                myLoc.setVisibility(View.VISIBLE);
            } else {
                myLoc.setText("");
                myLoc.setVisibility(View.GONE);
            }
            if (sp.getBoolean("shareDeviceEnabled", true)) {
                myDevice.setText(networkInfo.getDeviceManufacturer() + " " + networkInfo.getDeviceModel());
                myDevice.setVisibility(View.VISIBLE);
                // Only the manufacturer becomes a tag; the model appears in the image alone.
                textBuilder.append(" #");
                textBuilder.append(networkInfo.getDeviceManufacturer());
            } else {
                myDevice.setText("");
                myDevice.setVisibility(View.GONE);
            }
            if (sp.getBoolean("shareDateEnabled", true)) {
                testRunTime.setVisibility(View.VISIBLE);

                // Year and month tags come from the measurement's time.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(measurement.getTime());
                // MMMM gives the month name as used inside a full date; from Gingerbread on the
                // standalone LLLL form replaces it, which some languages inflect differently. A
                // measurement taken in March yields a year tag followed by #March in English.
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.getDefault());
                String theMonthOfMeasurement = sdf.format(cal.getTime());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    SimpleDateFormat standaloneFormat = new SimpleDateFormat("LLLL", Locale.getDefault());
                    theMonthOfMeasurement = standaloneFormat.format(cal.getTime());
                } else {
                    theMonthOfMeasurement = sdf.format(cal.getTime());
                }

                textBuilder.append(" #");
                textBuilder.append(cal.get(Calendar.YEAR));
                textBuilder.append(" #");
                textBuilder.append(theMonthOfMeasurement);
            }
            else
                testRunTime.setVisibility(View.GONE);
            boolean operatorDetials = sp.getBoolean("shareOperatorDetailsEnabled", true);

            // The operator line is built whether or not it will be shown. Names longer than 35
            // characters are cut to their first 35 plus an ellipsis, and that variant uses wider
            // separators around the bar; a 40-character name shows characters 0 to 34 then "...".
            if (measurement.getOperatorName().length() > 35) {
                myOperator.setText(
                        TelephonyInfo.toNetworkGeneration(measurement.getBearerInfo())
                                + "  |  "
                                + TelephonyInfo.toNetworkTypeName(measurement.getBearerInfo()) +
                        "  " + measurement.getOperatorName()
                                .substring(0, 35) + "...");
            } else {
                myOperator.setText(
                        TelephonyInfo.toNetworkGeneration(measurement.getBearerInfo())
                                + " | "
                                + TelephonyInfo.toNetworkTypeName(measurement.getBearerInfo())
                                + "  " + measurement.getOperatorName()
                );
            }
            // The preference only controls visibility and the generation tag; the line text itself
            // is always set above.
            if (operatorDetials) {
                myOperator.setVisibility(View.VISIBLE);
                textBuilder.append(" #");
                textBuilder.append(TelephonyInfo.toNetworkGeneration(measurement.getBearerInfo()));
            }
            else
                myOperator.setVisibility(View.GONE);

            // Capture runs after every summary view has been filled and shown or hidden as chosen,
            // so the image matches the preferences.
            File screenshotFile = ScreenshotHelper.captureShareImage(context, Drawable2.splash_appname, shareSummaryLayout, meterView);
            if (screenshotFile != null) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("image/jpeg");
                // The shared stream is a file Uri pointing at the captured JPEG.
                Uri screenShotImage = Uri.fromFile(screenshotFile);

                i.putExtra(Intent.EXTRA_STREAM, screenShotImage);
                i.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(Strings.share_intent_extra_subject));

                textBuilder.append(" ");
                textBuilder.append(context.getResources().getString(Strings.share_intent_extra_hastags_end));

                i.putExtra(Intent.EXTRA_TEXT,textBuilder.toString());
                startActivity(Intent.createChooser(i, context.getResources().getString(Strings.share_intent_title)));
            }
        }
    }

    private void setMeasurement(Measurement measurement) {
        this.measurement = measurement;
    }

    /**
     * The comparison is loaded each time the dialog starts, so coming back to it redraws from the
     * stored reply while keeping the current mode fields.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadComparisonAsync();
    }

    /**
     * The load is posted to the UI thread because showResults touches views; a RuntimeException
     * from loading or drawing is logged and the dialog stays up with whatever was drawn so far.
     */
    private void loadComparisonAsync() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadComparison();
                } catch (RuntimeException ex) {
                    Logger.error("UI", "Result dialog error", ex);
                }

            }
        });
    }

    /**
     * Reads the stored backend reply keyed by the measurement's time; a null reply reaches
     * showResults as no comparison data.
     */
    protected void loadComparison() {
        speedComparison = MeasurementsController.getBackendReply(this.getActivity(), measurement.getTime());

        showResults(measurement, speedComparison);
    }

    /**
     * Redraws the whole dialog for a measurement and comparison under the current dataSource,
     * direction and compareMode; the sub-menu listeners call it again after changing one of those.
     * Each call collapses the sub-menu, resets the sort button to its inactive look and rebuilds
     * the operator list from scratch.
     */
    public void showResults(Measurement measurement, BackendSpeedComparison comparison) {
        this.measurement = measurement;
        this.speedComparison = comparison;

        meterView.setClickable(false);
        meterInnerMenu.setVisibility(View.VISIBLE);
        meterInnerSubMenu.setVisibility(View.GONE);
        sortDataButton.setColorFilter(Color.parseColor(getString(Color2.electric_blue)), PorterDuff.Mode.SRC_ATOP);
        sortDataButton.setBackgroundResource(Drawable2.right_action_item);
        sortDataButton.setVisibility(View.VISIBLE);
        // The share icon slides in again on every redraw, under the same permission and storage
        // check as in onCreateDialog.
        if(hasStoragePermission() && ScreenshotHelper.isExternalStorageMounted()) {
            shareIcon.setColorFilter(Color.parseColor(getString(Color2.measure_list_user_title)), PorterDuff.Mode.SRC_ATOP);
            Animation slideInLeftLong = AnimationUtils.loadAnimation(getActivity(), Anim.slide_in_left_long);
            shareIcon.startAnimation(slideInLeftLong);
            shareIcon.setVisibility(View.VISIBLE);
        }
        scrollView.setOnTouchListener(null);
        scrollView.setVerticalScrollBarEnabled(true);
        measurementsLayout.setVisibility(View.VISIBLE);
        subMeasurementsLayout.setVisibility(View.VISIBLE);

        meterView.setMeterState(0);

        List<BackendOperator> zoneSpeedComparison = null;
        List<BackendOperator> countrySpeedComparison = null;
        List<BackendOperator> usedSpeedComparison = null;
        boolean displayComparisonValues = false;

        // Area data is used only when it is selected and non-empty; otherwise non-empty country
        // data is used and dataSource is forced to 1. With country selected and an empty country
        // list nothing is displayed, even if area data exists.
        if(comparison != null) {
            zoneSpeedComparison = comparison.getAreaSpeedComparison();
            countrySpeedComparison = comparison.getCountrySpeedComparison();
            if(zoneSpeedComparison != null || countrySpeedComparison != null) {
                if (zoneSpeedComparison != null && zoneSpeedComparison.size() > 0 && dataSource == 0) {
                    usedSpeedComparison = zoneSpeedComparison;
                    displayComparisonValues = true;
                } else if (countrySpeedComparison != null && countrySpeedComparison.size() > 0) {
                    usedSpeedComparison = countrySpeedComparison;
                    dataSource = 1;
                    displayComparisonValues = true;
                }
            }

            // Headings are rebuilt whenever a reply exists, even when both lists were empty and
            // the no-results text will be shown below.
            if(dataSource == 0) {
                if (measurement.getGeoName() != null) {
                    locationTitleLayout.setVisibility(View.VISIBLE);
                    myLocationTitleText.setText(measurement.getGeoName().toUpperCase());
                } else {
                    locationTitleLayout.setVisibility(View.GONE);
                }
                String regHeadingString;
                if(compareMode == 0)
                    regHeadingString = getActivity().getResources().getString(Strings.operator_list_title_area_top);
                else
                    regHeadingString = getActivity().getResources().getString(Strings.operator_list_title_area_avg);
                regHeadingText.setText(regHeadingString.toUpperCase());
                // The radius shown is half the square root of the area size. With 16, sqrt is 4
                // and radius 2, a whole number, giving " (2 km)"; with 10, sqrt is 3.162 and
                // radius 1.581, giving " (1.6 km)". A size of 0 or less adds no accuracy suffix.
                int areaSize = comparison.getAreaSize();
                String radiusString = null;
                if (areaSize > 0) {
                    float sqrt = (float) Math.sqrt(areaSize);
                    float radius = sqrt / 2;
                    if (radius == Math.ceil(radius)) {
                        radiusString = " (" + (int) radius + " km)";
                    } else {
                        radiusString = " (" + String.format(Locale.US, "%.1f", sqrt / 2) + " km)";
                    }
                }
                String compareByString = "";

                if (direction == 0) {
                    compareByString = getResources().getString(Strings.devices_download) + " ("
                            + getResources().getString(Strings.megabytespersecondText) + ")";
                } else {
                    compareByString = getResources().getString(Strings.devices_upload) + " ("
                            + getResources().getString(Strings.megabytespersecondText) + ")";
                }
                if (radiusString != null) {
                    compareByString += " - " + getResources().getString(Strings.accuracy_string) + radiusString;
                }
                compareByText.setText(compareByString);
            } else{

                locationTitleLayout.setVisibility(View.GONE);
                String regHeadingString;
                if(compareMode == 0)
                    regHeadingString = getResources().getString(Strings.operator_list_title_country_top);
                else
                    regHeadingString = getResources().getString(Strings.operator_list_title_country_avg);
                regHeadingText.setText(regHeadingString.toUpperCase());

                String compareByString = "";
                if (direction == 0) {
                    compareByString = getResources().getString(Strings.devices_download) + " ("
                            + getResources().getString(Strings.megabytespersecondText) + ")";
                } else {
                    compareByString = getResources().getString(Strings.devices_upload) + " ("
                            + getResources().getString(Strings.megabytespersecondText) + ")";
                }
                // The country suffix is left off when the reply carries no ISO3 code.
                if (comparison.getCountryISO3() != null) {
                    compareByString += " - "
                            + getResources().getString(Strings.devices_country) + " ("
                            + comparison.getCountryISO3() + ")";
                }
                compareByText.setText(compareByString);
            }
        }

        if(displayComparisonValues) {
            noResultsText.setVisibility(View.GONE);
            measurementsLayout.removeAllViews();
            // The user's own speed for the current direction is added with a count of 1 before the
            // operators, so it takes part in the averages and maximum used by the rows.
            AverageResult averages = new AverageResult();

            if (measurement != null) {
                if (direction == 0) {
                    averages.addValues((float) measurement.getDownloadSpeed(), 1);
                } else {
                    averages.addValues((float) measurement.getUploadSpeed(), 1);
                }
            }

            // Rank starts at 1 and grows for each operator strictly faster than the user under the
            // current metric, so ties do not push the user down. With the user at 20 and operators
            // at 30, 25 and 15, two are faster and the rank is 3.
            int ownMeasurementRankThisZone = 1;

            for (BackendOperator operator : usedSpeedComparison) {
                float speed;
                int count;
                if (direction == 0) {
                    count = operator.getDownloadSpeedCount();
                    if (compareMode == 0) {
                        speed = (float) operator.getDownloadSpeedMax();
                        if (speed > measurement.getDownloadSpeed())
                            ownMeasurementRankThisZone++;
                    } else {
                        speed = (float) operator.getDownloadSpeedAvg();
                        if (speed > measurement.getDownloadSpeed())
                            ownMeasurementRankThisZone++;
                    }
                } else {
                    count = operator.getUploadSpeedCount();
                    if (compareMode == 0) {
                        speed = (float) operator.getUploadSpeedMax();
                        if (speed > measurement.getUploadSpeed())
                            ownMeasurementRankThisZone++;
                    } else {
                        speed = (float) operator.getUploadSpeedAvg();
                        if (speed > measurement.getUploadSpeed())
                            ownMeasurementRankThisZone++;
                    }
                }
                // An operator reporting zero samples is still passed with a count of 1, so its
                // speed is not dropped from the averages.
                if(count == 0){
                    count = 1;
                }
                averages.addValues(speed, count);
            }

            // Sorts the reply's own list in place, fastest first, by the same metric the rank
            // used; the comparator reads direction and compareMode at sort time.
            Collections.sort(usedSpeedComparison, new Comparator<BackendOperator>() {
                @Override
                public int compare(BackendOperator o1, BackendOperator o2) {
                    if (direction == 0) {
                        if (compareMode == 0) {
                            return Double.compare(o2.getDownloadSpeedMax(), o1.getDownloadSpeedMax());
                        } else {
                            return Double.compare(o2.getDownloadSpeedAvg(), o1.getDownloadSpeedAvg());
                        }
                    } else {
                        if (compareMode == 0) {
                            return Double.compare(o2.getUploadSpeedMax(), o1.getUploadSpeedMax());
                        } else {
                            return Double.compare(o2.getUploadSpeedAvg(), o1.getUploadSpeedAvg());
                        }
                    }
                }
            });

            // The Measurement returned by setOwnMeasurementRank is what the meter and the list
            // receive; showOperatorList reads the rank back from it to place the user's row.
            measurement = measurement.setOwnMeasurementRank(ownMeasurementRankThisZone);

            meterView.setMeasurement(measurement, usedSpeedComparison, direction, compareMode, averages);
            meterView.startSweep();
            showOperatorList(measurement, usedSpeedComparison, averages);
        } else{
            noResultsText.setVisibility(View.VISIBLE);
            measurementsLayout.removeAllViews();
            measurementsLayout.setVisibility(View.GONE);
            meterView.setMeasurement(measurement, usedSpeedComparison, direction, compareMode, null);
            meterView.startSweep();
        }
    }

    /**
     * Builds operator rows in list order, then inserts the user's row and, in average mode, the
     * average row at computed child indexes; those insertions rely on the operator rows already
     * being present and on results being sorted fastest first.
     */
    public void showOperatorList(Measurement measurement, List<BackendOperator> results, AverageResult average)
    {
            // Add operator rows
            int resultSize = results.size();
            int rank = 1;
            // Display ranks follow the list order, so they match speed order only after the sort
            // in showResults. Deals are looked up by MCC-MNC only when the repository has any.
            for(BackendOperator operator : results) {
                boolean currentOperator = TelephonyInfo.isSameOperator(operator.getMccMnc(), networkInfo.getNetworkOperatorCode());
                if (dealsManager.hasDeals()) {
                    addOperatorRow(operator, rank, resultSize, currentOperator, dealsManager.findDealsForOperator(operator.getMccMnc()), average);
                } else {
                    addOperatorRow(operator, rank, resultSize, currentOperator, null, average);
                }
                rank++;
            }

            // Add my own row to correct position
            if(measurement != null && measurement.getRank() > 0) {
                addOwnRow(measurement, average);
            }

            // Add average row
            if(average != null) {
                // Only average mode gets an average row; its starting slot is 1 plus the number of
                // operators faster than the average value.
                if(compareMode == 1) {
                    int avgPortRank = 1;
                    for (BackendOperator operator : results) {
                        if (direction == 0) {
                            if (compareMode == 0) {
                                if ((float) operator.getDownloadSpeedMax() > average.getAvgValue())
                                    avgPortRank++;
                            } else {
                                if ((float) operator.getDownloadSpeedAvg() > average.getAvgValue())
                                    avgPortRank++;
                            }
                        } else {
                            if (compareMode == 0) {
                                if ((float) operator.getUploadSpeedMax() > average.getAvgValue())
                                    avgPortRank++;
                            } else {
                                if ((float) operator.getUploadSpeedAvg() > average.getAvgValue())
                                    avgPortRank++;
                            }
                        }
                    }

                    // The own row is already in the list, so the slot is adjusted for it: on a tie
                    // with the user's rank the average moves after the user only if it is slower
                    // than the user's speed, and a slot past the user's rank moves one further.
                    // With operators 30, 25, 15 and the user at 20 (rank 3), an average of 22
                    // gives slot 3, index 2, above the user; 18 also starts at 3 but 18 < 20 makes
                    // it 4, index 3, below the user.
                    if(avgPortRank == measurement.getRank()){

                        double speed = 0;

                        if (direction == 0) {
                            speed = measurement.getDownloadSpeed();
                        } else if (direction == 1) {
                            speed = measurement.getUploadSpeed();
                        }

                        if(average.getAvgValue() < speed){
                            avgPortRank++;
                        }
                    } else if(avgPortRank > measurement.getRank())
                        avgPortRank++;

                    addAverageRow(avgPortRank-1, average);
                }
            }
    }

    /**
     * Shows the user's speed for the current direction with one decimal. Bars work in tenths so
     * that decimal survives the int conversion: a speed of 12.34 with a maximum of 40 gives
     * progress 123 of 400. It must run after the operator rows exist, because index rank-1 has to
     * be within the current child count.
     */
    public void addOwnRow(Measurement measurement, AverageResult averages) {
        // Skips silently when the fragment is no longer attached to an activity.
        if(this.getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(Layout.measurement_own_row, null);

            TextView speedText = (TextView) view.findViewById(Id.speed);
            double speed = 0;

            if (direction == 0) {
                speed = measurement.getDownloadSpeed();
            } else if (direction == 1) {
                speed = measurement.getUploadSpeed();
            }

            speedText.setText(String.format(Locale.US, "%.1f", speed));
            ProgressBar speedBar = (ProgressBar) view.findViewById(Id.speedBar);
            speedBar.setMax((int) (averages.getMaxValue() * 10));
            speedBar.setProgress((int) (speed * 10));
            measurementsLayout.addView(view, measurement.getRank() - 1);
        }
    }

    /**
     * Builds one operator row: rank number, name with " *" appended when it is the user's current
     * operator, the speed for the current direction and mode, and a bar scaled in tenths like the
     * own row.
     */
    public void addOperatorRow(BackendOperator operator, int rank, final int resultCount, boolean currentOperator, final OperatorDeals operatorDeals, AverageResult average) {
        if(this.getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(Layout.measurement_zone_row, null);

            TextView operatorRankText = (TextView) view.findViewById(Id.operatorRank);
            operatorRankText.setText(String.format(Locale.US, "%d.", rank));
            TextView operatorName = (TextView) view.findViewById(Id.operator);
            if (currentOperator) {
                operatorName.setText(operator.getName() + " *");
            } else {
                operatorName.setText(operator.getName());
            }
            TextView operatorSpeedText = (TextView) view.findViewById(Id.speed);
            float speed;
            if (direction == 0) {
                if (compareMode == 0) {
                    speed = (float) operator.getDownloadSpeedMax();
                } else {
                    speed = (float) operator.getDownloadSpeedAvg();
                }
            } else {
                if (compareMode == 0) {
                    speed = (float) operator.getUploadSpeedMax();
                } else {
                    speed = (float) operator.getUploadSpeedAvg();
                }
            }
            operatorSpeedText.setText(String.format(Locale.US, "%.1f", speed));
            ProgressBar speedBar = (ProgressBar) view.findViewById(Id.speedBar);

            speedBar.setMax((int) (average.getMaxValue() * 10));
            speedBar.setProgress((int) (speed * 10));

            ImageView operatorDealImage = (ImageView) view.findViewById(Id.icon_for_operator_deal);
            if (operatorDeals != null) {
                operatorDealImage.setImageResource(Drawable2.ic_test_icon_for_operator_deal);
                operatorDealImage.setVisibility(View.VISIBLE);

                int color;
                // With deals, the icon is highlighted for ranks 1 to 4 unless the row is the last
                // one: of 3 results, ranks 1 and 2 are highlighted and rank 3 is grey; of 10,
                // ranks 1 to 4 are highlighted.
                if(rank < 5 && rank != resultCount)
                    color =  getResources().getColor(Color2.electric_blue_light);
                else
                    color = getResources().getColor(Color2.light_grey);


                operatorDealImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                view.setOnClickListener( new ResultCompareClickListener(this,operator.getName(),operatorDeals,currentOperator,rank));
            } else {
                operatorDealImage.setImageResource(Drawable2.ic_no_operator_deal);
                operatorDealImage.setVisibility(View.VISIBLE);

                int color = getResources().getColor(Color2.light_grey);
                // Without deals only the rank 1 row gets the highlighted icon.
                if (rank == 1) {
                    color =  getResources().getColor(Color2.electric_blue_light);
                }
                operatorDealImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                // Both branches attach the same kind of click listener; on this branch it receives
                // null deals.
                view.setOnClickListener(new ResultCompareClickListener(this, operator.getName(), operatorDeals, currentOperator, rank));
            }

            measurementsLayout.addView(view);
        }
    }

    /**
     * The average is drawn as secondary progress with primary progress 0, so its bar looks
     * different from the operator bars; rank is the child index at which the row is inserted.
     */
    public void addAverageRow(int rank, AverageResult average) {
        if(this.getActivity() != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(Layout.measurement_avg_row, null);
            TextView operatorName = (TextView) view.findViewById(Id.operator);
            operatorName.setText(getResources().getString(Strings.operator_list_average).toUpperCase());
            TextView operatorSpeedText = (TextView) view.findViewById(Id.speed);
            operatorSpeedText.setText(String.format(Locale.US, "%.1f", average.getAvgValue()));
            ProgressBar speedBar = (ProgressBar) view.findViewById(Id.speedBar);

            speedBar.setMax((int) (average.getMaxValue() * 10));
            speedBar.setSecondaryProgress((int) (average.getAvgValue() * 10));
            speedBar.setProgress(0);

            measurementsLayout.addView(view, rank);
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE for this process; both onCreateDialog and showResults require
     * it before showing the share icon.
     */
    public boolean hasStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = getActivity().checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }



    /**
     * Opens or closes the sort sub-menu based on its current visibility. Closing slides it out and
     * sets it GONE only when the animation ends; opening shows it at once, syncs the radio buttons
     * to the three mode fields and attaches listeners that update a field and redraw.
     */
    public void toggleSubMenu() {

        if (meterInnerSubMenu.getVisibility() == View.VISIBLE) {
            sortDataButton.setColorFilter(Color.parseColor(getString(Color2.electric_blue)),PorterDuff.Mode.SRC_ATOP);
            sortDataButton.setBackgroundResource(Drawable2.right_action_item);
            // The sort button is hidden while either slide runs and made visible again in
            // onAnimationEnd.
            sortDataButton.setVisibility(View.GONE);
            Animation animationSlideOutRight = AnimationUtils.loadAnimation(getActivity(), Anim.slide_out_right);
            animationSlideOutRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    meterInnerSubMenu.setVisibility(View.GONE);
                    sortDataButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            meterInnerSubMenu.startAnimation(animationSlideOutRight);
        } else {
            sortDataButton.setColorFilter(Color.parseColor(getString(Color2.darkgrey)),PorterDuff.Mode.SRC_ATOP);
            sortDataButton.setBackgroundResource(Drawable2.right_action_item_active);
            sortDataButton.setVisibility(View.GONE);
            Animation animationSlideInRightSubMenu = AnimationUtils.loadAnimation(getActivity(), Anim.slide_in_right);
            animationSlideInRightSubMenu.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sortDataButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            meterInnerSubMenu.startAnimation(animationSlideInRightSubMenu);
            meterInnerSubMenu.setVisibility(View.VISIBLE);

            // Only a null list hides a data-source button; an empty list still leaves its button
            // shown.
            boolean hasValidCountryValues = (speedComparison != null && speedComparison.getCountrySpeedComparison() != null ? true : false);
            boolean hasValidAreaValues = (speedComparison != null && speedComparison.getAreaSpeedComparison() != null ? true: false);

            RadioButton showDataAreayRadioButton = (RadioButton) meterInnerSubMenu.findViewById(Id.meterInnerDataArea);
            RadioButton showDataCountryRadioButton = (RadioButton) meterInnerSubMenu.findViewById(Id.meterInnerDataCountry);

            // Buttons are checked before this call's listeners are attached; on the first open no
            // group listener exists yet, so syncing them triggers no redraw.
            if(dataSource == 0)
            {
                showDataAreayRadioButton.setChecked(true);
                showDataCountryRadioButton.setChecked(false);
            }else if(dataSource == 1)
            {
                showDataAreayRadioButton.setChecked(false);
                showDataCountryRadioButton.setChecked(true);
            }

            if(hasValidCountryValues){
                showDataCountryRadioButton.setVisibility(View.VISIBLE);
            } else{
                showDataCountryRadioButton.setVisibility(View.GONE);
            }

            if(hasValidAreaValues){
                showDataAreayRadioButton.setVisibility(View.VISIBLE);
            } else{
                showDataAreayRadioButton.setVisibility(View.GONE);
            }

            RadioGroup shoDataGroup = (RadioGroup) meterInnerSubMenu.findViewById(Id.meterInnerData);
            shoDataGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {

                // This will get the radiobutton that has changed in its check state
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // Any change redraws at once, and since showResults sets the sub-menu GONE,
                    // picking an option also closes the menu.
                    if (checkedId == Id.meterInnerDataArea)
                    {
                        dataSource = 0;
                    } else if(checkedId == Id.meterInnerDataCountry){
                        dataSource = 1;
                    }
                    showResults(measurement, speedComparison);
                }
            });


            RadioButton downloadRadioButton = (RadioButton) meterInnerSubMenu.findViewById(Id.meterInnerDirectionDown);
            RadioButton uploadRadioButton = (RadioButton) meterInnerSubMenu.findViewById(Id.meterInnerDirectionUp);

            if(direction == 0)
            {
                downloadRadioButton.setChecked(true);
                uploadRadioButton.setChecked(false);
            }else if(direction == 1)
            {
                downloadRadioButton.setChecked(false);
                uploadRadioButton.setChecked(true);
            }

            RadioGroup directionRadioGroup = (RadioGroup) meterInnerSubMenu.findViewById(Id.meterInnerDirection);
            directionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {

                // This will get the radiobutton that has changed in its check state
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    if (checkedId == Id.meterInnerDirectionDown)
                    {
                        direction = 0;
                    } else if(checkedId == Id.meterInnerDirectionUp){
                        direction = 1;
                    }
                    showResults(measurement, speedComparison);
                }
            });

            RadioButton topRadioButton = (RadioButton) meterInnerSubMenu.findViewById(Id.meterInnerCompareTop);
            RadioButton averageRadioButton = (RadioButton) meterInnerSubMenu.findViewById(Id.meterInnerCompareAvg);

            if(compareMode == 0)
            {
                topRadioButton.setChecked(true);
                averageRadioButton.setChecked(false);
            }else if(compareMode == 1)
            {
                topRadioButton.setChecked(false);
                averageRadioButton.setChecked(true);
            }

            RadioGroup compareModeGroup = (RadioGroup) meterInnerSubMenu.findViewById(Id.meterInnerCompare);
            compareModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {

                // This will get the radiobutton that has changed in its check state
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    if (checkedId == Id.meterInnerCompareTop)
                    {
                        compareMode = 0;
                    } else if(checkedId == Id.meterInnerCompareAvg){
                        compareMode = 1;
                    }
                    showResults(measurement,speedComparison);
                }
            });

            View internalAppLink = (LinearLayout) meterInnerSubMenu.findViewById(Id.internalAppLink);
            internalAppLink.setVisibility(View.GONE);
        }
    }

}
