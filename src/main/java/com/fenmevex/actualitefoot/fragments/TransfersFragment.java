/*
 * Shows a swipe-refreshable list of transfer entries fetched as a JSON array from
 * R.string.url_transfers, falling back to rows in the TRANSFERS table when a request fails.
 * onCreateView binds transfersList to the adapter and queues the first request, whose success
 * handler parses, caches and redraws. It then installs the refresh and row-click listeners.
 * transfersList is the one list shared by the adapter, jsonParser and the cache methods, so every
 * path clears or refills it in place and then calls notifyDataSetChanged. Tapping a row opens its
 * link in WebViewActivity after a progress delay if a network is connected, otherwise a snackbar
 * offers Wi-Fi settings.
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

public class TransfersFragment extends Fragment {

    /**
     * Key under which newInstance stores the position and onCreate reads it back.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Dialog of the most recent tap; stays non-null until hidePDialog dismisses it.
     */
    private ProgressDialog pDialog = null;

    private static final int OPEN_DELAY_MS = 4000;
    /**
     * Uses the Looper of the thread that creates the fragment; the delayed article opening is
     * posted on it, and the runnable's removeCallbacks acts on this same handler.
     */
    private Handler mHandler = new Handler();
    /**
     * Link of the last tapped row, read later by mWebViewCharged.
     */
    private String itemLink;


    /**
     * Read once in onCreateView and reused by each refresh request.
     */
    private String url;
    private AppEntityListAdapter adapter;
    /**
     * The adapter keeps this list object, so loads mutate it in place instead of assigning a new
     * list.
     */
    private ArrayList<AppEntity> transfersList = new ArrayList<AppEntity>();


    /**
     * The position lives in the arguments bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static TransfersFragment newInstance(int position) {
        TransfersFragment f = new TransfersFragment();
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

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View view = inflater.inflate(R.layout.tabs_fragment, container, false);
        url = getActivity().getString(R.string.url_transfers);
        ListView listView = (ListView) view.findViewById(R.id.tab_list);
        // The adapter reads transfersList directly, so a change needs only notifyDataSetChanged to
        // show.
        adapter = new AppEntityListAdapter(getActivity() , transfersList);
        listView.setAdapter(adapter);

        // First load: success rebuilds the list from the response and writes it to the cache; any
        // Volley error reloads the list from the TRANSFERS table.
        JsonArrayRequest transfersReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // jsonParser only appends, so without this clear each load would stack a
                        // second copy of the entries.
                        transfersList.clear();
                        jsonParser(response , transfersList);
                        // Writing the cache right after parsing makes the TRANSFERS table match
                        // what is on screen, which getCache returns after a later failure.
                        makeCache();
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: " + error.getMessage());
                // If the table has no rows, the list ends up empty.
                getCache();
                adapter.notifyDataSetChanged();
            }
        });

        // Volley delivers these callbacks on the main thread, so they can change transfersList and
        // the adapter directly.
        AppController.getInstance().addToRequestQueue(transfersReq);
        final SwipeRefreshLayout transfertswipe = (SwipeRefreshLayout) view.findViewById(R.id.tab_swipe);
        transfertswipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The spinner goes off after 2000 ms, before the request is queued, so its length
                // is fixed and unrelated to the response.
                transfertswipe.setRefreshing(true);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        transfertswipe.setRefreshing(false);
                        // A successful refresh skips makeCache, so the TRANSFERS table keeps the
                        // rows from the most recent initial load.
                        JsonArrayRequest transfersReq = new JsonArrayRequest(url,
                                new Response.Listener<JSONArray>() {
                                    @Override
                                    public void onResponse(JSONArray response) {
                                        transfersList.clear();
                                        jsonParser(response , transfersList);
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

                        AppController.getInstance().addToRequestQueue(transfersReq);
                        // The request is only queued here, so this logs the count from before the
                        // refresh's response.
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
                // getActiveNetworkInfo returns null when no default network exists, which the null
                // check guards before isConnected.
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                if(activeNetwork != null && activeNetwork.isConnected()){
                    pDialog = new android.app.ProgressDialog(getActivity());
                    pDialog.setMessage(getActivity().getString(R.string.prog_bar_text));
                    pDialog.show();
                    // The link is stored for the delayed runnable; another tap within 4000 ms
                    // replaces it.
                    itemLink = transfersList.get(position).getLink();
                    // The article opens after OPEN_DELAY_MS, 4000 ms, with the progress dialog
                    // showing meanwhile.
                    mHandler.postDelayed(mWebViewCharged, OPEN_DELAY_MS);
                }else {
                    // Its Connect action opens the system Wi-Fi settings.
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
        // Opens nothing if the activity is gone or finishing. removeCallbacks drops any other
        // pending post of this runnable, so taps at 0 ms and 1500 ms open one article, at 4000 ms,
        // using the link from the second tap.
        public void run() {
            if(getActivity() != null && !getActivity().isFinishing()){
                mHandler.removeCallbacks(this);
                // The link is passed under the key "link"; the dialog is dismissed only after the
                // activity has been started.
                Intent intent = new Intent(getActivity().getApplicationContext() , WebViewActivity.class);
                intent.putExtra("link" , itemLink);
                startActivity(intent);
                hidePDialog();
            }
        }
    };
    /**
     * Nulling pDialog after dismissing makes a repeated call do nothing.
     */
    private void  hidePDialog(){
        if(pDialog != null){
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Empties the TRANSFERS table before writing; T_TRANSFERS passed to addEntity selects this
     * tab's table.
     */
    private void makeCache(){
        DatabaseHandler db = new DatabaseHandler(AppController.getInstance());
        // A delete with a null where clause removes every TRANSFERS row; addEntity then inserts
        // the current entries in list order.
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.delete("TRANSFERS", null, null);
        for(int i = 0 ; i < transfersList.size() ; i++){
            db.addEntity(transfersList.get(i) , DatabaseHandler.T_TRANSFERS);
        }
        db.close();
    }
    private void getCache(){
        DatabaseHandler db = new DatabaseHandler(AppController.getInstance());
        transfersList.clear();
        // The list takes whatever getAllEntities returns for the TRANSFERS table, replacing its
        // previous contents.
        transfersList.addAll(db.getAllEntities("TRANSFERS"));
    }
    /**
     * Appends one entry per element with "title", "link" and "imglink"; a missing key makes
     * getString throw JSONException and skips just that element. Four elements with one lacking
     * "imglink" yield three entries.
     */
    private void jsonParser(JSONArray data , ArrayList<AppEntity> myList){
        for(int i = 0 ; i < data.length() ; i++){
            try {
                JSONObject obj = data.getJSONObject(i);
                AppEntity aTransfert = new AppEntity();
                aTransfert.setTitle(obj.getString("title"));
                aTransfert.setLink(obj.getString("link"));
                aTransfert.setImageURL(obj.getString("imglink"));
                if(aTransfert.getImageURL()!= null)
                    myList.add(aTransfert);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
