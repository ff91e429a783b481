/*
 * Lets the user turn on background speed monitoring through a dialog with period and interval
 * spinners and a Wi-Fi checkbox. The OK button writes the choices to the default shared
 * preferences and confirms them in a toast. Each spinner's selected position indexes a parallel
 * string array of values from resources, so the spinner entries and those arrays must keep the
 * same length and order. Cancel stores nothing.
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
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telmeria.android.SdkVersion;
import com.telmeria.android.resources.Arrays2;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;
import com.telmeria.android.resources.Strings;

public class SetSpeedMonitorDialogFragment extends DialogFragment
{

    /**
     * The views are kept as fields because the button listeners read them after onCreateDialog
     * returns.
     */
    Spinner periodSpinner;
    Spinner intervalSpinner;
    CheckBox wifiCheckBox;
    TextView wifiWarning;

    public static SetSpeedMonitorDialogFragment newInstance()
    {
        return new SetSpeedMonitorDialogFragment();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendView("SpeedMonitorDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(Layout.setsepeedmonitor, null);
        if (!SdkVersion.hasHoneycombMr1)
        {
            builder.setInverseBackgroundForced(true);
        }

        periodSpinner = (Spinner) view.findViewById(Id.monitorPeriod);
        intervalSpinner = (Spinner) view.findViewById(Id.monitorInterval);

        wifiWarning = (TextView) view.findViewById(Id.wifiWarning);
        // Starts hidden because the checkbox is checked below.
        wifiWarning.setVisibility(View.GONE);

        wifiCheckBox = (CheckBox) view.findViewById(Id.monitorWifiCcheckbox);
        // The warning is visible only while the checkbox is unchecked.
        wifiCheckBox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                boolean checked = ((CheckBox) v).isChecked();
                if (checked)
                {
                    wifiWarning.setVisibility(View.GONE);
                }
                else
                {
                    wifiWarning.setVisibility(View.VISIBLE);
                }
            }
        });

        // setChecked does not fire an OnClickListener, so the warning stays hidden as set above.
        wifiCheckBox.setChecked(true);

        builder.setTitle(Strings.speedMonitorDialogTitle).setPositiveButton(Strings.g_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

                String[] periodValues = getResources().getStringArray(Arrays2.bgPeriodValues);
                // The period value is parsed as a whole number of days, and a non-numeric entry
                // would throw NumberFormatException here.
                int selPeriod = Integer.parseInt(periodValues[periodSpinner.getSelectedItemPosition()]);
                long mpEnd = 0;
                if (selPeriod == 0)
                {
                }
                else
                {
                    // The period end is now plus the period in milliseconds. The 24L keeps the
                    // product in long arithmetic, since an int would overflow past about 24 days.
                    // For example, 7 days adds 7 × 86,400,000 = 604,800,000 ms. A period of 0
                    // stores 0 as the end.
                    mpEnd = System.currentTimeMillis() + (selPeriod * 24L * 60 * 60 * 1000);
                }

                SharedPreferences defSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = defSettings.edit();
                // Monitoring is switched on whatever was picked. The interval and period length
                // are stored as the array strings, not parsed.
                editor.putBoolean("bgMeasureEnabled", true);
                String[] intervalValues = getResources().getStringArray(Arrays2.bgIntervalValues);
                editor.putString("bgMeasureInterval", intervalValues[intervalSpinner.getSelectedItemPosition()]);
                editor.putLong("bgMeasurePeriodEnd", mpEnd);
                editor.putString("bgMeasurePeriodLength", periodValues[periodSpinner.getSelectedItemPosition()]);
                editor.putBoolean("bgMeasureWifiClose", wifiCheckBox.isChecked());
                editor.commit();

                com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("USER_ACTION", "set_speed_monitor", "Set Speed Monitor", (long) 0);

                // The toast shows the two selected spinner items joined with " : ".
                Toast toast = Toast.makeText(getActivity(), periodSpinner.getSelectedItem() + " : " + intervalSpinner.getSelectedItem(),
                        Toast.LENGTH_LONG);
                toast.show();
            }
        }).setNegativeButton(Strings.g_cancel, new DialogInterface.OnClickListener()
        {
            // Nothing to do here, because the AlertDialog closes itself after a button press and
            // no preference is written.
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });

        builder.setView(view);
        return builder.create();
    }

}
