/*
 * Merges several child adapters into one sectioned list: each section contributes one header row,
 * taken from an inner header adapter, followed by the child's rows. The header adapter and the
 * sections list are parallel, kept in step by addSection, so header k titles section k. getItem
 * and getView map a flat position onto a section by walking the sections and skipping each child's
 * count plus one for its header. Item rows are built fresh from the configured layout on each
 * call, take a thumbnail from an in-memory bitmap cache or from a background download, and carry
 * the bound object as a view tag for the shared click listener.
 */
package com.syrirel.vsa.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solvera.anode.AnodeFile;
import com.solvera.anode.AnodeObject;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.util.ResourceCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class CustomListAdapter extends BaseAdapter implements ListAdapter {
    private Context context;
    private int resource;
    private View.OnClickListener onClickListener;
    /**
     * Parallel to the header adapter's entries: index k here is the section titled by header k.
     */
    private List<Adapter> sections = new ArrayList<Adapter>();
    private CustomListAdapter.CustomHeaderAdapter headerAdapter;
    /**
     * A shared instance; a downloaded thumbnail is stored here under its URL string so later binds
     * reuse it without another download.
     */
    private ResourceCache resourceCache;

    public CustomListAdapter(Context context, int resource, View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
        this.context = context;
        this.headerAdapter = new CustomHeaderAdapter(context, R.layout.large_list_section_header);
        this.resource = resource;
        this.resourceCache = ResourceCache.getInstance();
    }

    public void addSection(String section, Adapter adapter) {
        headerAdapter.add(section);
        sections.add(adapter);
    }

    /**
     * A position at or past the end appends; otherwise the header and the adapter are inserted at
     * the same index so both lists stay aligned, e.g. inserting at 0 shifts every existing section
     * down one.
     */
    public void addSection(String section, Adapter adapter, int position) {
        if(position >= headerAdapter.getCount()) {
            headerAdapter.add(section);
            sections.add(adapter);
        } else {
            headerAdapter.insert(section, position);
            sections.add(position, adapter);
        }
    }

    /**
     * Walks the sections with position pointing at the current section's first item, its header
     * sitting just before. With sections of 2 and 3 items: i=3 fails both tests for section 0,
     * position becomes 4, then 3<4 returns header 1; i=4 gives 4<7 and returns item 0 of section
     * 1. Positions past the end give null.
     */
    public Object getItem(int i) {
        int position = 1;
        int lastSectionPosition = 0;
        for(int index = 0; index < this.sections.size(); ++index) {
            Adapter adapter = (Adapter) this.sections.get(index);
            if(i < position) {
                return this.headerAdapter.getItem(lastSectionPosition);
            }

            if(i < adapter.getCount() + position) {
                return adapter.getItem(i - position);
            }

            position += adapter.getCount() + 1;
            ++lastSectionPosition;
        }

        return null;
    }

    /**
     * Each section adds its item count plus one for its header, so sections of 2 and 3 items give
     * 7; an empty child still contributes its header row.
     */
    public int getCount() {
        int total = 0;
        ListIterator<Adapter> iterator = this.sections.listIterator(0);

        while(iterator.hasNext()) {
            Adapter adapter = iterator.next();
            total += adapter.getCount() + 1;
        }

        return total;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        try {
            int i = 0;
            for (int j = 0; j < this.sections.size(); j++) {
                Adapter adapter = sections.get(j);
                // i holds section j's header position. With sections of 2 and 3 items: position 2
                // gives 2<=2+0 at j=0 and binds an item; position 3 fails there, i becomes 3, and
                // at j=1 it matches as a header.
                if (position == i) {
                    // getItem returns the header's title here, and getPosition maps that string
                    // back to the header adapter's index.
                    return headerAdapter.getView(headerAdapter.getPosition((String)getItem(position)), convertView, parent);
                } else if (position <= adapter.getCount() + i) {
                    // Every child adapter must hold AnodeObjects with a "product_images" list;
                    // anything else throws and is caught and logged below.
                    AnodeObject anodeObject = (AnodeObject)getItem(position);
                    inflater = LayoutInflater.from(this.context);
                    // A new row is inflated for each item; convertView is never reused for item
                    // rows.
                    View itemView = inflater.inflate(context.getResources().getLayout(resource), null);

                    final ImageView thumbnailImageView = (ImageView) itemView.findViewById(R.id.thumbnail_icon);
                    List<AnodeObject> images = anodeObject.getList("product_images");
                    // Only the first image's "thumb" variant is used for the thumbnail.
                    if(images.size() > 0) {
                        final AnodeFile thumbImageFile = images.get(0).getFile("asset", "thumb");
                        // Without a thumb variant there is no file, and the row shows no thumbnail.
                        final URL thumbUrl = (thumbImageFile != null) ? thumbImageFile.getUrl() : null;
                        if(thumbUrl != null) {
                            // A cache hit is shown at once; on a miss a download task is started,
                            // and the row has no thumbnail until that task finishes.
                            Bitmap thumbBitmap = resourceCache.getBitmap(thumbUrl.toString());
                            if(thumbBitmap != null) {
                                thumbnailImageView.setImageBitmap(thumbBitmap);
                            } else {
                                // Declared locally so it can capture the final thumbUrl and
                                // thumbnailImageView.
                                class DownloadBitmapTask extends AsyncTask<java.net.URL, Void, Bitmap> {
                                    /**
                                     * Runs off the main thread; an IOException is logged and
                                     * yields null, which onPostExecute ignores.
                                     */
                                    protected Bitmap doInBackground(java.net.URL... urls) {
                                        try (InputStream stream = urls[0].openStream()) {
                                            return BitmapFactory.decodeStream(stream);
                                        } catch (IOException ex) {
                                            Log.e("ProductListdapter", "ProductListdapter.getView()", ex);
                                        }
                                        return null;
                                    }

                                    /**
                                     * Runs on the main thread and caches the bitmap before showing
                                     * it, so later binds of the same URL hit the cache.
                                     */
                                    protected void onPostExecute(Bitmap bitmap) {
                                        if (bitmap != null) {
                                            resourceCache.addBitmap(thumbUrl.toString(), bitmap);
                                            thumbnailImageView.setImageBitmap(bitmap);
                                        }
                                    }
                                }

                                DownloadBitmapTask downloadBitmapTask = new DownloadBitmapTask();
                                try {
                                    // Failures when starting the task are logged, and the row is
                                    // still returned without a thumbnail.
                                    downloadBitmapTask.execute(thumbUrl);
                                } catch (Throwable ex) {
                                    Log.e("CustomListdapter", "CustomListdapter.getView()", ex);
                                }
                            }
                        }
                    }

                    TextView titleTextView = (TextView) itemView.findViewById(R.id.title_text);
                    titleTextView.setText(anodeObject.getString("name"));

                    // Only "document" objects get a size label; products and every other type
                    // leave detail_text as inflated.
                    if(!anodeObject.getString("__type").equalsIgnoreCase("product")) {
                        if(anodeObject.getString("__type").equalsIgnoreCase("document")) {
                            try {
                                // E.g. a size_kb of 12.5 gives "12.5 kb"; a missing value or a
                                // layout without detail_text throws, and the label is skipped.
                                String sizeKB = anodeObject.getDouble("size_kb") + " kb";
                                TextView detailTextView = (TextView) itemView.findViewById(R.id.detail_text);
                                detailTextView.setText(sizeKB);
                            } catch (Throwable ex) {
                                // The size label is optional.
                            }
                        }
                    }

                    ViewGroup layout = (ViewGroup) itemView.findViewById(R.id.large_list_item_layout);
                    // The object is stored under a view tag id so the click listener can recover
                    // it, because these rows keep no ViewHolder or position.
                    itemView.setTag(R.id.view_anode_object_tag_id, anodeObject);
                    // The listener is set on the inner layout, not on itemView, so the view handed
                    // to it on a click is that layout.
                    layout.setOnClickListener(this.onClickListener);
                    return itemView;
                } else {
                    i += adapter.getCount() + 1;
                }
            }
        } catch (Throwable ex) {
            Log.e("CustomListAdapter", "CustomListAdapter.getView()", ex);
        }
        // Reached only when the position lies past every section or binding threw; the incoming
        // convertView is returned unchanged.
        return convertView;
    }

    /**
     * Holds the section titles; addSection's add and insert calls keep it in step with the
     * sections list.
     */
    private class CustomHeaderAdapter extends ArrayAdapter<String> {
        public CustomHeaderAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        /**
         * Inflates a new header on each call and falls back to convertView if inflating or binding
         * throws.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            try {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.large_list_section_header, null);
                TextView textView = (TextView) view.findViewById(R.id.section_title_text);
                String header = getItem(position);
                textView.setText(header);
            } catch (Throwable ex) {
                Log.e("CustomListAdapter.CustomHeaderAdapter", "CustomListAdapter.CustomHeaderAdapter.getView()", ex);
                view = convertView;
            }
            return view;
        }

        public long getItemId(int position) {
            return position;
        }
    }
}
