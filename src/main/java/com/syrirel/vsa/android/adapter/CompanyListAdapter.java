/*
 * Shows companies in a modal list, one "name" per row, with a selection icon visible only on the
 * row whose object id equals the id given at construction. Rows are recycled through a ViewHolder
 * tag and all share one click listener, which reads the row position stored in the holder. Binding
 * errors are caught and logged, and the view is returned as far as binding got.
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

import java.util.List;

public class CompanyListAdapter extends ArrayAdapter<AnodeObject> {
    private View.OnClickListener onClickListener;
    /**
     * Set for the adapter's lifetime; it is compared to each row's object id with equals, so a row
     * is marked only when both are equal values of the same boxed type.
     */
    private Long selectedCompanyId;

    public CompanyListAdapter(Context context, List<AnodeObject> listItems, Long selectedCompanyId, View.OnClickListener onClickListener) {
        super(context, 0, listItems);
        this.onClickListener = onClickListener;
        this.selectedCompanyId = selectedCompanyId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            AnodeObject anodeObject = getItem((int) position);
            CompanyListAdapter.ViewHolder viewHolder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.modal_list_item, null);
                viewHolder = new CompanyListAdapter.ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title_text);
                viewHolder.selectionIcon = (ImageView) convertView.findViewById(R.id.selection_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CompanyListAdapter.ViewHolder) convertView.getTag();
            }

            String title = anodeObject.getString("name");
            viewHolder.titleView.setText(title);

            // Visibility is set both ways because a row may be recycled from the selected company;
            // without the GONE branch a stale icon would stay on a different company.
            if(anodeObject.getObjectId().equals(selectedCompanyId)) {
                viewHolder.selectionIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectionIcon.setVisibility(View.GONE);
            }

            viewHolder.position = position;
            convertView.setOnClickListener(onClickListener);
        } catch (Throwable ex) {
            Log.e("CatalogListAdapter", "CatalogListAdapter.getView()", ex);
        }
        return convertView;
    }

    public class ViewHolder {
        public int position;
        public TextView titleView;
        public ImageView selectionIcon;
    }
}
