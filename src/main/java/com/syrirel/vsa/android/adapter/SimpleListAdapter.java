/*
 * Shows a list of strings as rows, each with a selection icon shown only on the row whose text
 * matches the option given at construction. Rows are inflated from modal_list_item only when no
 * recycled cell is passed, their views are cached in a ViewHolder tag, and every row gets the same
 * click listener.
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

import com.syrirel.vsa.android.R;

import java.util.List;

public class SimpleListAdapter extends ArrayAdapter<String> {
	
    private String selectedOption;
    private OnClickListener onClickListener;
	
	public SimpleListAdapter(Context context, List<String> objects, String selected, OnClickListener clickListener) {
		super(context, 0, objects);
		
		this.onClickListener = clickListener;
		this.selectedOption = selected;
	}
    
    public class ViewHolder {
    	public TextView titleView;
    	public ImageView selectionIcon;
    	public int position;
    }

	@Override
	public View getView(int pos, View cell, ViewGroup parent) {
		String option = getItem(pos);
		ViewHolder holder = null;
		
        if (cell == null) {
        	cell = LayoutInflater.from(getContext()).inflate(R.layout.modal_list_item, null);
        	holder = new ViewHolder();
        	holder.titleView = (TextView)cell.findViewById(R.id.title_text);
        	holder.selectionIcon = (ImageView)cell.findViewById(R.id.selection_icon);
        	cell.setTag(holder);
        }
        else {
        	holder = (ViewHolder)cell.getTag();
        }
        
        holder.titleView.setText(option);
        
        // Visibility is set on both branches because a recycled cell keeps the icon state of the
        // row it showed before; a null selection leaves every icon hidden.
        if (selectedOption != null && selectedOption.contentEquals(option)) {
        	holder.selectionIcon.setVisibility(View.VISIBLE);
        }
        else {
        	holder.selectionIcon.setVisibility(View.GONE);
        }
        
		holder.position = pos;
		cell.setOnClickListener(onClickListener);
        
        return cell;
	}

}
