/*
 * Binds playbook records to rows of one layout, showing a thumbnail, name and short description. A
 * ViewHolder is built once per inflated row, cached as its tag and reused on later binds. The
 * thumbnail url comes from image.thumb and is loaded through UrlImageViewHelper. Each row gets the
 * constructor's click listener, with its position kept in the holder.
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

public class PlaybooksListAdapter extends ArrayAdapter<AnodeObject> {
	private View.OnClickListener onClickListener;

	public PlaybooksListAdapter(Context context, List<AnodeObject> List, View.OnClickListener onClickListener) {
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
		// A single view type, 0, so any recycled row can take any item.
		return 1;
	}
	
	@Override
    public int getItemViewType(int position) {
        return 0;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlaybooksListAdapter.ViewHolder holder;
        
		AnodeObject object = this.getItem(position);
        
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.large_list_item_detail, null);
            
            // Create and initialize the view holder
            holder = new PlaybooksListAdapter.ViewHolder();
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.title_text);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.detail_text);
            holder.captionView = (TextView) convertView.findViewById(R.id.caption_text);
            convertView.setTag(holder);
        } else {
            holder  = (PlaybooksListAdapter.ViewHolder) convertView.getTag();
        }
        
        String name = object.getString("name");
        holder.titleView.setText(name);
        
        String description = object.getString("short_description");
        holder.descriptionView.setText(description);

        // Non-null only when both image and its thumb exist. A missing key prints the exception
        // and passes null on.
        String imageUrl = null;
        try {
        	JSONObject image = (JSONObject) object.getObject("image");
        	imageUrl = image.getString("thumb");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	// Called whatever the url is, so the thumbnail view is updated on every bind, recycled
    	// rows included.
    	UrlImageViewHelper.setUrlDrawable(holder.thumbnailView, imageUrl);
    	
        // Refreshed on each bind because recycled holders keep their old position.
        holder.position = position;
        convertView.setOnClickListener(onClickListener);
        return convertView;
	}
}
