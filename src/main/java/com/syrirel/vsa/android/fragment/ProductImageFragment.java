package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.syrirel.vsa.android.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.net.URL;

/**
 * Swipable displays images in the product detail page.
 */
public class ProductImageFragment extends Fragment
{
	/**
	 * Must be set through setUrl before the view is created, because onCreateView calls
	 * url.toString(). It is kept in the saved state for a fragment the system recreates.
	 */
	private URL url;
	private ImageView imageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			this.url = (URL) savedInstanceState.getSerializable("url");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("url", this.url);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		View view = inflater.inflate(R.layout.product_image, container, false);
		
		this.imageView = (ImageView) view.findViewById(R.id.product_detail_product_image);
		
		UrlImageViewHelper.setUrlDrawable(this.imageView, url.toString());
		
		return view;
	}
	
	public URL getUrl()
	{
		return this.url;
	}
	
	public void setUrl(URL url)
	{
		this.url = url;
		// Before onCreateView only the field is stored. onCreateView loads the image later.
		if(imageView != null)
		{
			UrlImageViewHelper.setUrlDrawable(this.imageView, url.toString());
		}
	}
}
