/*
 * Lists document AnodeObjects, showing each one's "name" as title and its "file_type" in a label.
 * getView inflates document_list_item only when no recycled cell is supplied, keeps its views in a
 * ViewHolder tag, fills name and file type, and gives every row the one shared click listener.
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

public class TrainingResDocumentListAdapter extends ArrayAdapter<AnodeObject> {
	
    private OnClickListener onClickListener;
	
	public TrainingResDocumentListAdapter(Context context, List<AnodeObject> objects, OnClickListener clickListener) {
		super(context, 0, objects);
		
		this.onClickListener = clickListener;
	}
    
    public class ViewHolder {
    	public TextView titleView;
    	public TextView detailView;
    	public TextView fileTypeLabel;
    	public int position;
    }
    
    @Override
	public int getViewTypeCount() {
		// A single view type for all rows means any recycled cell handed back was built by this
		// adapter and carries its ViewHolder tag.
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
        	cell = LayoutInflater.from(getContext()).inflate(R.layout.document_list_item, null);
        	holder = new ViewHolder();
        	holder.fileTypeLabel = (TextView)cell.findViewById(R.id.file_type_label);
        	holder.titleView = (TextView)cell.findViewById(R.id.title_text);
        	holder.detailView = (TextView)cell.findViewById(R.id.detail_text);
        	cell.setTag(holder);
        }
        else {
        	holder = (ViewHolder)cell.getTag();
        }
        
        String name = anode.getString("name");
        holder.titleView.setText(name);
        
        String fileType = anode.getString("file_type");
        holder.fileTypeLabel.setText(fileType);
        
		// The position is stored on the holder so the shared listener, given the clicked cell, can
		// read which row it was from the tag.
		holder.position = pos;
		cell.setOnClickListener(onClickListener);
        
        return cell;
	}

}
