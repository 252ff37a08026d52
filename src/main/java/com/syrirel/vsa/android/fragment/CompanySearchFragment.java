/*
 * Searches companies by text and hands the company the user picks back to CompanySearchActivity.
 * startCompanySearch queries the company endpoint ordered by name, stores the results and sends a
 * message to handler. The handler builds a CompanyListAdapter that marks selectedCompanyId and
 * binds it to the list. The activity reference and the views are set in onCreateView, so searches
 * must start after that.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.CompanySearchActivity;
import com.syrirel.vsa.android.adapter.CompanyListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CompanySearchFragment extends Fragment {

  private CompanySearchActivity context;
  private ListView listView;
  private ProgressBar progressBar = null;
  private List<AnodeObject> companyObjectList;
  /**
   * Passed to the adapter on every rebuild, so set it before a search if the current choice should
   * be marked. Null is passed through unchanged.
   */
  public Long selectedCompanyId;

  private final static int MSG_UPDATE_COMPANIES = 1;

  public CompanySearchFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The cast throws ClassCastException for any host other than CompanySearchActivity.
    this.context = (CompanySearchActivity)getActivity();

    View view = inflater.inflate(R.layout.modal_list, container, false);

    progressBar = (ProgressBar) view.findViewById(R.id.modal_list_progress_bar);
    // Stays hidden until a search starts.
    progressBar.setVisibility(View.GONE);

    listView = (ListView) view.findViewById(R.id.modal_list_view);

    return view;

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Handles messages on the looper of the thread that constructed the fragment, which keeps list
   * and progress changes out of the query callback.
   */
  protected Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (progressBar != null) {
        progressBar.setVisibility(View.GONE);
      }

      switch (msg.what) {
      case MSG_UPDATE_COMPANIES: {
        // Any error while building or binding the adapter is logged and dropped, and the previous
        // list stays in place.
        try {
          CompanyListAdapter adapter = new CompanyListAdapter(context, companyObjectList, selectedCompanyId,
              new View.OnClickListener() {
            @Override
            public void onClick(View v) {     
              CompanyListAdapter.ViewHolder viewHolder = (CompanyListAdapter.ViewHolder) v.getTag();
              AnodeObject company = companyObjectList.get(viewHolder.position);
              // The company object at the tapped row's holder position in companyObjectList goes
              // to the activity.
              context.returnSelectedCompanyResult(company);
            }
          });
          listView.setAdapter(adapter);
          adapter.notifyDataSetChanged();
        } catch (Throwable e) {
          Log.e("CompanySearchFragment.handler", "CompanySearchFragment.handler.handleMessage()", e);
        }
        break;
      }
      }

    }
  };

  public void startCompanySearch(String query) {
    AnodeQuery companyQuery = new AnodeQuery("/company");
    companyQuery.setOrderBy("name");
    // Shown here and hidden again by the handler when the results arrive.
    progressBar.setVisibility(View.VISIBLE);
    ObjectsResultCallback callback =        
        new ObjectsResultCallback() {
      @Override
      public void done(List<AnodeObject> result) {
        companyObjectList = result;

        android.os.Message msg = android.os.Message.obtain();
        msg.what = MSG_UPDATE_COMPANIES;
        handler.sendMessage(msg);

      }
    };

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("query", query));
    companyQuery.findObjects("search", params, callback);


  }

}
