/*
 * Flattens several sections into one list in which each section contributes a header row followed
 * by the rows of its own ListAdapter. getItemIndexPath maps a flat position to a section index and
 * an item index where 0 is the header. getView, getItem and isEnabled all route through it,
 * drawing headers themselves and handing other rows to the section's adapter with the item index
 * minus one. Counts are recomputed from the sections list on every call.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syrirel.vsa.android.R;

import java.util.List;
import java.util.ListIterator;

public class SectionedListAdapter extends BaseAdapter implements ListAdapter {
	
	public static int SECTION_HEADER_VIEW_TYPE;
	
	private Context context;
	private List<ListSection> sections;
	private int sectionHeaderLayoutResourceId = R.layout.large_list_section_header;
	private int sectionHeaderTitleTextViewId = R.id.section_title_text;
	
	public SectionedListAdapter(Context context, List<ListSection> sections) {
		super();
		this.context = context;
		this.sections = sections;
	}
	
	public SectionedListAdapter(Context context, List<ListSection> sections, int layoutResourceId) {
		super();
		this.context = context;
		this.sections = sections;
		this.sectionHeaderLayoutResourceId = layoutResourceId;
	}
	
	public SectionedListAdapter(Context context, List<ListSection> sections, int layoutResourceId, int titleResourceId) {
		super();
		this.context = context;
		this.sections = sections;
		this.sectionHeaderLayoutResourceId = layoutResourceId;
		this.sectionHeaderTitleTextViewId = titleResourceId;
	}
	
	public static class ListSection {
		
		public ListSection(String name, ListAdapter adapter) {
			this.name = name;
			this.adapter = adapter;
		}
		
		public String name = null;
		public ListAdapter adapter;
		/**
		 * Filled in by getViewTypeCount: 1 for the first section, then 1 plus the view type counts
		 * of all earlier sections.
		 */
		private Integer viewTypeOffset = null;
	}
	
	private static class IndexPath {
		
		public int section = 0;
		public int item = 0;
		
		public IndexPath(int section, int item) {
			this.section = section;
			this.item = item;
		}
	}
	
	/**
	 * Walks the sections keeping start, the flat position of the current header. With sections of
	 * 2 and 3 rows, the first covers 0 to 2 and the second 3 to 6, so position 4 gives section 1,
	 * item 1, which is row 0 of that section's adapter. Returns null when position lies beyond the
	 * last row.
	 */
	public IndexPath getItemIndexPath(int position) {
		IndexPath index = null;
		int start = 0;
		
		ListIterator<ListSection> listIterator = sections.listIterator(0);
		
		while (listIterator.hasNext()) {
			ListSection section = listIterator.next();
			// There is an extra index used of storing the section name view (the index 0)
			int end = start + section.adapter.getCount() + 1;
			
			if (position >= start && position < end) {
				index = new IndexPath(listIterator.previousIndex(), position - start);
				
				break;
			}
			
			start = end;
		}
		
		return index;
	}

	@Override
	public int getCount() {
		// Starts from the number of sections so each header row is counted; sections of 2 and 3
		// rows give 2 + 5 = 7.
		int count = sections.size();
		ListIterator<ListSection> listIterator = sections.listIterator(0);
		
		while (listIterator.hasNext()) {
			ListSection section = listIterator.next();
			count += section.adapter.getCount();
		}
		
		return count;
	}

	@Override
	public int getViewTypeCount() {
		ListIterator<ListSection> listIterator = sections.listIterator(0);
		// Starts at 1 for the header type and adds each section's type count; sections with 1 and
		// 2 types give 4.
		int count = 1;
		
		while (listIterator.hasNext()) {
			ListSection section = listIterator.next();
			section.viewTypeOffset = count;
			count += section.adapter.getViewTypeCount();
		}
		
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// ListView does not recycle rows reporting IGNORE_ITEM_VIEW_TYPE, so a header holder is
		// not handed a child adapter's row or the reverse.
		return ListAdapter.IGNORE_ITEM_VIEW_TYPE;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
        IndexPath index = getItemIndexPath(position);
        ListSection section = sections.get(index.section);
        
        if (index.item == 0) {
            return false;
        }
        else {
            return section.adapter.isEnabled(index.item - 1);
        }
	}

	@Override
	public boolean isEmpty() {
		return sections.size() == 0;
	}

	@Override
	public boolean hasStableIds() {
        ListIterator<ListSection> listIterator = sections.listIterator(0);
		// True only when every section's adapter reports stable ids; the loop stops at the first
		// false, and an empty section list gives true.
		boolean result = true;
		
		while (result == true && listIterator.hasNext()) {
			ListSection section = listIterator.next();
			result = section.adapter.hasStableIds();
		}
		
		return result;
	}
	
    private static class ViewHolder {
    	public TextView titleView;
    }
	
	@Override
	public View getView(int position, View cell, ViewGroup parent) {
        IndexPath index = getItemIndexPath(position);
        ListSection section = sections.get(index.section);
        
        if (index.item == 0) {
        	ViewHolder holder;
        	
            if (cell == null) {
            	cell = LayoutInflater.from(context).inflate(sectionHeaderLayoutResourceId, null);
            	holder = new ViewHolder();
            	holder.titleView = (TextView)cell.findViewById(sectionHeaderTitleTextViewId);
            	cell.setTag(holder);
            }
            else {
            	holder = (ViewHolder)cell.getTag();
            }
            
            String name = section.name;
            
            // Without a name or without the given title view in the header layout, the header
            // shows whatever text its layout holds.
            if (name != null && holder.titleView != null) {
            	holder.titleView.setText(name);
            }
        }
        else {
            cell = section.adapter.getView(index.item - 1, cell, parent);
        }
        
        return cell;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the flat positions themselves, header rows included.
		return position;
	}

	@Override
	public Object getItem(int position) {
        IndexPath index = getItemIndexPath(position);
        ListSection section = this.sections.get(index.section);
        
        // A header row's item is the section name, which may be null.
        if (index.item == 0) {
            return section.name;
        }
        else {
            return section.adapter.getItem(index.item - 1);
        }
	}

}
