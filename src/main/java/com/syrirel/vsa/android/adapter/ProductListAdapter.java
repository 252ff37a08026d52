/*
 * Renders product records as list rows in one of four layouts, chosen by whether the item is
 * recent and whether the Context implements ProductListDelegate. With a delegate, rows are
 * selectable. An indicator shows remove or add according to delegate.isProductSelected, and taps
 * on it go to secondaryOnClickListener with the position as the tag. Both listeners are public
 * fields set after construction, so a row only gets one on a bind that happens after it is
 * assigned. getView wraps all binding in a catch that logs any Throwable and returns the row as
 * far as it got.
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
import com.syrirel.vsa.android.ProductListDelegate;
import com.syrirel.vsa.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ProductListAdapter extends ArrayAdapter<AnodeObject> {
	public View.OnClickListener onClickListener;
	public View.OnClickListener secondaryOnClickListener;

	/**
	 * Set only when the Context passed in implements ProductListDelegate. Otherwise it stays null,
	 * and every row then takes a non-selectable type.
	 */
	public ProductListDelegate delegate;

	public ProductListAdapter(Context context, List<AnodeObject> List) {
		super(context, 0, List);
		if(context instanceof ProductListDelegate) {
			delegate = (ProductListDelegate)context;
		}
    }

	public class ViewHolder {
		public ImageView thumbnailView;
		public TextView titleView;
        public TextView captionView;
		public TextView descriptionView;
		public ImageView selectionIndicatorView;
		public int position;
	}

	/**
	 * Ordinals 0 to 3 are the view type ids; the final entry is the count marker, so
	 * getViewTypeCount returns 4.
	 */
	public enum ProductViewType {
		PRODUCT,
		NEW_PRODUCT,
		SELECTABLE_PRODUCT,
		SELECTABLE_NEW_PRODUCT,
		PRODUCT_VIEW_TYPE_COUNT
	}

	@Override
	public int getViewTypeCount() {
		return ProductViewType.PRODUCT_VIEW_TYPE_COUNT.ordinal();
	}

	protected ProductViewType getProductViewType(AnodeObject object) {
		// Null counts as not recent. For example, recent = true with a delegate gives
		// SELECTABLE_NEW_PRODUCT (id 3), and recent = null without one gives PRODUCT (id 0).
		Boolean recent = object.getBoolean("recent");

		if(null != delegate) {
			if(null == recent || !recent) {
				return ProductViewType.SELECTABLE_PRODUCT;
			} else {
				return ProductViewType.SELECTABLE_NEW_PRODUCT;
			}
		} else {
			if(null == recent || !recent) {
				return ProductViewType.PRODUCT;
			} else {
				return ProductViewType.NEW_PRODUCT;
			}
		}
    }


	@Override
    public int getItemViewType(int position) {
        return getProductViewType(this.getItem(position)).ordinal();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			ViewHolder holder;
			AnodeObject object = this.getItem(position);
			ProductViewType productViewType = getProductViewType(object);

			if (convertView == null) {
				int layoutId;
				switch (productViewType) {
					case SELECTABLE_NEW_PRODUCT:
						layoutId = R.layout.large_list_item_new_product_selectable;
						break;
					case SELECTABLE_PRODUCT:
						layoutId = R.layout.large_list_item_selectable;
						break;
					case NEW_PRODUCT:
						layoutId = R.layout.large_list_item_new_product;
						break;
					default:
						layoutId = R.layout.large_list_item;
						break;
				}
				convertView = LayoutInflater.from(getContext()).inflate(layoutId, null);

				// Create and initialize the view holder
				holder = new ProductListAdapter.ViewHolder();
				holder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail_icon);
				holder.titleView = (TextView) convertView.findViewById(R.id.title_text);
				holder.descriptionView = (TextView) convertView.findViewById(R.id.detail_text);
				holder.captionView = (TextView) convertView.findViewById(R.id.caption_text);
				// In a layout without this id the field stays null, and the null check further
				// down uses that to skip selection handling.
				holder.selectionIndicatorView = (ImageView) convertView.findViewById(R.id.selection_indicator_icon);
				convertView.setTag(holder);
			} else {
				holder = (ProductListAdapter.ViewHolder) convertView.getTag();
			}

			// Only the first product image is shown; an empty list, or an asset without a thumb,
			// clears the thumbnail.
			List<AnodeObject> productImages = object.getList("product_images");
			if (productImages.size() > 0) {
				AnodeObject productImg0 = productImages.get(0);
				JSONObject asset = (JSONObject) productImg0.getObject("asset");
				String thumbUrl = asset.optString("thumb");
				UrlImageViewHelper.setUrlDrawable(holder.thumbnailView, thumbUrl);
			} else {
				UrlImageViewHelper.setUrlDrawable(holder.thumbnailView, null);
			}

			String name = object.getString("name");
			holder.titleView.setText(name);

			if (productViewType == ProductViewType.NEW_PRODUCT ||
					productViewType == ProductViewType.SELECTABLE_NEW_PRODUCT) {
				Date releaseDate = object.getDate("release_at");
				// Month abbreviation, unpadded day, comma and four-digit year, with month names
				// from the default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("LLL d, yyyy");
				String releaseDateStr = "";
				// A missing release date sets an empty caption, so a recycled row does not keep
				// the previous item's date.
				if (releaseDate != null) {
					releaseDateStr = sdf.format(releaseDate);
				}
				holder.captionView.setText(releaseDateStr);
			}

			if (null != holder.selectionIndicatorView) {
				// delegate is used without a null check; the selectable layouts are only chosen
				// when a delegate exists.
				if (delegate.isProductSelected(object)) {
					holder.selectionIndicatorView.setImageResource(R.drawable.ic_remove);
				} else {
					holder.selectionIndicatorView.setImageResource(R.drawable.ic_add_light);
				}

				if (null != this.secondaryOnClickListener) {
					// The shared secondary listener gets the product's position from this tag,
					// which is rewritten on every bind because rows are recycled.
					holder.selectionIndicatorView.setTag(position);
					holder.selectionIndicatorView.setOnClickListener(secondaryOnClickListener);
				}
			}

			holder.position = position;
			// With no listener assigned, the row keeps whatever listener an earlier bind gave it.
			if (null != this.onClickListener) {
				convertView.setOnClickListener(onClickListener);
			}
		} catch (Throwable t) {
			// Logged with the class name as the tag. The row is still returned, possibly only
			// partly bound.
			Log.e(this.getClass().toString(), "getView()", t);
		}
        return convertView;
	}
}
