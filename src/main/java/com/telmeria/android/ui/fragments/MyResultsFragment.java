/*
 * Shows the user's stored measurements in a list and keeps that list, and a monitor button, in
 * step with outside changes. The list is rebuilt from MeasurementsController on every resume and
 * on each local MEASUREMENT_RESULT_ACTION broadcast, which is received only between onStart and
 * onStop. A long press opens a context menu that deletes one measurement or all of them, first in
 * the database and then in the adapter. The fragment listens to the default SharedPreferences so
 * that changes to the bgMeasureEnabled flag update the monitor button. Dialogs either set up the
 * monitor or turn that flag off.
 */
package com.telmeria.android.ui.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmeria.android.Logger;
import com.telmeria.android.adapter.MeasurementAdapter;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.db.MeasurementsController;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;
import com.telmeria.android.resources.Menu2;
import com.telmeria.android.resources.Strings;

import java.util.List;

public class MyResultsFragment extends ListFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    ListView listView;
    MeasurementsController measurementsController;
    TextView emptyView;
    MeasurementAdapter adapter;

    Button monitorButton;

    private LocalBroadcastManager broadcastManager;

    /**
     * Fragments need a public no-argument constructor because the framework re-creates them
     * through it on restore.
     */
    public MyResultsFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registered in onCreate and removed in onDestroy, so preference changes reach the
        // fragment for its whole lifetime, not only while it is visible.
        mPrefs.registerOnSharedPreferenceChangeListener(this);

        // LocalBroadcastManager delivers only intents sent within this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        Logger.debug("MyResultsFragment onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("MyResultsFragment onCreateView()");
        return inflater.inflate(Layout.fragment_myresults, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("MyResultsFragment onStart()");
        updateMonitorButton();
        IntentFilter iF = new IntentFilter("com.telmeria.android.MEASUREMENT_RESULT_ACTION");
        // Registered here and removed in onStop, so results broadcast while the fragment is
        // stopped are missed; the onResume reload covers them.
        broadcastManager.registerReceiver(measurementReceiver, iF);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("MyResultsFragment onStop()");
        broadcastManager.unregisterReceiver(measurementReceiver);
    }

    /**
     * Loads the user's measurements into the list and registers the
     * context menu for the list items.
     */
    protected void initializeList() {
        // Each call queries the database again and replaces the whole adapter rather than updating
        // it in place.
        setListContent(measurementsController.getAllFromUser());
        listView.setCacheColorHint(Color.TRANSPARENT);
        registerForContextMenu(listView);
        Logger.debug("MyResultsFragment initializeList()");
    }

    protected void setListContent(List<Measurement> list) {
        // This field is the adapter that the delete paths in onContextItemSelected edit, so it
        // must always be the one currently set on the list.
        adapter  = new MeasurementAdapter(getActivity(), list);
        Logger.debug("MyResultsFragment setListContent()");
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked Measurement is passed to ResultDialogFragment, shown under the tag
        // "resultDialog".
        Measurement item = (Measurement) l.getItemAtPosition(position);
        Logger.debug("MyResultsFragment onListItemClick()" + position);
        ResultDialogFragment fragment = ResultDialogFragment.newInstance(item);
        fragment.show(getFragmentManager(), "resultDialog");
    }
    /**
     * Creates the context menu for the single list items.
     */
    @Override
    public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        final MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(Menu2.measurement_context_menu, menu);
        menu.setHeaderTitle(getResources().getString((Strings.contextual_menu_title)));
    }

    @Override
    public boolean onContextItemSelected (MenuItem item ) {
        // position is the index of the long-pressed row, used below to fetch its Measurement.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Logger.debug("Position %d", info.position);
        boolean result = false;
        if (item.getItemId()==Id.deleteSingle) {
            Logger.info("Delete single measurement");
            Measurement measurement = (Measurement) listView.getItemAtPosition(info.position);
            // The database delete happens even when adapter is null; the visible list is only
            // edited when an adapter exists.
            measurementsController.delete(measurement.getId());
            if(adapter != null ) {
                adapter.remove(measurement);
                adapter.notifyDataSetChanged();
            }
            result = true;
        }
        else if (item.getItemId()==Id.deleteAll) {
            Logger.info("Delete all measurements");
            // The adapter is cleared in place instead of being re-queried, so the list empties
            // without another database read.
            measurementsController.deleteAll();
            if(adapter != null ) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            result = true;
        }
        // False for any other menu id, which leaves the item unconsumed.
        return result;
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("MyResultsFragment onResume()");
        // adapter is null on the first resume. initializeList then replaces it with one loaded
        // from the database.
        setListAdapter(adapter);
        initializeList();
    }

    private BroadcastReceiver measurementReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive with no activity attached. initializeList needs
            // getActivity() to build the adapter.
            if(getActivity() != null) {
                initializeList();
            }
        }

    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the monitor flag affects this fragment; other keys are ignored.
        if (key.equals("bgMeasureEnabled")) {
            updateMonitorButton();
        }
    }

    /**
     * Picks the dialog from the current flag: when the monitor is on, the user is asked to turn it
     * off, and otherwise the set-up dialog is shown. No activity means no preferences to read, so
     * nothing happens.
     */
    void refreshMonitorState() {
        if (getActivity() == null) return;

        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing key counts as disabled because the default is false.
        boolean isEnabled = mPrefs != null && mPrefs.getBoolean("bgMeasureEnabled", false);
        if(isEnabled) {
            showMonitorCloseDialog();
        } else {
            showSetMonitorDialog();
        }

    }

    void updateMonitorButton() {
        if (getActivity() == null) return;

        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean enabled = mPrefs != null && mPrefs.getBoolean("bgMeasureEnabled", false);

        // The selected state mirrors the flag, so enabled shows speedMonitorActive and selected,
        // and disabled shows startSpeedMonitor_msg and unselected.
        if (enabled){
            monitorButton.setText(Strings.speedMonitorActive);
            monitorButton.setSelected(true);
        }
        else {
            monitorButton.setText(Strings.startSpeedMonitor_msg);
            monitorButton.setSelected(false);
        }
    }

    private void showSetMonitorDialog() {
        try{
            // A RuntimeException from creating or showing the dialog is swallowed by the catch
            // below.
            SetSpeedMonitorDialogFragment fragment = SetSpeedMonitorDialogFragment.newInstance();
            if (fragment != null) {
                fragment.show(getFragmentManager(), "");
            }
        }catch(RuntimeException ex){
            // Ignored: the dialog is simply not shown.
        }

    }

    /**
     * Both buttons share one listener that switches on which; other values fall through and do
     * nothing.
     */
    private void showMonitorCloseDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor e = mPrefs.edit();
                        e.putBoolean("bgMeasureEnabled", false);
                        // commit writes at once, which fires onSharedPreferenceChanged for
                        // bgMeasureEnabled and so calls updateMonitorButton, resetting the button
                        // to its inactive text.
                        e.commit();
                        Toast disabledToast = Toast.makeText(getActivity(),getActivity().getResources().getString(Strings.speedMonitorDisabled), Toast.LENGTH_LONG);
                        disabledToast.show();
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // android.R.string.yes maps to BUTTON_POSITIVE (turn the monitor off), and no maps to
        // BUTTON_NEGATIVE (only dismiss).
        builder.setTitle(Strings.monitorCloseDialogTitle).setMessage(Strings.monitorCloseDialogMessage).setPositiveButton(android.R.string.yes, dialogClickListener)
                .setNegativeButton(android.R.string.no, dialogClickListener).create().show();

    }


}
