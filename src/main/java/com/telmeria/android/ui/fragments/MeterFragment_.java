/*
 * Builds a meter screen fragment on top of MeterFragment by supplying its services, its root view,
 * its view fields and its click listeners, and by routing a set of callbacks to other threads.
 * onCreate swaps in this instance's notifier so that initServices registers the fragment with it.
 * onCreateView stores the root view, and onViewCreated then fires the notifier, which calls
 * onViewChanged to look up every view through internalFindViewById. Most callback overrides defer
 * the superclass method onto the main looper through a shared Handler, while
 * saveUserContactDefaults hands it to TaskScheduler. rootView is the shared state that ties
 * lookups to the current view lifecycle.
 */
package com.telmeria.android.ui.fragments;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmeria.android.backend.ApplicationClient;
import com.telmeria.android.backend.MeasurementController_;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.backend.BackendSpeedComparison;
import com.telmeria.android.model.db.MeasurementsController_;
import com.telmeria.android.network.SharedTelephonyInfo;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;
import com.telmeria.android.ui.views.MeterView;

import org.a.scheduler.KeyedTask;
import org.a.scheduler.TaskScheduler;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of MeterFragment. It binds the views, attaches the click listeners and routes
 * several callbacks through a main-looper Handler or TaskScheduler.
 */
