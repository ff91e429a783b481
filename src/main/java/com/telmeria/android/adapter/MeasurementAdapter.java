/*
 * Builds the rows of a list of Measurement items, giving each row one of two color and icon
 * schemes. The constructor reads five color strings and eight drawables once and tints them, so
 * getView only assigns the ready objects. Each row is inflated once, and its child views are
 * cached in a MeasurementViewHolder stored as the view's tag, then refilled on every reuse. Each
 * row shows a short date and time, download and upload speeds with two decimals plus a unit, and
 * the place name or an italic placeholder.
 */
package com.telmeria.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmeria.android.resources.Color2;
import com.telmeria.android.resources.Drawable2;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Layout;
import com.telmeria.android.resources.Strings;
import com.telmeria.android.model.Measurement;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Custom adapter for measurement listview
 */

public class MeasurementAdapter extends ArrayAdapter<Measurement> {

    /**
     * Holds the Activity passed in; getView casts it back to Activity to get a layout inflater.
     */
    Context context = null;
    SimpleDateFormat dateFormat = new SimpleDateFormat("EE", Locale.getDefault());
    Calendar calendar = Calendar.getInstance();

    /**
     * Color text read with getString and later parsed by Color.parseColor, which accepts forms
     * such as #RRGGBB and throws IllegalArgumentException on anything else.
     */
    String backgroundBg;
    String userTitleColor;
    String userContentColor;
    String bgTitleColor;
    String bgContentColor;

    /**
     * Tinted once in the constructor; every row shares these same instances.
     */
    Drawable userIcon;
    Drawable schedulerIcon;
    Drawable downloadIconUser;
    Drawable downloadIconBg;
    Drawable uploadIconUser;
    Drawable uploadIconBg;
    Drawable locationIconUser;
    Drawable locationIconBg;

    public MeasurementAdapter(Activity context, List<Measurement> objects) {
        super(context, 0, objects);
        this.context = context;
        backgroundBg = this.context.getResources().getString(Color2.measure_list_background_bg);
        userTitleColor = this.context.getResources().getString(Color2.measure_list_user_title);
        userContentColor = this.context.getResources().getString(Color2.measure_list_user_content);
        bgTitleColor = this.context.getResources().getString(Color2.measure_list_bg_title);
        bgContentColor = this.context.getResources().getString(Color2.measure_list_bg_content);
        userIcon = this.context.getResources().getDrawable(Drawable2.list_user_icon);
        // SRC_ATOP paints the color only over the icon's opaque pixels, so its shape and
        // transparency stay intact.
        userIcon.setColorFilter(Color.parseColor(userContentColor), PorterDuff.Mode.SRC_ATOP);
        schedulerIcon = this.context.getResources().getDrawable(Drawable2.list_sheduler_icon);
        schedulerIcon.setColorFilter(Color.parseColor(bgContentColor), PorterDuff.Mode.SRC_ATOP);

        // Parsed once here and reused for the six icon tints below.
        int userIconColor = Color.parseColor(userContentColor);
        int bgIconColor = Color.parseColor(bgContentColor);


        // Two drawables loaded from one resource can share constant state. mutate() gives each
        // copy its own, so tinting the background copy does not also recolor the user copy.
        this.downloadIconUser = this.context.getResources().getDrawable(Drawable2.list_download_icon_white).mutate();
        this.downloadIconBg = this.context.getResources().getDrawable(Drawable2.list_download_icon_white).mutate();
        this.downloadIconUser.setColorFilter(userIconColor, PorterDuff.Mode.SRC_ATOP);
        this.downloadIconBg.setColorFilter(bgIconColor, PorterDuff.Mode.SRC_ATOP);

        this.uploadIconUser = this.context.getResources().getDrawable(Drawable2.list_upload_icon_white).mutate();
        this.uploadIconBg = this.context.getResources().getDrawable(Drawable2.list_upload_icon_white).mutate();
        this.uploadIconUser.setColorFilter(userIconColor, PorterDuff.Mode.SRC_ATOP);
        this.uploadIconBg.setColorFilter(bgIconColor, PorterDuff.Mode.SRC_ATOP);

        this.locationIconUser = this.context.getResources().getDrawable(Drawable2.list_geoname_icon_white).mutate();
        this.locationIconBg = this.context.getResources().getDrawable(Drawable2.list_geoname_icon_white).mutate();
        this.locationIconUser.setColorFilter(userIconColor, PorterDuff.Mode.SRC_ATOP);
        this.locationIconBg.setColorFilter(bgIconColor, PorterDuff.Mode.SRC_ATOP);


    }

