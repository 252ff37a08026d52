/*
 * Lists training resources as rows with a title and a thumbnail fetched from a URL. getView reuses
 * a recycled cell or inflates large_list_item_detail with its ViewHolder tag, titles the row with
 * "display_name" when present and "name" otherwise, loads or clears the thumbnail through
 * UrlImageViewHelper, and sets the shared click listener.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingResListAdapter extends ArrayAdapter<AnodeObject> {
	
    private OnClickListener onClickListener;
	
	public TrainingResListAdapter(Context context, List<AnodeObject> objects, OnClickListener clickListener) {
		super(context, 0, objects);
		
		this.onClickListener = clickListener;
	}
    
    public class ViewHolder {
    	public TextView titleView;
    	public ImageView thumbnailView;
    	public int position;
    }
    
    @Override
	public int getViewTypeCount() {
		// One view type for every row, so a recycled cell always carries this adapter's holder.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View cell, ViewGroup parent) {
		AnodeObject anode = getItem(pos);
		ViewHolder holder = null;
		
        if (cell == null) {
        	cell = LayoutInflater.from(getContext()).inflate(R.layout.large_list_item_detail, null);
        	holder = new ViewHolder();
        	holder.thumbnailView = (ImageView)cell.findViewById(R.id.thumbnail_icon);
        	holder.titleView = (TextView)cell.findViewById(R.id.title_text);
        	cell.setTag(holder);
        }
        else {
        	holder = (ViewHolder)cell.getTag();
        }
        
        String name = anode.getString("name");
        // A non-null "display_name" replaces "name": name "Intro" with display_name "Intro to
        // Sales" shows "Intro to Sales".
        name = (anode.getString("display_name") != null) ? anode.getString("display_name") : name;
        holder.titleView.setText(name);
        
        // The thumbnail is loaded only when "image" exists. It must be a JSONObject holding a
        // "thumb" URL. Without one, a recycled row's thumbnail is cleared.
        if (anode.getObject("image") != null) {
			try {
				String thumbUrl = ((JSONObject)anode.getObject("image")).getString("thumb");
				UrlImageViewHelper.setUrlDrawable(holder.thumbnailView, thumbUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        } else {
        	UrlImageViewHelper.setUrlDrawable(holder.thumbnailView, null);
        }
        
		// Stored so the shared listener can tell from the clicked cell's tag which row was tapped.
		holder.position = pos;
		cell.setOnClickListener(onClickListener);
        
        return cell;
	}

}
