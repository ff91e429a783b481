/*
 * Holds a help row's title, body and image views between reuses.
 */
package com.veltavo.phoneusage.activity;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView titleView;
    TextView bodyView;
    ImageView imageView;
}
