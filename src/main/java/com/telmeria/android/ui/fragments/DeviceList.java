package com.telmeria.android.ui.fragments;

import android.app.Activity;

/**
 * The device-comparison screen of the stand-alone TelmeRia build; MeterFragment opens it only in
 * that build's packages, so here it is an empty screen.
 */
public class DeviceList extends Activity {
}
