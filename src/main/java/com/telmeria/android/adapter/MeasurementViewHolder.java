package com.telmeria.android.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Helper class for keeping measurement view items
 * in one place
 */
class MeasurementViewHolder {

    /**
     * Views are looked up once per inflated row and kept in the row's tag, so findViewById is not
     * repeated when the row is reused.
     */
    RelativeLayout bodyLayout;
    TextView dateText;
    ImageView measureTypeImg;

    ImageView dlImg;
    TextView dlSpeedText;

    ImageView upImg;
    TextView upSpeedText;

    ImageView locationImg;
    TextView locationText;
}
