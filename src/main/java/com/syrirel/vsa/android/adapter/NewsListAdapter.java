/*
 * Turns news records, held as AnodeObject, into list rows whose layout depends on the record's
 * update_type. getNewsItemViewType maps that string to one of four types, and both getItemViewType
 * and getView use it, so a recycled row handed back by the list has the layout of its type. On
 * first use getView inflates the row and caches its child views in a ViewHolder. It then fills the
 * thumbnail, title and description, plus a caption for launch and extended items. All rows share
 * the constructor's click listener, and the holder stores the row's position next to it.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListAdapter extends ArrayAdapter<AnodeObject> {
	private View.OnClickListener onClickListener;

	public NewsListAdapter(Context context, List<AnodeObject> List, View.OnClickListener onClickListener) {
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
	
	/**
	 * Each entry's ordinal is its view type id. The last entry is a count marker, not a real type,
	 * so any new type must go before it.
	 */
	public enum NewsItemViewType {
        BLOG,
        ALERT,
        LAUNCH,
        EXTENDED,
        NEWS_ITEM_VIEW_TYPE_COUNT
    }
	
	@Override
	public int getViewTypeCount() {
		// The marker's ordinal is 4, one past the highest real id (EXTENDED = 3), which is the
		// range getItemViewType may return.
		return NewsItemViewType.NEWS_ITEM_VIEW_TYPE_COUNT.ordinal();
	}
	
	protected NewsItemViewType getNewsItemViewType(AnodeObject object) {
        // Matching is exact and case sensitive, so "Alert" or any unknown value falls through to
        // BLOG.
        String updateType = object.getString("update_type");
        if (updateType.equals("alert")) {
        	return NewsItemViewType.ALERT;
        } else if (updateType.equals("launch")) {
        	return NewsItemViewType.LAUNCH;
        } else if (updateType.equals("extended")) {
        	return NewsItemViewType.EXTENDED;
        } else {
            return NewsItemViewType.BLOG;
        }
    }
	
	@Override
    public int getItemViewType(int position) {
        return getNewsItemViewType(this.getItem(position)).ordinal();
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsListAdapter.ViewHolder holder;
        
		AnodeObject object = this.getItem(position);
        NewsItemViewType newsItemViewType = getNewsItemViewType(object);
        // A non-null convertView comes from the recycler for the same view type, so its layout
        // already matches newsItemViewType.
        if(convertView == null) {
            // Infates the view create it's multiple elements
        	int layout_id;
        	switch(newsItemViewType) {
        		case EXTENDED:
        			layout_id = R.layout.large_list_item_extended_detail;
        			break;
        		case LAUNCH:
        			layout_id = R.layout.large_list_item_new_product_detail;
        			break;
        		case ALERT:
        			layout_id = R.layout.large_list_item_alert;
        			break;
        		default:
        			layout_id = R.layout.large_list_item_detail;
        			break;
        	}
            convertView = LayoutInflater.from(getContext()).inflate(layout_id, null);
            
            // Create and initialize the view holder
            holder = new NewsListAdapter.ViewHolder();
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.title_text);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.detail_text);
            holder.captionView = (TextView) convertView.findViewById(R.id.caption_text);
            convertView.setTag(holder);
        } else {
            // The view holder is already available, no need to initialize the view
            holder  = (NewsListAdapter.ViewHolder) convertView.getTag();
        }

        // Alert rows never have their thumbnail set.
        if (newsItemViewType != NewsItemViewType.ALERT) {
        	// Stays null when the record has no image thumb. The exception is only printed, and
        	// the null is still passed to UrlImageViewHelper.
        	String imageUrl = null;
            try {
            	JSONObject image = (JSONObject) object.getObject("image");
            	imageUrl = image.getString("thumb");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        	UrlImageViewHelper.setUrlDrawable(holder.thumbnailView, imageUrl);
        }
        
        String name = object.getString("name");
        holder.titleView.setText(name);
        
        String description = object.getString("short_description");
        holder.descriptionView.setText(description);

        String caption = object.getString("caption");
        // Only launch and extended rows take the caption. Other types leave captionView as the
        // layout or an earlier bind left it.
        if (newsItemViewType == NewsItemViewType.LAUNCH || newsItemViewType == NewsItemViewType.EXTENDED) {
        	holder.captionView.setText(caption);
        }
        
        // Written on every bind, since a recycled holder still carries the position of the row it
        // showed before.
        holder.position = position;
        convertView.setOnClickListener(onClickListener);
        return convertView;
	}
}
