/*
 * Shows a swipe-refreshable list of news entries loaded as a JSON array from R.string.url_news,
 * and falls back to rows in the NEWS table when a request fails. onCreateView wires everything. It
 * binds newsList to the adapter and queues the first request, whose success handler parses, caches
 * and redraws. It also installs the refresh and row-click listeners. newsList is the one list
 * shared by the adapter, jsonParser and the cache methods, so each path refills it in place before
 * calling notifyDataSetChanged. A tapped row opens its link in WebViewActivity after a progress
 * delay when a network is connected; otherwise a snackbar offers the Wi-Fi settings.
 */
package com.fenmevex.actualitefoot.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.fenmevex.actualitefoot.R;
import com.fenmevex.actualitefoot.activities.WebViewActivity;
import com.fenmevex.actualitefoot.adapter.AppEntityListAdapter;
import com.fenmevex.actualitefoot.controller.AppController;
import com.fenmevex.actualitefoot.dbmanager.DatabaseHandler;
import com.fenmevex.actualitefoot.model.AppEntity;
import com.gc.materialdesign.widgets.SnackBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment{

    private final String TAG = NewsFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the tab position in the arguments bundle and onCreate
     * reads it back.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Progress dialog of the latest row tap; it stays non-null until hidePDialog dismisses it.
     */
    private ProgressDialog pDialog = null;

    private static final int OPEN_DELAY_MS = 4000;
    /**
     * A Handler built with no arguments uses the Looper of the thread that creates the fragment,
     * so mWebViewCharged runs there, and its removeCallbacks call clears only posts made on this
     * same handler.
     */
    private Handler mHandler = new Handler();
    /**
     * Link of the most recently tapped row, written by the click listener and read later by
     * mWebViewCharged.
     */
    private String itemLink;

    private AppEntityListAdapter adapter;
    /**
     * Set once in onCreateView and reused by every refresh request.
     */
    private String url;
    /**
     * The adapter keeps this exact list, so each load changes its contents in place with clear and
     * addAll rather than assigning a new list.
     */
    private ArrayList<AppEntity> newsList = new ArrayList<AppEntity>();

    /**
     * The position goes into the arguments bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static NewsFragment newInstance(int position) {
        NewsFragment f = new NewsFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tabs_fragment, container, false);
        url = getActivity().getString((R.string.url_news));
        ListView listView = (ListView) view.findViewById(R.id.tab_list);
        // The adapter reads newsList directly, so each change to the list only needs
        // notifyDataSetChanged to redraw.
        adapter = new AppEntityListAdapter(getActivity() , newsList);
        listView.setAdapter(adapter);

        // First load: on success the list is rebuilt from the response and written to the cache;
        // on any Volley error it is refilled from the NEWS table instead.
        JsonArrayRequest NewsReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // jsonParser only appends, so the old entries must be cleared first or
                        // each load would duplicate them.
                        newsList.clear();
                        jsonParser(response , newsList);
                        // Caching right after parsing keeps the NEWS table equal to the list just
                        // shown, which is what getCache returns on a later failed load.
                        makeCache();
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: " + error.getMessage());
                // If the table has no rows, newsList ends up empty and the list shows nothing.
                getCache();
                adapter.notifyDataSetChanged();
            }
        });

        // Volley delivers the listener callbacks on the main thread, so they can touch newsList
        // and the adapter directly.
        AppController.getInstance().addToRequestQueue(NewsReq);
        final SwipeRefreshLayout Newswipe = (SwipeRefreshLayout) view.findViewById(R.id.tab_swipe);
        Newswipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The spinner is switched off after 2000 ms, before the new request is even
                // queued, so how long it shows does not depend on the network.
                Newswipe.setRefreshing(true);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Newswipe.setRefreshing(false);
                        // Unlike the first load, a successful refresh does not call makeCache, so
                        // the NEWS table keeps the rows written by the most recent initial load.
                        JsonArrayRequest NewsReq = new JsonArrayRequest(url,
                                new Response.Listener<JSONArray>() {
                                    @Override
                                    public void onResponse(JSONArray response) {
                                        newsList.clear();
                                        jsonParser(response , newsList);
                                        adapter.notifyDataSetChanged();
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                VolleyLog.d("Error: " + error.getMessage());
                                adapter.notifyDataSetChanged();
                                getCache();
                                adapter.notifyDataSetChanged();
                            }
                        });

                        AppController.getInstance().addToRequestQueue(NewsReq);
                        // The request has only been queued at this point, so the count is that of
                        // the list before this refresh's response arrives.
                        Log.e("adapter count" , adapter.getCount() + "");
                    }
                }, 2000);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConnectivityManager conMgr = (ConnectivityManager) getActivity().
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when there is no default network, hence the
                // null check before isConnected.
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                if(activeNetwork != null && activeNetwork.isConnected()){
                    pDialog = new android.app.ProgressDialog(getActivity());
                    pDialog.setMessage(getActivity().getString(R.string.prog_bar_text));
                    pDialog.show();
                    // The link is saved now and read when the delayed runnable fires, so a
                    // second tap within 4000 ms replaces the saved link.
                    itemLink = newsList.get(position).getLink();
                    // The article opens only after OPEN_DELAY_MS (4000 ms), while the
                    // progress dialog stays on screen.
                    mHandler.postDelayed(mWebViewCharged, OPEN_DELAY_MS);
                }else {
                    // The snackbar's Connect action opens the system Wi-Fi settings screen.
                    SnackBar snackbar = new SnackBar(getActivity(), getString(R.string.no_cnx_msj), "Connect", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent (Settings.ACTION_WIFI_SETTINGS));
                        }
                    });
                    snackbar.setIndeterminate(true);
                    snackbar.show();
                }
            }
        });

        return view;
    }
    // Opens the selected article once the progress dialog delay has elapsed
    private Runnable mWebViewCharged 	= new Runnable() {
        // If the activity is gone or finishing, nothing opens. removeCallbacks drops any other
        // queued post of this runnable, so two taps within 4000 ms open one article, using the
        // link of the second tap.
        public void run() {
            if(getActivity() != null && !getActivity().isFinishing()){
                mHandler.removeCallbacks(this);
                // The link travels under the key "link", and the dialog is hidden only after the
                // activity has been started.
                Intent intent = new Intent(getActivity().getApplicationContext() , WebViewActivity.class);
                intent.putExtra("link" , itemLink);
                startActivity(intent);
                hidePDialog();
            }
        }
    };
    /**
     * Nulling the field after dismissing makes a repeated call do nothing.
     */
    private void  hidePDialog(){
        if(pDialog != null){
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Replaces the whole NEWS table with the current list; the T_NEWS passed to addEntity selects
     * this tab's table.
     */
    private void makeCache(){
        DatabaseHandler db = new DatabaseHandler(AppController.getInstance());
        // A delete with a null where clause removes every row of NEWS; addEntity then inserts the
        // current entries one by one in list order.
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.delete("NEWS", null, null);
        for(int i = 0 ; i < newsList.size() ; i++){
            db.addEntity(newsList.get(i) , DatabaseHandler.T_NEWS);
        }
        db.close();
    }
    /**
     * Replaces the list contents with whatever getAllEntities returns for the NEWS table.
     */
    private void getCache(){
        DatabaseHandler db = new DatabaseHandler(AppController.getInstance());
        newsList.clear();
        newsList.addAll(db.getAllEntities("NEWS"));
        db.close();
    }
    /**
     * Appends one entry per element that has "title", "link" and "imglink". getString throws
     * JSONException for a missing key, which skips only that element. For a three-element array
     * whose second element lacks "link", two entries are added.
     */
    private void jsonParser(JSONArray data ,ArrayList<AppEntity> myList){
        for(int i = 0 ; i < data.length() ; i++){
            try {
                JSONObject obj = data.getJSONObject(i);
                AppEntity aNews = new AppEntity();
                aNews.setTitle(obj.getString("title"));
                aNews.setLink(obj.getString("link"));
                aNews.setImageURL(obj.getString("imglink"));
                if(aNews.getImageURL()!= null)
                    myList.add(aNews);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
