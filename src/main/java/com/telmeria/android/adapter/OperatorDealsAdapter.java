/*
 * Fills list rows for OperatorDeals items from a caller-chosen layout. Each brand becomes the
 * title, and the default-target promo's title becomes an optional subtitle. Rows are recycled with
 * an OperatorDealsViewHolder kept in the view's tag.
 */
package com.telmeria.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.telmeria.android.resources.Id;
import com.telmeria.android.model.OperatorDeals;
import com.telmeria.android.model.OperatorDealsPromo;

import java.util.List;

public class OperatorDealsAdapter extends ArrayAdapter<OperatorDeals> {

    int layoutId;
    Context context;
    List<OperatorDeals> deals = null;
    String label;
    Filter filter = null;

    public OperatorDealsAdapter(Context context, int layoutId, List<OperatorDeals> deals, String label) {
        super(context, layoutId, deals);
        this.layoutId = layoutId;
        this.context = context;
        this.deals = deals;
        this.label = label;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        OperatorDealsViewHolder holder = null;

        if (rowView == null) {
            // The context must be an Activity for this cast, and the layout must contain the
            // mainTitle and subTitle ids, or the holder fields stay null.
            rowView = ((Activity)this.context).getLayoutInflater().inflate(layoutId, parent, false);
            holder = new OperatorDealsViewHolder();
            holder.titleView = (TextView)rowView.findViewById(Id.mainTitle);
            holder.subtitleView = (TextView)rowView.findViewById(Id.subTitle);
            rowView.setTag(holder);
        } else {
            holder = (OperatorDealsViewHolder)rowView.getTag();
        }

        // Reads the same list that was handed to the ArrayAdapter superclass.
        OperatorDeals item = deals.get(position);
        holder.titleView.setText(item.getBrand());
        // getPromo must return a promo for the default target. A null title hides the subtitle
        // with GONE so it takes no space, and the visibility is set on both paths because rows are
        // reused.
        String target = item.getPromo(OperatorDealsPromo.TARGET_DEFAULT).getTitle();
        if (target != null) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(target);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }

        return rowView;
    }

}
