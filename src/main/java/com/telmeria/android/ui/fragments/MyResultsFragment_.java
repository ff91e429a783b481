/*
 * Subclass of MyResultsFragment that injects its dependencies and binds its views, then moves two
 * of its methods onto fixed threads. During onCreate it puts in its own view-changed notifier so
 * that the listener registration in initFromBundle goes to this fragment. In the same step it
 * fetches the measurements controller. onCreateView keeps the inflated root, and onViewCreated
 * fires the notifier, which calls back onViewChanged to look up views through
 * internalFindViewById. setListContent is reposted to the main looper, and initializeList is
 * queued on TaskScheduler.
 */
package com.telmeria.android.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.db.MeasurementsController_;
import com.telmeria.android.resources.Id;

import java.util.List;

import org.a.scheduler.KeyedTask;
import org.a.scheduler.TaskScheduler;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyResultsFragment_
    extends MyResultsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while onCreate runs and fires them once from
     * onViewCreated, after the view exists.
     */
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread the
     * caller is on.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Set in onCreateView and cleared in onDestroyView; while it is null every view lookup returns
     * null.
     */
    private View rootView;

    public MyResultsFragment_()
    {
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
        // Runs before super.onCreate, so measurementsController is already set when the
        // superclass's onCreate runs.
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id)
    {
        // Before onCreateView or after onDestroyView this returns null, so the casts in
        // onViewChanged yield null fields rather than throwing.
        return (((this.rootView) == null)?null:this.rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Clears the internal reference to the content view.
     */
    @Override
    public void onDestroyView()
    {
        this.rootView = null;
        super.onDestroyView();
    }

    /**
     * Registers this fragment for view injection and injects the
     * measurements controller.
     */
    private void initFromBundle(android.os.Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.measurementsController = MeasurementsController_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the superclass has finished onViewCreated; this triggers onViewChanged,
        // which binds views from the root stored by onCreateView.
        this.viewChangedNotifier.notifyViewChanged(this);
    }

    /**
     * Binds the views and the monitor button's click listener.
     */
    @Override
    public void onViewChanged(HasViews finder)
    {
        monitorButton = ((Button) finder.internalFindViewById(Id.startMonitorButton));
        emptyView = ((TextView) finder.internalFindViewById(Id.resultHeading));
        listView = ((ListView) finder.internalFindViewById(android.R.id.list));
        // If the layout has no such button, no click listener is installed and the other bindings
        // still apply.
        if (monitorButton!= null) {
            monitorButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MyResultsFragment_.this.refreshMonitorState();
                }

            }
            );
        }
    }

    @Override
    public void setListContent(List<Measurement> measurements) {
        // Returns at once; the superclass update runs later on the main thread, so callers on a
        // worker thread can pass results straight in.
        this.uiHandler.post(new Runnable() {


            public void run() {
                MyResultsFragment_.super.setListContent(measurements);
            }

        }
        );
    }

    @Override
    public void initializeList() {
        // The superclass initializeList runs as a queued scheduler task, not on the caller's
        // thread, and this method returns before that work starts.
        TaskScheduler.enqueue(new KeyedTask("", 0, "") {


            @Override
            public void doWork() {
                try {
                    MyResultsFragment_.super.initializeList();
                } catch (Throwable exception) {
                    // Every throwable from the background work goes to the default
                    // uncaught-exception handler, reported against the scheduler's thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

}
