/*
 * Binds audit records to two-line rows, with each record's "location" as the title and its
 * "address" as the detail. Rows are recycled through a ViewHolder tag, and every row gets the same
 * caller-supplied click listener, which can read the row's position from the holder.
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

public class AuditListAdapter extends ArrayAdapter<AnodeObject> {
    public int listItemLayoutResourceId = R.layout.resource_list_item;
    private View.OnClickListener onClickListener;

    public AuditListAdapter(Context context, List<AnodeObject> listItems, View.OnClickListener onClickListener) {
        super(context, 0, listItems);
        this.onClickListener = onClickListener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AnodeObject anodeObject = getItem((int) position);
        AuditListAdapter.ViewHolder viewHolder;

        // Only a null convertView is inflated; a recycled view is assumed to carry this adapter's
        // ViewHolder as its tag.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(listItemLayoutResourceId, null);
            viewHolder = new AuditListAdapter.ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title_text);
            viewHolder.detailView = (TextView) convertView.findViewById(R.id.detail_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AuditListAdapter.ViewHolder)convertView.getTag();
        }

        String title = anodeObject.getString("location");
        viewHolder.titleView.setText(title);

        String detail = anodeObject.getString("address");
        viewHolder.detailView.setText(detail);

        // Refreshed on each bind so a recycled row reports its current position, not the one it
        // had before.
        viewHolder.position = position;
        convertView.setOnClickListener(onClickListener);

        return convertView;
    }

    public class ViewHolder {
        public int position;
        public TextView titleView;
        public TextView detailView;
    }
}
