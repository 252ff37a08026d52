/*
 * Lists catalog objects as large rows, with a thumbnail loaded from the object's "image" file in
 * its "thumb" variant and its "name" as the title. Rows are recycled through a ViewHolder tag, and
 * each row gets the shared click listener, with its position stored in the holder. Any error while
 * binding is logged, and the view is returned in whatever state binding reached.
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

import com.solvera.anode.AnodeFile;
import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class CatalogListAdapter extends ArrayAdapter<AnodeObject>  {
    private View.OnClickListener onClickListener;

    public CatalogListAdapter(Context context, List<AnodeObject> listItems, View.OnClickListener onClickListener) {
        super(context, 0, listItems);
        this.onClickListener = onClickListener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            AnodeObject anodeObject = getItem((int) position);
            CatalogListAdapter.ViewHolder viewHolder;

            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.large_list_item, null);
                viewHolder = new CatalogListAdapter.ViewHolder();
                viewHolder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail_icon);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CatalogListAdapter.ViewHolder)convertView.getTag();
            }

            AnodeFile imageFile = anodeObject.getFile("image", "thumb");
            // With no file or no URL the thumbnail is not set, so a recycled row keeps whatever
            // image it displayed last.
            if(imageFile != null && imageFile.getUrl() != null) {
                UrlImageViewHelper.setUrlDrawable(viewHolder.thumbnailView, imageFile.getUrl().toString());
            }
            String title = anodeObject.getString("name");
            viewHolder.titleView.setText(title);

            // Kept current on every bind so the shared listener can map a clicked row back to its
            // item.
            viewHolder.position = position;
            convertView.setOnClickListener(onClickListener);
        } catch (Throwable ex) {
            Log.e("CatalogListAdapter", "CatalogListAdapter.getView()", ex);
        }
        return convertView;
    }

    public class ViewHolder {
        public int position;
        public ImageView thumbnailView;
        public TextView titleView;
    }
}
