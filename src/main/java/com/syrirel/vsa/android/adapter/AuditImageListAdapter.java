/*
 * Shows audit images in a list, each row either a local image URI or a remote file loaded by URL,
 * with a delete button wired to a listener the caller supplies. When the backing list is empty,
 * getCount still reports one row, and getView returns a "no photos" message view for it. Each
 * image row keeps its views in a ViewHolder stored as the row's tag, and records its position
 * there so the shared delete listener can tell which row was tapped.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.syrirel.vsa.android.AuditImageViewModel;
import com.syrirel.vsa.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class AuditImageListAdapter extends ArrayAdapter<AuditImageViewModel> {
    /**
     * Public so callers can swap the row layout before the list first asks for views; the layout
     * must contain image_view and delete_button.
     */
    public int listItemLayoutResourceId = R.layout.audit_image_list_item;
    private View.OnClickListener onDeleteListener;
    /**
     * Set at construction; it is read only when a row is first inflated, to decide how the delete
     * button is set up.
     */
    private Boolean editMode = false;

    public AuditImageListAdapter(Context context, Boolean editMode, List<AuditImageViewModel> listItems, View.OnClickListener onClickListener) {
        super(context, 0, listItems);
        onDeleteListener = onClickListener;
        this.editMode = editMode;
    }

    /**
     * Never returns zero: an empty list yields one row for the placeholder message, e.g. 0 items
     * gives 1, while 3 items gives 3.
     */
    public int getCount() {
        int itemCount = super.getCount();
        if(itemCount > 0) {
            return itemCount;
        }
        return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Tests the real item count rather than getCount, because getCount is padded to 1 and
        // there is no item 0 to fetch when the list is empty.
        if(super.getCount() > 0) {
            AuditImageViewModel listItem = getItem((int) position);
            AuditImageListAdapter.ViewHolder viewHolder;

            // The tag check also rejects a recycled placeholder view, which carries no ViewHolder,
            // so that view is replaced by a freshly inflated image row.
            if((convertView == null) || !(convertView.getTag() instanceof AuditImageListAdapter.ViewHolder)) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(listItemLayoutResourceId, null);
                viewHolder = new AuditImageListAdapter.ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                viewHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.delete_button);
                // When editMode is true the button is hidden; otherwise it gets the delete
                // listener. This runs only on inflation, so a reused row keeps the setup it was
                // first given.
                if(editMode) {
                    viewHolder.deleteButton.setVisibility(View.GONE);
                } else {
                    viewHolder.deleteButton.setOnClickListener(onDeleteListener);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AuditImageListAdapter.ViewHolder) convertView.getTag();
            }

            // Set on every bind, because a recycled holder still holds the position of the row it
            // showed last.
            viewHolder.position = position;

            // A local URI takes precedence; only without one is the remote file's URL handed to
            // the helper, with no default drawable.
            if(listItem.localImageUri != null) {
                viewHolder.imageView.setImageURI(listItem.localImageUri);
            } else {
                String url = listItem.imageFile.getUrl().toString();
                UrlImageViewHelper.setUrlDrawable(viewHolder.imageView, url, null, 30000);
            }
        } else {
            // The placeholder is inflated fresh on each call and gets no ViewHolder tag, which is
            // what makes the check above re-inflate it once items exist.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.no_photos_message, null);
        }

        return convertView;
    }

    public class ViewHolder {
        public int position;
        public ImageView imageView;
        public ImageButton deleteButton;
    }
}
