/*
 * Binds follow-up objects to single-line rows showing each one's "name", reusing recycled rows
 * through a ViewHolder tag. Every row gets the same caller-supplied click listener, and the
 * holder's position, refreshed on each bind, tells that listener which item was clicked.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;

import java.util.List;

public class FollowUpsListAdapter extends ArrayAdapter<AnodeObject> {
    /**
     * Public so a caller can change the layout before rows are inflated; the layout must contain
     * title_text.
     */
    public int listItemLayoutResourceId = R.layout.follow_up_list_item;
    private View.OnClickListener onClickListener;

    public FollowUpsListAdapter(Context context, List<AnodeObject> listItems, View.OnClickListener onClickListener) {
        super(context, 0, listItems);
        this.onClickListener = onClickListener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AnodeObject anodeObject = getItem(position);
        FollowUpsListAdapter.ViewHolder viewHolder;

        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(listItemLayoutResourceId, null);
            viewHolder = new FollowUpsListAdapter.ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FollowUpsListAdapter.ViewHolder)convertView.getTag();
        }

        String title = anodeObject.getString("name");
        viewHolder.titleView.setText(title);

        viewHolder.position = position;
        convertView.setOnClickListener(onClickListener);

        return convertView;
    }

    public class ViewHolder {
        public int position;
        public TextView titleView;
    }
}
