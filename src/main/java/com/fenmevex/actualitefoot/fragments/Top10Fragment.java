/*
 * Shows a swipe-refreshable list of top-ten entries loaded as a JSON array from
 * R.string.url_top10, and falls back to rows in the TOP table when a request fails. onCreateView
 * binds top10List to the adapter and queues the first request, whose success handler parses,
 * caches and redraws. It also installs the refresh and row-click listeners. top10List is the one
 * list shared by the adapter, jsonParser and the cache methods, so each path refills it in place
 * before notifyDataSetChanged. A tapped row opens its link in WebViewActivity after a progress
 * delay when a network is connected, and otherwise shows a snackbar leading to Wi-Fi settings.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class Top10Fragment extends Fragment {


    /**
     * Key under which newInstance stores the tab position and onCreate reads it back.
     */
    private static final String ARG_POSITION = "position";

    private static final int OPEN_DELAY_MS = 4000;
    /**
     * Bound to the Looper of the thread that creates the fragment; mWebViewCharged is posted here
     * and removes its own pending posts from this handler.
     */
    private Handler mHandler = new Handler();
    /**
     * Link of the last tapped row, read when mWebViewCharged fires.
     */
    private String itemLink;
    /**
     * Dialog of the latest tap; hidePDialog dismisses it and resets the field to null.
     */
    private ProgressDialog pDialog = null;

    private String url;
    /**
     * Kept as a field, while the click listener is still set up inside onCreateView.
     */
    private ListView listView;
    private AppEntityListAdapter adapter;
    /**
     * The adapter holds this exact list, so its contents are changed in place and never replaced.
     */
    private ArrayList<AppEntity> top10List = new ArrayList<AppEntity>();


    /**
     * The position is kept in the arguments bundle, which the framework restores on recreation.
     */
    public static Top10Fragment newInstance(int position) {
        Top10Fragment f = new Top10Fragment();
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

        View view = inflater.inflate(R.layout.tabs_fragment, container, false);

        url = getActivity().getString(R.string.url_top10);
        listView = (ListView) view.findViewById(R.id.tab_list);
        // The adapter reads top10List directly; notifyDataSetChanged after each change makes it
        // redraw.
        adapter = new AppEntityListAdapter(getActivity() , top10List);
        listView.setAdapter(adapter);

        // First load: success rebuilds the list and writes it to the TOP table; any Volley error
        // refills the list from that table instead.
        JsonArrayRequest Top10Req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        top10List.clear();
                        jsonParser(response , top10List);
                        // Caching after parsing means a later failed load shows exactly this list.
                        makeCache();
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With an empty table the list simply becomes empty.
                getCache();
                adapter.notifyDataSetChanged();
            }
        });

        AppController.getInstance().addToRequestQueue(Top10Req);

        final SwipeRefreshLayout Top10wipe = (SwipeRefreshLayout) view.findViewById(R.id.tab_swipe);
        Top10wipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The spinner is turned off after 2500 ms, before the request is queued, so its
                // duration is fixed rather than tied to the response.
                Top10wipe.setRefreshing(true);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Top10wipe.setRefreshing(false);
                        // A successful refresh does not call makeCache, so the TOP table keeps the
                        // rows from the most recent initial load.
                        JsonArrayRequest Top10Req = new JsonArrayRequest(url,
                                new Response.Listener<JSONArray>() {
                                    @Override
                                    public void onResponse(JSONArray response) {
                                        top10List.clear();
                                        jsonParser(response , top10List);
                                        adapter.notifyDataSetChanged();
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                getCache();
                                adapter.notifyDataSetChanged();
                            }
                        });

                        AppController.getInstance().addToRequestQueue(Top10Req);
                    }
                }, 2500);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConnectivityManager conMgr = (ConnectivityManager) getActivity().
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null without a default network, which the null
                // check covers before isConnected.
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                if(activeNetwork != null && activeNetwork.isConnected()){
                    pDialog = new android.app.ProgressDialog(getActivity());
                    pDialog.setMessage(getActivity().getString(R.string.prog_bar_text));
                    pDialog.show();
                    // Stored for the delayed runnable, so a second tap within 4000 ms replaces it.
                    itemLink = top10List.get(position).getLink();
                    // The article opens only after OPEN_DELAY_MS, 4000 ms, while the progress
                    // dialog stays on screen.
                    mHandler.postDelayed(mWebViewCharged, OPEN_DELAY_MS);
                }else {
                    // The Connect action opens the system Wi-Fi settings.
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
        // Nothing happens if the activity is gone or finishing. removeCallbacks cancels any other
        // pending post of this runnable, so taps at 0 ms and 1000 ms open one article, at 4000 ms,
        // with the second tap's link.
        public void run() {
            if(getActivity() != null && !getActivity().isFinishing()){
                mHandler.removeCallbacks(this);
                Intent intent = new Intent(getActivity().getApplicationContext() , WebViewActivity.class);
                intent.putExtra("link" , itemLink);
                startActivity(intent);
                hidePDialog();
            }
        }
    };
    /**
     * Setting pDialog to null makes a second call a no-op.
     */
    private void  hidePDialog(){
        if(pDialog != null){
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Wipes the TOP table, then stores each entry with T_TOP so it goes into this tab's table.
     */
    private void makeCache(){
        DatabaseHandler db = new DatabaseHandler(AppController.getInstance());
        // The delete with a null where clause clears every row of TOP before the entries are added
        // in list order.
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.delete("TOP", null, null);
        for(int i = 0 ; i < top10List.size() ; i++){
            db.addEntity(top10List.get(i) , DatabaseHandler.T_TOP);
        }
        db.close();
    }
    private void getCache(){
        DatabaseHandler db = new DatabaseHandler(AppController.getInstance());
        top10List.clear();
        // Replaces the list contents with all rows getAllEntities returns for the TOP table.
        top10List.addAll(db.getAllEntities("TOP"));
    }

    /**
     * Takes a raw ArrayList, so the compiler does not check the element type; it receives only
     * AppEntity objects here.
     */
    private void jsonParser(JSONArray data , ArrayList myList){
        // The list is cleared here as well, so any caller gets exactly the parsed entries even
        // without clearing first.
        myList.clear();
        for(int i = 0 ; i < data.length() ; i++){
            try {
                JSONObject obj = data.getJSONObject(i);
                AppEntity aTop10 = new AppEntity();
                aTop10.setTitle(obj.getString("title"));
                aTop10.setLink(obj.getString("link"));
                aTop10.setImageURL(obj.getString("imglink"));
                // Each element needs "title", "link" and "imglink"; a missing key makes getString
                // throw, and only that element is dropped while the loop goes on.
                if(aTop10.getImageURL() != null)
                    myList.add(aTop10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
