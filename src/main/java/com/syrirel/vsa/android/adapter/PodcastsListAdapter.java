/*
 * Lists podcast episodes in the shared detail row layout. The title is the headline, published_at
 * is the second line, and a fixed episode icon is the thumbnail. Rows are recycled through a
 * ViewHolder stored as the view tag, and there is only one view type. Every row carries the
 * constructor's listener, with the row's position saved in the holder.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;

import java.util.List;

public class PodcastsListAdapter extends ArrayAdapter<AnodeObject> {
	private View.OnClickListener onClickListener;

	public PodcastsListAdapter(Context context, List<AnodeObject> List, View.OnClickListener onClickListener) {
		super(context, 0, List);
        this.onClickListener = onClickListener;
    }

	public class ViewHolder {
		public ImageView thumbnailView;
		public TextView titleView;
        public TextView captionView;
		public TextView descriptionView;
		public int position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
    public int getItemViewType(int position) {
        // Matches the single type above, so any recycled row fits any episode.
        return 0;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PodcastsListAdapter.ViewHolder holder;
        
		AnodeObject object = this.getItem(position);
        
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.large_list_item_detail, null);
            
            // Create and initialize the view holder
            holder = new PodcastsListAdapter.ViewHolder();
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.title_text);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.detail_text);
            holder.captionView = (TextView) convertView.findViewById(R.id.caption_text);
            convertView.setTag(holder);
        } else {
            holder  = (PodcastsListAdapter.ViewHolder) convertView.getTag();
        }
        
        String name = object.getString("title");
        holder.titleView.setText(name);
        
        // Shown as the string getString returns, with no date formatting, unlike the date fields
        // in the product and resource adapters.
        String description = object.getString("published_at");
        holder.descriptionView.setText(description);

        Resources res = this.getContext().getResources();
        // Resolved again on each bind; every row shows the same episode icon whatever the item.
        Drawable thumbnailIcon = res.getDrawable(R.drawable.ic_episode);
        holder.thumbnailView.setImageDrawable(thumbnailIcon);
        
        // Updated on every bind so a recycled holder does not keep the position of the item it
        // last showed.
        holder.position = position;
        convertView.setOnClickListener(onClickListener);
        return convertView;
	}
}
