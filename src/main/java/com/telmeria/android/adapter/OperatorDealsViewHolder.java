/*
 * Caches a row's title and subtitle views between getView calls.
 */
package com.telmeria.android.adapter;

import android.widget.TextView;

class OperatorDealsViewHolder {
    TextView titleView;
    TextView subtitleView;
}
