/*
 * Builds navigation drawer rows from a list of NavigationItem objects. Each getView call inflates
 * a fresh row. A ContactNavigationItem gets a title plus email and phone icons that share the
 * item's listener and are told apart by their tags. Any other item gets an icon, a title and an
 * optional badge, with the icon chosen by whether the parent ListView has that position checked.
 * Every row gets the app variant's medium background colour.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.model.ContactNavigationItem;
import com.syrirel.vsa.android.model.NavigationItem;
import com.syrirel.vsa.android.util.AppVariantManager;

import java.util.ArrayList;

public class NavigationDrawerListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * The caller's list itself, not a copy; getCount, getItem and getView all read it directly.
	 */
	private ArrayList<NavigationItem> navDrawerItems;
	
	public NavigationDrawerListAdapter(Context context, ArrayList<NavigationItem> navDrawerItems){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {		
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		NavigationItem object = navDrawerItems.get(position);
		if (object instanceof ContactNavigationItem) {
			ContactNavigationItem item = (ContactNavigationItem)object;
			// convertView is never used, so each row is inflated anew and needs no holder, even
			// though two layouts share the list.
			v = mInflater.inflate(R.layout.contact_navigation_item, null);

			TextView titleView = (TextView) v.findViewById(R.id.contact_title);
			ImageView emailView = (ImageView) v.findViewById(R.id.email_contact);
			ImageView phoneView = (ImageView) v.findViewById(R.id.call_contact);
			
			titleView.setText(item.getTitle());
			// Both icons get the same listener below, so this tag, EMAIL or PHONE, is the only
			// thing that tells the two taps apart.
			emailView.setTag(ContactNavigationItem.ContactMethod.EMAIL);
			emailView.setOnClickListener(item.getListener());
			phoneView.setTag(ContactNavigationItem.ContactMethod.PHONE);
			phoneView.setOnClickListener(item.getListener());

		} else {
			v = mInflater.inflate(R.layout.navigation_item, null);
			ImageView imgIcon = (ImageView) v.findViewById(R.id.icon);
			TextView txtTitle = (TextView) v.findViewById(R.id.title);
			ImageView imgBadge = (ImageView) v.findViewById(R.id.badge);
			
			// The cast requires the parent to be a ListView. For example, with position 2 checked,
			// row 2 shows getIconActive and every other row shows getIconNormal.
			ListView listView = (ListView) parent;
			if (listView.getCheckedItemPosition() == position) {
				imgIcon.setImageResource(navDrawerItems.get(position).getIconActive());
			} else {
				imgIcon.setImageResource(navDrawerItems.get(position).getIconNormal());		
			}
			
			txtTitle.setText(navDrawerItems.get(position).getTitle());
			if (navDrawerItems.get(position).getBadgeVisibility()) {
				imgBadge.setImageResource(navDrawerItems.get(position).getBadge());
			} else {
				// Because rows are never recycled, hiding the badge here cannot carry over to
				// another item.
				imgBadge.setVisibility(View.GONE);
			}
		}

		if(null != v) {
			v.setBackgroundColor(AppVariantManager.getInstance().backgroundMediumColor());
		}
		
		return v;
	}

}
