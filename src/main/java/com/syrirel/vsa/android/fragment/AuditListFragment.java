/*
 * Lists audit records from the backend, most recently updated first, and opens an audit for
 * editing when its row is tapped. Each onResume runs a fresh query. Its callback refills auditList
 * and posts to the main looper, where a new AuditListAdapter is built over that list and bound to
 * the list view. An empty-state header is shown when no audits come back. The host must be an
 * AuditActivity, because onCreate casts it and the click handler calls its showEditAudit.
 */
package com.syrirel.vsa.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.solvera.anode.AnodeObject;
import com.solvera.anode.AnodeQuery;
import com.solvera.anode.ObjectsResultCallback;
import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.AuditActivity;
import com.syrirel.vsa.android.adapter.AuditListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AuditListFragment extends Fragment {

  private AuditActivity context;
  private ListView listView;
  private ProgressBar progressBar = null;
  private List<AnodeObject> auditsList = new ArrayList<AnodeObject>();
  private final static int MSG_UPDATE_DISTRIBUTOR_AUDITS = 1;
  private View noAuditsMessageLayout;
  
  List<AnodeObject> auditList = new ArrayList<AnodeObject>();
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The cast throws ClassCastException if the fragment is attached to any other activity.
      this.context = (AuditActivity) this.getActivity();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.large_list, container, false);
    
    // Needed for onCreateOptionsMenu to be called, and that method also sets the activity title.
    setHasOptionsMenu(true);

    progressBar = (ProgressBar) view.findViewById(R.id.large_list_progress_bar);
    listView = (ListView) view.findViewById(R.id.large_list_view);
    
    // Inflated once per view and kept, so the same instance can be added as a list header and
    // later removed again.
    noAuditsMessageLayout = View.inflate(context, R.layout.no_audits_message, null);

    return view;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);

      inflater.inflate(R.menu.audits_list, menu);

      this.context.setTitle(R.string.audit);
  }
  

  @Override
  public void onResume() {
      super.onResume();
      getActivity().getActionBar().setLogo(R.drawable.ic_audit_header);
      
      // Runs on every resume, so returning from editing an audit reloads the list with any
      // changes.
      AnodeQuery query = new AnodeQuery("audit");

      query.setOrderBy("updated_at");
      query.setOrderDirection(AnodeQuery.OrderDirection.DECENDING);

      query.findAllObjects(new ObjectsResultCallback() {
          @Override
          public void done(List<AnodeObject> result) {
              // The list is refilled in place rather than replaced, so the adapter and the click
              // handler below read the same list object.
              auditList.clear();
              auditList.addAll(result);

              // The callback is not assumed to run on the UI thread, so all view changes are
              // posted to the main looper.
              new Handler(context.getMainLooper()).post(new Runnable() {
	          @Override
                  public void run() {
	              if (progressBar != null) {
		          progressBar.setVisibility(View.GONE);
		      }
	    	  
                      // Load audit items
                      AuditListAdapter adapter = new AuditListAdapter(context, auditList,
                          new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  AuditListAdapter.ViewHolder viewHolder = (AuditListAdapter.ViewHolder) v.getTag();
                                  // The position stored in the row's view holder indexes into
                                  // auditList, the list the adapter was built from.
                                  AnodeObject audit = auditList.get(viewHolder.position);
                                  context.showEditAudit(audit);
                              }
                          });
                      adapter.listItemLayoutResourceId = R.layout.audit_list_item;
                      
                      // The empty-state header is shown only when the query returns no audits, is
                      // added only once across resumes, and is removed once some exist.
                      if(auditList.size() > 0) {
                          listView.removeHeaderView(noAuditsMessageLayout);
                      } else if (listView.getHeaderViewsCount() == 0) {
                          listView.addHeaderView(noAuditsMessageLayout);
                      }
                      
                      // Replaces any previous adapter, so the list shows the latest query result.
                      listView.setAdapter(adapter);
                      adapter.notifyDataSetChanged();
                  }
              });
          }
      });
  }
  
}
