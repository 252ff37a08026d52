/*
 * Binds document objects to rows whose layout the caller chooses, and fills only the views that
 * layout has, since each optional view is null-checked. A row shows the name, a size label, a file
 * icon chosen by whether DocumentStore has cached the document, a file-type caption, and
 * optionally a selection toggle and a context-menu button. When the context is a
 * DocumentListDelegate it becomes the delegate that decides which selection icon a row shows. Both
 * click listeners are public fields, so callers set them after construction and before rows are
 * bound.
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
import com.syrirel.vsa.android.DocumentListDelegate;
import com.syrirel.vsa.android.DocumentStore;
import com.syrirel.vsa.android.R;

import java.util.List;

public class DocumentListAdapter extends ArrayAdapter<AnodeObject> {
    /**
     * Any layout works if it has title_text and detail_text; the other views are optional.
     */
    private Integer listItemResourceId;
    public View.OnClickListener onClickListener;
    public View.OnClickListener secondaryOnClickListener;
    public DocumentListDelegate delegate;
    private Context context;

    public DocumentListAdapter(Context context, Integer listItemResourceId, List<AnodeObject> listItems) {
        super(context, 0, listItems);
        this.context = context;
        // Only a context that implements DocumentListDelegate supplies a delegate; otherwise it
        // stays null and must be set by the caller before a layout with a selection indicator is
        // bound, because isDocumentSelected is called on it.
        if(context instanceof DocumentListDelegate) {
            delegate = (DocumentListDelegate) context;
        }

        this.listItemResourceId = listItemResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            AnodeObject anodeObject = getItem((int) position);
            DocumentListAdapter.ViewHolder viewHolder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(listItemResourceId, null);
                viewHolder = new DocumentListAdapter.ViewHolder();
                viewHolder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail_icon);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title_text);
                viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.detail_text);
                viewHolder.selectionIndicatorView = (ImageView) convertView.findViewById(R.id.selection_indicator_icon);
                viewHolder.contextMenuButtonView = (ImageView) convertView.findViewById(R.id.context_menu_icon);
                viewHolder.captionView = (TextView) convertView.findViewById(R.id.file_type_label);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DocumentListAdapter.ViewHolder) convertView.getTag();
            }

            String title = anodeObject.getString("name");
            viewHolder.titleView.setText(title);

            // A missing size hides the description; visibility is set both ways because a recycled
            // row may come from a document that had a size.
            if (anodeObject.getDouble("size_kb") != null) {
                String description = DocumentStore.displaySizeForKb(anodeObject.getDouble("size_kb"));
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
                viewHolder.descriptionView.setText(description);
            } else {
                viewHolder.descriptionView.setVisibility(View.GONE);
            }

            if(viewHolder.selectionIndicatorView != null) {
                // The icon reflects selection at bind time, ic_remove when selected and
                // ic_add_light when not, so it changes only when the row is bound again.
                if(delegate.isDocumentSelected(anodeObject)) {
                    viewHolder.selectionIndicatorView.setImageResource(R.drawable.ic_remove);
                } else {
                    viewHolder.selectionIndicatorView.setImageResource(R.drawable.ic_add_light);
                }
            }

            viewHolder.position = position;
            // Confidential documents get no context-menu button. With a null secondary listener
            // nothing is changed, so the button keeps the visibility it already has.
            if (viewHolder.contextMenuButtonView != null && secondaryOnClickListener != null) {
                if (anodeObject.getBoolean("confidential")) {
                    viewHolder.contextMenuButtonView.setVisibility(View.GONE);
                } else {
                    viewHolder.contextMenuButtonView.setVisibility(View.VISIBLE);
                    viewHolder.contextMenuButtonView.setOnClickListener(secondaryOnClickListener);
                }
            }

            if(viewHolder.selectionIndicatorView != null && secondaryOnClickListener != null) {
                // The row position is tagged on the indicator itself so the shared secondary
                // listener can tell whose toggle was tapped; the context-menu button gets no such
                // tag.
                viewHolder.selectionIndicatorView.setTag(Integer.valueOf(position));
                viewHolder.selectionIndicatorView.setOnClickListener(secondaryOnClickListener);
            }

            if(viewHolder.thumbnailView != null) {
                // Checked on every bind, so the icon follows whether the document is cached
                // locally right now.
                DocumentStore documentStore = DocumentStore.getInstance(context);
                if (documentStore.isDocumentCached(anodeObject)){
                    viewHolder.thumbnailView.setImageResource(R.drawable.ic_file_large_selected);
                } else {
                    viewHolder.thumbnailView.setImageResource(R.drawable.ic_file_large_normal);
                }
            }

            if(viewHolder.captionView != null) {
                viewHolder.captionView.setText(anodeObject.getString("file_type"));
            }

            // Set only when present, so with a null listener a recycled row keeps any listener it
            // already had.
            if(onClickListener != null) {
                convertView.setOnClickListener(onClickListener);
            }
        } catch (Throwable ex) {
            // Any failure is logged and the row is still returned, bound as far as it got.
            Log.e(getClass().toString(), "getView()", ex );
        }

        return convertView;
    }

    public class ViewHolder {
        public int position;
        public ImageView thumbnailView;
        public TextView titleView;
        public TextView descriptionView;
        public ImageView selectionIndicatorView;
        public ImageView contextMenuButtonView;
        public TextView captionView;
    }
}
