/*
 * Shows place records, plain JSONObjects, as modal list rows with a name and a vicinity line.
 * getView reuses a recycled row when one is offered, with its child views cached in a ViewHolder
 * stored as the tag, and inflates a new one otherwise. There is only one layout, so any recycled
 * row fits any item. The selection icon is hidden on each successful bind. Every row gets the
 * constructor's listener, and its position is kept in the holder.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrirel.vsa.android.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacesListAdapter extends ArrayAdapter<JSONObject> {
	private View.OnClickListener onClickListener;

	public PlacesListAdapter(Context context, List<JSONObject> List, View.OnClickListener onClickListener) {
		super(context, 0, List);
        this.onClickListener = onClickListener;
    }

	public class ViewHolder {
		public TextView titleView;
		public TextView descriptionView;
		public ImageView selectionIcon;
		public int position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlacesListAdapter.ViewHolder holder;
        
		JSONObject object = this.getItem(position);
        
        if(convertView == null) {
            // Inflated with a null parent, so the inflater does not apply the layout params
            // declared on the XML root.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.modal_list_item_detail, null);
            
            // Create and initialize the view holder
            holder = new PlacesListAdapter.ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title_text);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.detail_text);
			holder.selectionIcon = (ImageView) convertView.findViewById(R.id.selection_icon);
            convertView.setTag(holder);
        } else {
            holder  = (PlacesListAdapter.ViewHolder) convertView.getTag();
        }

		// JSONObject.getString throws when a key is missing. The exception is only printed, so
		// fields after the failing key keep whatever this recycled view showed before. A place
		// without a vicinity shows an empty one.
		try {
			String name = object.getString("name");
			holder.titleView.setText(name);
			String vicinity = object.optString("vicinity");
			holder.descriptionView.setText(vicinity);
			holder.selectionIcon.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // Outside the try, so the position is updated even when the name is missing.
        holder.position = position;
        convertView.setOnClickListener(onClickListener);
        return convertView;
	}
}
