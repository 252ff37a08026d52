/*
 * Lists resources as rows with a name and a subtitle that joins the last update date with the name
 * of the last location. Rows come from one layout and are recycled through a ViewHolder stored as
 * the view tag. Any failure while binding is logged, and the row is returned as it stands.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ResourceListAdapter extends ArrayAdapter<AnodeObject> {
	private View.OnClickListener onClickListener;

	public ResourceListAdapter(Context context, List<AnodeObject> List, View.OnClickListener onClickListener) {
		super(context, 0, List);
        this.onClickListener = onClickListener;
    }

	public class ViewHolder {
		public TextView titleView;
		public TextView descriptionView;
		public int position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ResourceListAdapter.ViewHolder holder;

			AnodeObject object = this.getItem(position);

			if(convertView == null) {
				// Infates the view create it's multiple elements
				int layout_id = R.layout.resource_list_item;
				convertView = LayoutInflater.from(getContext()).inflate(layout_id, null);

				// Create and initialize the view holder
				holder = new ResourceListAdapter.ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title_text);
				holder.descriptionView = (TextView) convertView.findViewById(R.id.detail_text);
				convertView.setTag(holder);
			} else {
				// The view holder is already available, no need to initialize the view
				holder = (ResourceListAdapter.ViewHolder) convertView.getTag();
			}

			String name = object.getString("name");
			holder.titleView.setText(name);

			Date date = object.getDate("updated_at");
			// Month abbreviation, unpadded day and four-digit year, in the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("LLL d, yyyy");
			String dateStr = "";
			if (date != null) {
				dateStr = sdf.format(date);
			}

			// A missing last_location leaves locationStr null, so no separator is added.
			AnodeObject lastLocation = (AnodeObject) object.getObject("last_location");
			String locationStr = null;
			if (lastLocation != null) {
				// location_name may itself be null, which also skips the separator.
				locationStr = lastLocation.getString("location_name");
			}

			// With no date but a location named Depot, the subtitle reads " - Depot", since the
			// separator depends only on the location. With neither, it is empty.
			String subtitle = dateStr;
			if (locationStr != null) {
				subtitle += " - " + locationStr;
			}
			holder.descriptionView.setText(subtitle);

			// Updated on each successful bind, since recycled holders keep their previous
			// position.
			holder.position = position;
			convertView.setOnClickListener(onClickListener);
		} catch (Throwable t) {
			// The class name is the log tag. The returned row may show the previous item's
			// subtitle if binding stopped early.
			Log.e(this.getClass().toString(), "getView()", t);
		}
        return convertView;
	}
}
