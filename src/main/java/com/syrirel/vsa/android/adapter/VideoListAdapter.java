/*
 * Lists video AnodeObjects as rows with a thumbnail and the video's "name". getView reuses or
 * inflates a video_list_item cell with its ViewHolder tag, points the thumbnail at the "thumb" URL
 * from the object's "image" JSON, sets the title, and attaches the shared click listener, all
 * inside one try block.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

import org.json.JSONObject;

public class VideoListAdapter extends ArrayAdapter<AnodeObject> {
	
    private OnClickListener onClickListener;
	
	public VideoListAdapter(Context context, List<AnodeObject> objects, OnClickListener clickListener) {
		super(context, 0, objects);
		
		this.onClickListener = clickListener;
	}
    
    public class ViewHolder {
    	public TextView titleView;
    	public ImageView thumbnailView;
    	public int position;
    }

	@Override
	public View getView(int pos, View cell, ViewGroup parent) {
		// Any error while binding, of any Throwable type, is logged with the class name as tag and
		// the cell is still returned, possibly only partly filled.
		try {
			AnodeObject anode = getItem(pos);
			ViewHolder holder = null;
			
	        if (cell == null) {
	        	cell = LayoutInflater.from(getContext()).inflate(R.layout.video_list_item, null);
	        	holder = new ViewHolder();
	        	holder.thumbnailView = (ImageView)cell.findViewById(R.id.thumbnail_icon);
	        	holder.titleView = (TextView)cell.findViewById(R.id.title_text);
	        	cell.setTag(holder);
	        }
	        else {
	        	holder = (ViewHolder)cell.getTag();
	        }
	        
	        // A video without "image" or "thumb" gets an empty url, which clears the thumbnail.
	        JSONObject image = (JSONObject)anode.getObject("image");
	        // optString, unlike getString, does not throw when "thumb" is missing.
	        String thumbUrl = (image != null) ? image.optString("thumb") : null;
	        UrlImageViewHelper.setUrlDrawable(holder.thumbnailView, thumbUrl);
	        
	        String name = anode.getString("name");
	        holder.titleView.setText(name);
	        
			// Stored so the shared listener can find this row's position on the clicked cell's
			// tag.
			holder.position = pos;
			cell.setOnClickListener(onClickListener);
		} catch (Throwable e) {
			Log.e(getClass().toString(), "getView()", e);
		}
        
        return cell;
	}

}
