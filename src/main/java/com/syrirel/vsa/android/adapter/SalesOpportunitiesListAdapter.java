/*
 * Binds each AnodeObject in a list to a row showing its "name" as title and its "company_name" as
 * detail. getView inflates a row only when no recycled cell is given, caches its two text views in
 * a ViewHolder tag, then fills them and attaches the one shared click listener.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;

import java.util.List;

public class SalesOpportunitiesListAdapter extends ArrayAdapter<AnodeObject> {
	
    /**
     * Public so callers can swap the row layout. A change applies only to cells inflated
     * afterwards, and any layout used must contain title_text and detail_text.
     */
    public int listItemLayoutResourceId = R.layout.sales_opportunity_list_item;
    private OnClickListener onClickListener;
	
	public SalesOpportunitiesListAdapter(Context context, List<AnodeObject> objects, OnClickListener clickListener) {
		super(context, 0, objects);
		
		this.onClickListener = clickListener;
	}
    
    public class ViewHolder {
    	public TextView titleView;
    	public TextView detailView;
    	public int position;
    }

	@Override
	public View getView(int pos, View cell, ViewGroup parent) {
		AnodeObject anode = getItem(pos);
		ViewHolder holder = null;
		
        if (cell == null) {
        	cell = LayoutInflater.from(getContext()).inflate(listItemLayoutResourceId, null);
        	holder = new ViewHolder();
        	holder.titleView = (TextView)cell.findViewById(R.id.title_text);
        	holder.detailView = (TextView)cell.findViewById(R.id.detail_text);
        	cell.setTag(holder);
        }
        else {
        	holder = (ViewHolder)cell.getTag();
        }
        
        String name = anode.getString("name");
        holder.titleView.setText(name);
        
        String customerName = anode.getString("company_name");
        holder.detailView.setText(customerName);
        
		// The shared listener receives the clicked cell, whose tag holder carries this row's
		// position.
		holder.position = pos;
		cell.setOnClickListener(onClickListener);
        
        return cell;
	}

}
