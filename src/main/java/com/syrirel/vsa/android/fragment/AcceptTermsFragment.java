/*
 * Shows the terms page from the app's assets in a web view and, when the hosting activity
 * implements AcceptTermsDelegate, lets the user accept the terms with a button. onCreateView picks
 * up the delegate, loads the HTML through getTermsHtml and wires the button. Without a delegate
 * the button's layout is hidden, so the terms are shown read-only.
 */
package com.syrirel.vsa.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.syrirel.vsa.android.AcceptTermsDelegate;
import com.syrirel.vsa.android.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AcceptTermsFragment extends Fragment {

  private Context context;
  public AcceptTermsDelegate delegate;

  public AcceptTermsFragment() {
  }

  public static AcceptTermsFragment newInstance(boolean xxx) {
    AcceptTermsFragment fragment = new AcceptTermsFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    context = getActivity();

    // The delegate is taken from the activity on each view creation; a host that does not
    // implement the interface leaves it null, and the button setup below checks for that.
    if (context instanceof AcceptTermsDelegate) {
      delegate = (AcceptTermsDelegate) context;
    }

    View view = inflater.inflate(R.layout.accept_terms, container, false);

    String htmlText = getTermsHtml();
    WebView webview = (WebView) view.findViewById(R.id.terms_webview);
    // The HTML is passed as a string with empty base and history URLs.
    webview.loadDataWithBaseURL("", htmlText, "text/html", "UTF-8", "");

    Button acceptTermsButton = (Button) view.findViewById(R.id.button_accept_terms);
    View buttonAcceptTermsLayout = view.findViewById(R.id.button_accept_terms_layout);
    if (delegate != null) {
      acceptTermsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          delegate.onAcceptTerms();
        }
      });
    } else {
      buttonAcceptTermsLayout.setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    getActivity().setTitle(R.string.terms_and_conditions_title);
  }   

  /**
   * Reads terms.html line by line; readLine drops the line breaks, so the lines are joined with
   * nothing between them. Any failure while opening or reading returns the empty string, which
   * gives a blank page. It uses context, so it must run after onCreateView has set it.
   */
  private String getTermsHtml() {
    String retval = "";
    try {
      StringBuilder buf = new StringBuilder();
      InputStream json = (InputStream) context.getAssets().open("terms.html");
      InputStreamReader isr = new InputStreamReader(json);
      BufferedReader in = new BufferedReader(isr);
      String str;
      while((str = in.readLine()) != null) {
        buf.append(str);
      }
      in.close();
      retval = buf.toString();
    } catch(Exception e) {
    }
    return retval;
  }

}
