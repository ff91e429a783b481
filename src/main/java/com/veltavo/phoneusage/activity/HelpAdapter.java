/*
 * Supplies the rows of a list of help entries, each showing a title and, when expanded, its body
 * text and an optional image. A tap handler calls toggleItem, which flips the item's expanded
 * flag, drops any stored view for that position and asks the list to redraw. On the redraw,
 * getView returns a stored view if one exists and otherwise builds the row with buildView.
 * buildView inflates help_item only when no recycled view is passed in, and keeps the child views
 * in a ViewHolder tag for later reuse.
 */
package com.veltavo.phoneusage.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavo.phoneusage.R;

import java.util.HashMap;

public class HelpAdapter extends BaseAdapter {
    private int mode;
    private Context context;
	private HelpItem[] items;

    private LayoutInflater inflater;

    /**
     * Maps a list position to a finished row view; clearCachedView stores null for a position,
     * which getView treats the same as no entry.
     */
    private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
    /**
     * Always returns true. Clearing the cached view before notifyDataSetChanged makes the next
     * getView rebuild the row with the new expanded state.
     */
    public boolean toggleItem(int position) {
    	if (!items[position].expanded) {
    		items[position].expanded = true;
    	} else {
    		items[position].expanded = false;
    	}
    	clearCachedView(position);
        this.notifyDataSetChanged();
    	
    	return true;
    }

    public HelpAdapter(Context context, HelpItem[] items, int mode) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // HelpItem does not override hashCode, so the id comes from the item object itself and is
        // not derived from its position or text.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cachedView = viewCache.get(position);
        View result = null;
        if (cachedView == null) {
        	result = buildView(position, convertView, parent);
        } else {
        	result = cachedView;
        }
        return result;
    }
    
    public void clearCachedView (int position) {
    	viewCache.put(position, null);
    }
    
    public View buildView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row already carries its ViewHolder as its tag, so the three findViewById
        // lookups run only when a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.help_item, null);
        	holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.bodyView = (TextView) convertView.findViewById(R.id.body);
            holder.imageView = (ImageView) convertView.findViewById(R.id.helpImage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HelpItem item = items[position];
        holder.titleView.setText(item.title);
        holder.titleView.setTextColor(Color.BLACK);

        holder.bodyView.setText(item.body);
        holder.bodyView.setTextColor(Color.BLACK);
        
        // A collapsed item shows only its title; the body and image take no space because GONE is
        // used rather than INVISIBLE.
        holder.bodyView.setVisibility(item.expanded ? View.VISIBLE : View.GONE);
        // An imageRes of 0 means no image, so the image view stays hidden even when the item is
        // expanded.
        if (item.imageRes != 0) {
        holder.imageView.setImageResource(item.imageRes);
        holder.imageView.setVisibility(item.expanded ? View.VISIBLE : View.GONE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        return convertView;
    }

}
