/*
 * Lets the user pick a place near the device from a Places web search and hands the chosen place's
 * details to the hosting LocationSearchActivity. A Google Play location client is built in
 * onCreateView, connected in onStart and asks for high-accuracy fixes in onConnected. The fields
 * query and lastLocation are shared by the location callbacks and startPlacesSearch: a search runs
 * only when lastLocation is set, so the first fix starts any search requested before it.
 * PlacesSearch fetches and lists the results, and a tap on a row starts PlacesDetail for that
 * row's reference. Both tasks build their URLs from baseUrl and apiKey, which onCreate reads from
 * manifest metadata.
 */
package com.syrirel.vsa.android.fragment;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.utils.URLEncodedUtils;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.syrirel.vsa.android.R;
import com.syrirel.vsa.android.activity.LocationSearchActivity;
import com.syrirel.vsa.android.adapter.PlacesListAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Host activity, set by a cast in onCreateView; PlacesDetail returns the chosen place through
     * it, so the fragment must sit inside a LocationSearchActivity or the cast throws
     * ClassCastException.
     */
    private LocationSearchActivity context = null;

    private ListView listView = null;
    private ProgressBar progressBar = null;
    private GoogleApiClient locationClient = null;
    private LocationRequest locationRequest = null;

    /**
     * Last search term given to startPlacesSearch, kept so the first location fix can run it; null
     * or empty means no keyword is sent.
     */
    private String query = null;
    /**
     * Most recent fix; it stays null until the first one arrives, and searches are skipped while
     * it is null.
     */
    private Location lastLocation = null;

    /**
     * Results array of the latest search; the row click listener indexes into it by row position,
     * so it must keep the same order as the list given to the adapter.
     */
    private JSONArray placesObjectList = null;
    private JSONObject placeObject = null;

    /**
     * Both stay null if the package lookup in onCreate throws.
     */
    private String baseUrl = null;
    private String apiKey = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    // Read baseUrl and apiKey from AndroidManifest.xml.
        try {
            // GET_META_DATA is needed for metaData to be filled from the manifest's meta-data
            // entries.
            Bundle metadata =
                    this.getActivity().getApplicationContext().getPackageManager().getApplicationInfo(
                            this.getActivity().getPackageName(), PackageManager.GET_META_DATA
                    ).metaData;

            baseUrl = metadata.getString("com.syrirel.vsa.android.GOOGLE_PLACES_BASE_URL");
            apiKey = metadata.getString("com.syrirel.vsa.android.GOOGLE_PLACES_API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(this.getClass().toString(), "onCreate", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cast here rather than in onCreate; the list adapter and the detail result both use it.
        context = (LocationSearchActivity)this.getActivity();

    // Gather location from Google Play Location Services.
        locationClient =
                new GoogleApiClient.Builder(this.getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    // Read list view from layout.
        View view = inflater.inflate(R.layout.modal_list, container, false);

        progressBar = (ProgressBar)view.findViewById(R.id.modal_list_progress_bar);
        // Hidden at start; a finished search hides it again.
        progressBar.setVisibility(View.GONE);

        listView = (ListView)view.findViewById(R.id.modal_list_view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onConnected runs only after this connection succeeds, so no fix and no search can happen
        // before onStart.
        locationClient.connect();
    }

    @Override
    public void onStop() {
        // Pairs with connect in onStart, so each restart reconnects and onConnected requests
        // updates again.
        locationClient.disconnect();

        super.onStop();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("VSA", "GoogleApiClient connection has been suspend");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logged; with no connection no fix arrives and no search runs.
        Log.i("VSA", "GoogleApiClient connection has failed");
    }

    @Override
    public void onConnected(Bundle bundle) {
        // High-accuracy fixes arrive about every 1000 ms. Each one replaces lastLocation; only the
        // first one starts the search.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);

        // If no fix has arrived yet, the search below does nothing and the first fix starts it.
        LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);

        // Start initial location search using the current search query.
        startPlacesSearch(query);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Must be computed before the assignment, because lastLocation is never null afterwards.
        // For example, fix A starts a search; fixes B and C only replace lastLocation, which the
        // next startPlacesSearch call uses.
        boolean firstFix = lastLocation == null;
        lastLocation = location;

        if (firstFix) {
            startPlacesSearch(query);
        }
    }

    /**
     * ***************************************************************************************************************
     * Public API
     */

    public void startPlacesSearch(String searchQuery) {
        // Stored even when no fix exists yet, so onLocationChanged can run it later.
        query = searchQuery;

        // Search only once a location is available.
        if (lastLocation != null) {
            // Each call starts a new task and no earlier one is cancelled; the list shows
            // whichever result is processed last.
            new PlacesSearch().execute(query);
        }
    }

    /**
     * ***************************************************************************************************************
     * Internal classes
     */

    // Query Google Places API with search term and current location.
    private class PlacesSearch extends AsyncTask<String, Void, String> {
        /**
         * Tries each query in turn and stops after the first one answered with HTTP 200; a non-200
         * answer or an exception moves on to the next one. Only one query is ever passed, so a
         * failed request returns an empty string.
         */
        @Override
        protected String doInBackground(String... queries) {
            StringBuilder builder = new StringBuilder();

            for (String query : queries) {
                HttpClient client = new DefaultHttpClient();

                try {
                    List<NameValuePair> queryList = new ArrayList<>();

                    queryList.add(new BasicNameValuePair("key", apiKey));
                    queryList.add(new BasicNameValuePair("radius", "1000"));
                    queryList.add(new BasicNameValuePair("sensor", "true"));

                    // Set when the task was started; read here on the background thread.
                    if (lastLocation != null) {
                        // %f in Locale.US gives six decimals with a point, e.g. "47.606200,-122.332100".
                        String latLngText = String.format(Locale.US, "%f,%f", lastLocation.getLatitude(), lastLocation.getLongitude());
                        queryList.add(new BasicNameValuePair("location", latLngText));
                    }

                    // Without a keyword the request lists every place within the radius.
                    if (query != null && query.length() > 0) {
                        queryList.add(new BasicNameValuePair("keyword", query));
                    }

                    // URLEncodedUtils form-encodes names and values as UTF-8, so a keyword such as
                    // "coffee shop" is sent as "coffee+shop".
                    URI uri = new URI(baseUrl + "/search/json?" + URLEncodedUtils.format(queryList, "utf-8"));
                    HttpResponse response = client.execute(new HttpGet(uri));

                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        InputStream content = entity.getContent();
                        InputStreamReader reader = new InputStreamReader(content);
                        BufferedReader buffer = new BufferedReader(reader);

                        String line = "";

                        // readLine drops line breaks; joining the lines still gives valid JSON
                        // because breaks between JSON tokens carry no meaning.
                        while ((line = buffer.readLine()) != null) {
                            builder.append(line);
                        }

                        break;
                    }
                } catch (Exception e) {
                    // Failures are printed and swallowed; the builder stays empty for that query.
                    e.printStackTrace();
                }
            }
            return builder.toString();
        }

        /**
         * Runs on the main thread. An empty result makes new JSONObject throw JSONException, which
         * is caught, so a failed search leaves the old list and the progress bar as they were; a
         * body without "results" is handled the same way.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                placesObjectList = jsonObject.getJSONArray("results");

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                // The copy keeps the array's order, so a row position maps back to the same entry
                // in placesObjectList.
                List<JSONObject> placeObjectList = new ArrayList<>();
                for (int index = 0; index < placesObjectList.length(); index++) {
                    placeObjectList.add(placesObjectList.getJSONObject(index));
                }

                PlacesListAdapter listAdapter =
                        new PlacesListAdapter(context, placeObjectList, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The adapter is expected to tag each clicked view with its
                                // ViewHolder, whose position is the row index.
                                PlacesListAdapter.ViewHolder viewHolder = (PlacesListAdapter.ViewHolder)view.getTag();

                                try {
                                    // Reads the field at click time, which always holds the latest
                                    // search's array.
                                    JSONObject placeObject = placesObjectList.getJSONObject(viewHolder.position);
                                    String reference = placeObject.getString("reference");

                                    new PlacesDetail().execute(reference);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                // A fresh adapter replaces the old one on every search rather than updating it.
                listView.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Query Google Places API with reference to selected item in list view.
    private class PlacesDetail extends AsyncTask<String, Void, String> {
        /**
         * Only references[0] is used; the row click passes exactly one reference. A 200 answer
         * returns the joined body, and anything else, including an exception, returns an empty
         * string.
         */
        @Override
        protected String doInBackground(String... references) {
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();

            try {
                List<NameValuePair> queryList = new ArrayList<>();

                queryList.add(new BasicNameValuePair("key", apiKey));
                queryList.add(new BasicNameValuePair("sensor", "true"));
                queryList.add(new BasicNameValuePair("reference", references[0]));

                URI uri = new URI(baseUrl + "/details/json?" + URLEncodedUtils.format(queryList, "utf-8"));
                HttpResponse response = client.execute(new HttpGet(uri));

                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    InputStreamReader reader = new InputStreamReader(content);
                    BufferedReader buffer = new BufferedReader(reader);

                    String line = "";

                    while ((line = buffer.readLine()) != null) {
                        builder.append(line);
                    }

                    return builder.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The empty string makes onPostExecute's JSON parse fail, so nothing is sent to the
            // activity.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Throws JSONException, caught below, when the body has no "result" object.
                placeObject = jsonObject.getJSONObject("result");

                // Hands the full detail object to the activity; the fragment does nothing more
                // with it.
                context.returnSelectedPlaceResult(placeObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
