/*
 * Shows promotions as list rows in a plain or an extended layout, chosen by the record's extended
 * flag. getPromotionViewType feeds both getItemViewType and getView, so the list only recycles
 * rows between items that share a layout. Each bind sets the thumbnail from image.thumb through
 * UrlImageViewHelper and the title from name, and extended rows also get an empty caption. Rows
 * share the constructor's click listener and keep their position in the ViewHolder cached as the
 * view tag.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
import android.util.Log;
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

import org.json.JSONObject;

public class PromotionListAdapter extends ArrayAdapter<AnodeObject> {
	private View.OnClickListener onClickListener;

	public PromotionListAdapter(Context context, List<AnodeObject> List, View.OnClickListener onClickListener) {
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
	 * BLOG is id 0 and EXTENDED is id 1. PROMOTION_VIEW_TYPE_COUNT, ordinal 2, is the number of
	 * view types, not a type.
	 */
	public enum PromotionViewType {
        BLOG,
        EXTENDED,
        PROMOTION_VIEW_TYPE_COUNT
    }

	@Override
	public int getViewTypeCount() {
		return PromotionViewType.PROMOTION_VIEW_TYPE_COUNT.ordinal();
	}
	
	protected PromotionViewType getPromotionViewType(AnodeObject object) {
        // True selects EXTENDED, false selects BLOG.
        boolean extended = object.getBoolean("extended");
        if (extended) {
        	return PromotionViewType.EXTENDED;
        } else {
            return PromotionViewType.BLOG;
        }
    }
	
	@Override
    public int getItemViewType(int position) {
        return getPromotionViewType(this.getItem(position)).ordinal();
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Binding stops at the first exception; the error is logged and the view is still returned.
		try {
	        
			PromotionListAdapter.ViewHolder holder;

			AnodeObject object = this.getItem(position);
			PromotionViewType promotionViewType = getPromotionViewType(object);


			// A recycled convertView already has the layout for this item's type, because the list
			// groups recycled rows by getItemViewType.
			if(convertView == null) {
				// Infates the view create it's multiple elements
				int layout_id;
				switch(promotionViewType) {
					case EXTENDED:
						layout_id = R.layout.large_list_item_extended;
						break;
					default:
						layout_id = R.layout.large_list_item;
						break;
				}
				convertView = LayoutInflater.from(getContext()).inflate(layout_id, null);

				// Create and initialize the view holder
				holder = new PromotionListAdapter.ViewHolder();
				holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail_icon);
				holder.titleView = (TextView) convertView.findViewById(R.id.title_text);
				holder.descriptionView = (TextView) convertView.findViewById(R.id.detail_text);
				holder.captionView = (TextView) convertView.findViewById(R.id.caption_text);
				convertView.setTag(holder);
			} else {
				// The view holder is already available, no need to initialize the view
				holder  = (PromotionListAdapter.ViewHolder) convertView.getTag();
			}

			// A promotion without "image" or "thumb" gets an empty url, which clears the thumbnail.
			JSONObject image = (JSONObject) object.getObject("image");
			String imageUrl = (image != null) ? image.optString("thumb") : null;
			UrlImageViewHelper.setUrlDrawable(holder.thumbnailView, imageUrl);

			String name = object.getString("name");
			holder.titleView.setText(name);


			if (promotionViewType == PromotionViewType.EXTENDED) {
				// Cleared on every bind, so an extended row never shows text left over from the
				// layout or from an earlier item.
				holder.captionView.setText("");
			}


			// Reached only when no earlier step threw, so a failed bind leaves the holder's old
			// position and listener.
			holder.position = position;
			convertView.setOnClickListener(onClickListener);
		} catch (Throwable t) {
			Log.e(this.getClass().toString(), "getView()", t);
		}
        return convertView;
	}
}