    @Override
    public View getView(int position, View rowView,  ViewGroup parent) {
        MeasurementViewHolder holder = null;

        // A null rowView means there is nothing to recycle. The row is inflated with attachToRoot
        // false because the list adds the row itself, and the child views are looked up just this
        // once.
        if (rowView == null) {
            rowView = ((Activity)this.context).getLayoutInflater().inflate(Layout.measurement_row_v2, parent, false);
            holder = new MeasurementViewHolder();

            holder.bodyLayout = (RelativeLayout)rowView.findViewById(Id.bodyLayout);

            holder.measureTypeImg = (ImageView)rowView.findViewById(Id.measureTypeimg);
            holder.dateText = (TextView)rowView.findViewById(Id.measurement_date);

            holder.locationImg = (ImageView)rowView.findViewById(Id.locationimg);
            holder.locationText = (TextView)rowView.findViewById(Id.measurement_location);

            holder.dlImg = (ImageView)rowView.findViewById(Id.img_dl);
            holder.dlSpeedText = (TextView)rowView.findViewById(Id.measurement_dlspeed);

            holder.upImg = (ImageView)rowView.findViewById(Id.img_up);
            holder.upSpeedText = (TextView)rowView.findViewById(Id.measurement_upspeed);

            // Storing the holder on the view lets later reuses skip every findViewById lookup.
            rowView.setTag(holder);
        } else {
            // The tag must be a MeasurementViewHolder; a recycled view without one fails this
            // cast.
            holder = (MeasurementViewHolder) rowView.getTag();
        }

        // Reads from the list given to the constructor.
        Measurement measure = getItem(position);

        int titleColor;
        int contentColor;

        //Start set layout
        if(measure.getMeasurementType() == 1) {
            // Type 1 takes the scheduler colors, background and icons; every other value,
            // including 0, takes the user branch. Both branches set the same five views, so a
            // recycled row never keeps the other scheme's look.
            titleColor = Color.parseColor(bgTitleColor);
            contentColor = Color.parseColor(bgContentColor);
            holder.bodyLayout.setBackgroundResource(Drawable2.measurement_background_bg);
            holder.measureTypeImg.setImageDrawable(schedulerIcon);

            holder.dlImg.setImageDrawable(downloadIconBg);
            holder.upImg.setImageDrawable(uploadIconBg);
            holder.locationImg.setImageDrawable(locationIconBg);
        } else {
            titleColor = Color.parseColor(userTitleColor);
            contentColor = Color.parseColor(userContentColor);
            holder.bodyLayout.setBackgroundResource(Drawable2.measurement_background_user);
            holder.measureTypeImg.setImageDrawable(userIcon);

            holder.dlImg.setImageDrawable(downloadIconUser);
            holder.upImg.setImageDrawable(uploadIconUser);
            holder.locationImg.setImageDrawable(locationIconUser);
        }


        //Set date
        Date logDateTime = new Date(measure.getTime());
        // SHORT date and time styles in the default locale; Date reads the time value as
        // milliseconds since the epoch.
        DateFormat dateformat =
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        holder.dateText.setText(dateformat.format(logDateTime));
        holder.dateText.setTextColor(titleColor);

        // Locale.US fixes the decimal separator to a point whatever the device locale, so a speed
        // of 3.14159 shows as "3.14".
        String dlspeed = String.format(Locale.US, "%.2f", measure.getDownloadSpeed());
        String upspeed = String.format(Locale.US, "%.2f", measure.getUploadSpeed());
        String speedUnit = getContext().getResources().getString(Strings.megabytespersecondText);

        // Html.fromHtml renders the number bold and the unit text smaller after a space.
        holder.dlSpeedText.setText(Html.fromHtml("<strong>" + dlspeed + "</strong><small> " + speedUnit + "</small>"));
        holder.dlSpeedText.setTextColor(contentColor);

        holder.upSpeedText.setText(Html.fromHtml("<strong>" + upspeed + "</strong><small> " + speedUnit + "</small>"));
        holder.upSpeedText.setTextColor(contentColor);

        String noLocation = getContext().getString(Strings.no_location_message_to_history);

        // An empty name shows the italic placeholder instead. getGeoName must not return null
        // here, since length() is called on it.
        if(measure.getGeoName().length() > 0) {
            holder.locationText.setText(measure.getGeoName());
        } else {
            holder.locationText.setText(Html.fromHtml("<i>" + noLocation + "</i>"));
        }
        holder.locationText.setTextColor(contentColor);

        return rowView;
    }


}
