/*
 * Shows a product's details: its name, badges, release date, a link row, an HTML description and a
 * paged slideshow of its product_images. newInstance stores the product both in fields and in the
 * arguments. onCreate reads it back from the arguments and starts a findObjectById reload, whose
 * callback swaps in the fresh object and posts PRODUCT_RELOAD. The handler then sizes
 * slideshowFragments with one null slot per image and notifies InternalPagerAdapter, which reports
 * no pages until that list exists and fills the slots lazily in getItem. onCreateView fills the
 * other fields from whichever product object is current at that moment, and the reload does not
 * refresh them.
 */
package com.syrirel.vsa.android.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectResultCallback;
import com.syrirel.vsa.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductAboutFragment extends Fragment {

	/**
	 * Copied from the product in newInstance and read back from the arguments in onCreate.
	 */
	public String description;
	/**
	 * Replaced by the reloaded object when findObjectById completes; from then on the slideshow
	 * reads the images from that object.
	 */
	public AnodeObject product;
	private Context context;
	/**
	 * Null until the first reload; holds one slot per product image, and each slot stays null
	 * until getItem creates its page.
	 */
	private List<Fragment> slideshowFragments;
	private ViewPager viewPager;
	private InternalPagerAdapter slideshowAdapter;
	ImageView productPhoto;
	private static final int PRODUCT_RELOAD = 1;

	protected Handler handler = new Handler() {
		
		public void handleMessage(Message message) {
			switch (message.what) {
			case PRODUCT_RELOAD:
				// Rebuilt with nulls on every reload, so image fragments created earlier are
				// dropped from this list and made again on demand.
				slideshowFragments = new ArrayList<Fragment>(product.getList("product_images").size());
				for (int index = 0; index < product.getList("product_images").size(); index++) {
					slideshowFragments.add(null);
				}

				// Because getItemPosition returns POSITION_NONE, the pager treats every current
				// page as changed after this notification.
				slideshowAdapter.notifyDataSetChanged();

				break;
			}
		}
	};	

	public ProductAboutFragment() {
		super();
	}
	
	/**
	 * The product is also kept in the arguments, so a fragment the system recreates through the
	 * empty constructor reads it back in onCreate, before it is used.
	 */
	public static ProductAboutFragment newInstance(AnodeObject product) {
		ProductAboutFragment productAboutFragment = new ProductAboutFragment();
		productAboutFragment.description = product.getString("description");
		productAboutFragment.product = product;
		Bundle args = new Bundle();
		args.putString("description", productAboutFragment.description);
		args.putSerializable("product", product);
		productAboutFragment.setArguments(args);

		return productAboutFragment;
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = getActivity();
		// getArguments is read directly, so the fragment must be created through newInstance or
		// given the same argument keys.
		this.description = getArguments().getString("description");
		this.product = (AnodeObject) getArguments().getSerializable("product");

		AnodeQuery query = new AnodeQuery("product");
		// The reload is asynchronous; until it completes, the fragment works with the copy taken
		// from the arguments.
		query.findObjectById(this.product.getObjectId(), new ObjectResultCallback() {
			
			@Override public void done(AnodeObject object) {
				product = object;

				Message message = Message.obtain();
				message.what = PRODUCT_RELOAD;
				handler.sendMessage(message);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.product_about_fragment, container, false);
		
		// Setup Title
		ActionBar actionBar = getActivity().getActionBar();
		// The title comes from the product held at this moment, which may still be the argument
		// copy.
		actionBar.setTitle(this.product.getString("name"));
		actionBar.setLogo(R.drawable.ic_product_header);
		
		productPhoto = (ImageView) root.findViewById(R.id.product_detail_product_image);
		slideshowAdapter = new InternalPagerAdapter(getChildFragmentManager());
		viewPager = (ViewPager) root.findViewById(R.id.slideshow_pager);
		viewPager.setAdapter(slideshowAdapter);

		// setup various fields
		if (product.getPrimitiveBoolean("recent")) {
			TextView newBadge = (TextView) root.findViewById(R.id.product_detail_new_product_badge);
			newBadge.setVisibility(View.VISIBLE);
		}
		if (product.getPrimitiveBoolean("obsolete")) {
			TextView obsoleteBadge = (TextView) root.findViewById(R.id.product_detail_obsolete_badge);
			obsoleteBadge.setVisibility(View.VISIBLE);
		}
		TextView name = (TextView) root.findViewById(R.id.product_detail_title_text);
		name.setText(product.getString("name"));
		
		Date date = product.getDate("release_at");
		View dateContainer = (View) root.findViewById(R.id.product_detail_release_date_row);
		// A missing release_at hides the whole row rather than showing empty text.
		if (date == null) {
			dateContainer.setVisibility(View.GONE);
		} else {
			dateContainer.setVisibility(View.VISIBLE);
			
			TextView dateText = (TextView) root.findViewById(R.id.product_detail_date_text);
			// LLL is the stand-alone abbreviated month name, d the unpadded day and yyyy the
			// four-digit year, all formatted in the default locale.
			@SuppressLint("SimpleDateFormat") DateFormat dateFormatter = new SimpleDateFormat("LLL d, yyyy");
			dateText.setText(dateFormatter.format(date));
		}

		TableRow link = (TableRow) root.findViewById(R.id.product_detail_link_row);
		link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens the url field as HTML in a viewer activity; FLAG_ACTIVITY_NO_HISTORY
					// keeps that activity out of the back stack once the user leaves it.
					intent.setDataAndType(Uri.parse(product.getString("url")), "text/html");
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					context.startActivity(intent);

				} catch (Throwable exception) {
					// A missing viewer or an unparsable url ends up here and is only logged.
					Log.e("ProductDetailFragment", "ProductDetailFragment hyperlink onClick()", exception);
				}
			}
		});

		WebView webView = (WebView) root.findViewById(R.id.product_detail_webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The description string is loaded as UTF-8 HTML with no base URL; the transparent
		// background set above lets the layout show through.
		webView.loadDataWithBaseURL(null, product.getString("description"), "text/html", "UTF-8", null);

		return root;
	}	

	private class InternalPagerAdapter extends FragmentPagerAdapter {

		public InternalPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is only reached after the reload has created slideshowFragments, because
			// getCount returns 0 before then.
			ProductImageFragment fragment = (ProductImageFragment) slideshowFragments.get(position);

			// Lazy load the fragments
			if (fragment == null) {
				fragment = new ProductImageFragment();
				slideshowFragments.set(position, fragment);
			}

			// Set the product image
			fragment.setUrl(((AnodeObject) product.getList("product_images").get(position)).getFile("asset", "medium").getUrl());

			return fragment;
		}

		@Override
		public int getCount() {
			// Reports no pages until the reload has sized the slots, so getItem never sees a null
			// list.
			if (slideshowFragments == null) {
				return 0;
			}

			return product.getList("product_images").size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is reported as changed, so each notifyDataSetChanged makes the pager
			// rebuild all of its pages.
			return POSITION_NONE;
		}

	}	
}