public final class MeterFragment_
    extends MeterFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the inflated view between onCreateView and onDestroyView; internalFindViewById
     * searches only inside it.
     */
    private View rootView;
    /**
     * Notifier owned by this instance; onViewChanged is called through it once the view exists.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread,
     * whatever thread called the override.
     */
    private Handler mainHandler;

    public MeterFragment_() {
        // Created in the constructor, so the posting overrides can run before onCreate.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The returned object is kept and handed back to OnViewChangedNotifier.replaceNotifier once super.onCreate has
        // returned. initServices runs between the two calls.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        // initServices must run while viewNotifier is the current notifier, because its
        // registerOnViewChangedListener call attaches this fragment to whichever notifier is
        // current at that moment; calling it after the restore would attach it to the previous
        // notifier and onViewChanged would never run.
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Result is null before onCreateView and after onDestroyView, and also when the id is
        // absent from the layout.
        View view;
        if (this.rootView == null) {
            view = null;
        } else {
            view = this.rootView.findViewById(id);
        }
        // The cast is unchecked; if the found view has a different type, the ClassCastException
        // surfaces at the caller's assignment, not here.
        return (T) view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View createdView = super.onCreateView(inflater, container, savedInstanceState);
        // A view supplied by the superclass takes precedence; fragment_meter is inflated only when
        // the superclass returns null.
        if (createdView == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            rootView = inflater.inflate(Layout.fragment_meter, container, false);
        } else {
            rootView = createdView;
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass tears down, so any internalFindViewById lookup from here on yields null
        // instead of a stale view.
        this.rootView = null;
        super.onDestroyView();
    }

    /**
     * The bundle is not read. Every service is built from getActivity(), so this must run after
     * the fragment is attached to an activity.
     */
    private void initServices(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // locationManager, networkMonitor, measurementsDb, measurementRunner and deviceInfo are
        // superclass fields filled here before super.onCreate runs, so the superclass onCreate can
        // already use them.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        networkMonitor = ApplicationClient.create(getActivity());
        measurementsDb = MeasurementsController_.getInstance_(getActivity());
        measurementRunner = MeasurementController_.create(getActivity());
        deviceInfo = SharedTelephonyInfo.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The view is created by now, so lookups through internalFindViewById can reach rootView.
        viewNotifier.notifyViewChanged(this);
    }

    /**
     * Each internalFindViewById call may return null when the layout lacks that id. Listeners are attached only
     * to views that were found.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        geoLayout = (RelativeLayout) finder.internalFindViewById(Id.locationTitle);

        meterView = (MeterView) finder.internalFindViewById(Id.meter);
        sidePanel = (LinearLayout) finder.internalFindViewById(Id.meterInnerSubMenu);

        userIcon = (ImageView) finder.internalFindViewById(Id.shareIconOnMeterFragment);
        progressLayout = (RelativeLayout) finder.internalFindViewById(Id.measureProgress);
        geoNameText = (TextView) finder.internalFindViewById(Id.myLocationTitle);
        toggleIcon = (ImageView) finder.internalFindViewById(Id.sortDataMenuMeterFragment);
        stateText = (TextView) finder.internalFindViewById(Id.measureProgressText);
        measurePointsText = (TextView) finder.internalFindViewById(Id.dbCount);
        resultsContainer = (LinearLayout) finder.internalFindViewById(Id.measurements);
        dealsButton = (Button) finder.internalFindViewById(Id.dealsAvailable);
        tableLayout = (LinearLayout) finder.internalFindViewById(Id.shareInnerMenu);
        listTitleText = (TextView) finder.internalFindViewById(Id.regHeading);
        retestButton = (Button) finder.internalFindViewById(Id.restart_button);
        startButton = (Button) finder.internalFindViewById(Id.start);
        shareActionText = (TextView) finder.internalFindViewById(Id.shareTextOnMeterFragment);
        speedMonitorButton = (Button) finder.internalFindViewById(Id.startMonitorButton);
        shareContainer = (LinearLayout) finder.internalFindViewById(Id.resultsTable);
        compareLayout = (LinearLayout) finder.internalFindViewById(Id.subMeasurements);
        speedInfoText = (TextView) finder.internalFindViewById(Id.compareBy);
        scrollView = (ScrollView) finder.internalFindViewById(Id.scroll);
        noResultsText = (TextView) finder.internalFindViewById(Id.noResultsInTheArea);
        stateIcon = (ImageView) finder.internalFindViewById(Id.measureProgressImage);
        comparisonLayout =(LinearLayout) finder.internalFindViewById(Id.meterInnerMenu);

        // Two views are looked up only to attach listeners and are not kept in fields.
        View compareOnlyView = finder.internalFindViewById(Id.getCompareOnly);
        if (compareOnlyView != null) {
            compareOnlyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeterFragment_.this.startAnonymousMeasurement();
                }
            });
        }
        if(this.tableLayout != null) {
            this.tableLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeterFragment_.this.shareMeasurement();
                }
            });}

        if (this.toggleIcon!=null){
            this.toggleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeterFragment_.this.toggleSidePanel();
                }
            });
        }
        View userCompareView = finder.internalFindViewById(Id.getCountryCompareOnly);
        if (userCompareView != null) {
            userCompareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeterFragment_.this.startUserMeasurement();
                }
            });
        }

        if (dealsButton != null) {
            dealsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeterFragment_.this.onDealsClicked();
                }
            });
        }
        if (this.retestButton != null) {
            this.retestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeterFragment_.this.onRestartClicked();
                }
            });
        }
        if (this.startButton != null) {
            this.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeterFragment_.this.onWhoIsSpeediestClicked();
                }
            });
        }
        if (this.speedMonitorButton != null) {
            this.speedMonitorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeterFragment_.this.onSetMonitorPressed();
                }
            });
        }

        // These four superclass calls run last, after every view field is assigned and every click
        // listener is attached.
        setupScrollListener();
        setupClickListeners();
        registerListeners();
        setPromoTexts();
        refreshDeals();
    }

    @Override
    public void clearRestartPending() {
        // Posting defers the call even when it comes from the main thread: it runs after the
        // current message is done, not in place.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MeterFragment_.super.clearRestartPending();
            }
        });
    }

    @Override
    public void keepScreenOn() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MeterFragment_.super.keepScreenOn();
            }
        });
    }

    @Override
    public void onPhaseChanged(final int phaseOrdinal) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MeterFragment_.super.onPhaseChanged(phaseOrdinal);
            }
        });
    }

    @Override
    public void allowScreenOff() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MeterFragment_.super.allowScreenOff();
            }
        });
    }

    @Override
    public void onMeasurementComplete(final Measurement measurement, final BackendSpeedComparison comparison) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MeterFragment_.super.onMeasurementComplete(measurement, comparison);
            }
        });
    }

    @Override
    public void onBackendResult(final int phaseId, final BackendSpeedComparison comparison) {
        // Arrives from the background task that fetched the comparison.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MeterFragment_.super.onBackendResult(phaseId, comparison);
            }
        });
    }

    @Override
    public void saveUserContactDefaults() {
        // The super call is handed to TaskScheduler.enqueue instead of running in place.
        TaskScheduler.enqueue(new KeyedTask("", 0, "") {
            @Override
            public void doWork() {
                try {
                    MeterFragment_.super.saveUserContactDefaults();
                } catch (final Throwable throwable) {
                    // Any Throwable, Errors included, goes to the default uncaught-exception
                    // handler of the current thread instead of escaping doWork().
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

}
