/*
 * Fetches a JSON array of video entries from a configured URL, shows it in a list, and keeps a
 * copy in a local SQLite table that is read back when a request fails. onCreateView builds the
 * list, queues the first request and sets up swipe-to-refresh. A successful first load rewrites
 * the cache, while a refresh response only replaces the in-memory list. videoList is shared by the
 * adapter, the parser and both cache methods, so each change to it is followed by
 * notifyDataSetChanged. Tapping a row while online shows a progress dialog and, after a delay,
 * opens that row's link in an external viewer; while offline, a snackbar offers the Wi-Fi
 * settings.
 */
package com.fenmevex.actualitefoot.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.fenmevex.actualitefoot.R;
import com.fenmevex.actualitefoot.adapter.VideosListAdapter;
import com.fenmevex.actualitefoot.controller.AppController;
import com.fenmevex.actualitefoot.dbmanager.DatabaseHandler;
import com.fenmevex.actualitefoot.model.AppEntity;
import com.gc.materialdesign.widgets.SnackBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosFragment extends Fragment {
   

	private static final String ARG_POSITION = "position";
	private Handler mHandler = new Handler();
	private static final int OPEN_DELAY_MS = 4000;
	private String itemLink;
	/**
	 * This is the single list handed to the adapter; it is always cleared and refilled in place,
	 * never reassigned, so the adapter keeps seeing the same object.
	 */
	private ArrayList<AppEntity> videoList = new ArrayList<AppEntity>();
	private VideosListAdapter adapter;
	private String url;
	private ProgressDialog pDialog;

	public static VideosFragment newInstance(int position) {
		VideosFragment fragment = new VideosFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.videos_fragment, container, false);
		
		// Stored in a field because both the first-load request and every refresh request read it.
		url = getActivity().getString(R.string.url_videos);

		ListView listView = (ListView) view.findViewById(R.id.videos_list);
		adapter = new VideosListAdapter(getActivity(), videoList);
		listView.setAdapter(adapter);

		
		JsonArrayRequest videosReq = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {

						// Clearing first makes the response replace the list rather than append to
						// it; makeCache then saves exactly what was just parsed.
						videoList.clear();
						jsonParser(response, videoList);
						makeCache();
						adapter.notifyDataSetChanged();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("Error: " + error.getMessage());
						// On failure the rows cached in the VIDEOS table replace the list; an
						// empty cache leaves the list empty.
						getCache();
						adapter.notifyDataSetChanged();
					}
				});

		AppController.getInstance().addToRequestQueue(videosReq);

		// Swipe to refresh
		final SwipeRefreshLayout videosSwipe = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_video);

		videosSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is shown for a fixed 3000 ms and hidden before the request is even
				// queued, so it does not track how long the request takes.
				videosSwipe.setRefreshing(true);
				(new Handler()).postDelayed(new Runnable() {
					@Override
					public void run() {
						videosSwipe.setRefreshing(false);

						JsonArrayRequest videosReq = new JsonArrayRequest(url,
								new Response.Listener<JSONArray>() {
									@Override
									public void onResponse(JSONArray response) {

										videoList.clear();

										jsonParser(response, videoList);

										adapter.notifyDataSetChanged();

									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										VolleyLog.d("Error: " + error.getMessage());
										getCache();
										adapter.notifyDataSetChanged();
									}
								});

						// Adding request to request queue
						AppController.getInstance().addToRequestQueue(videosReq);
					}
				}, 3000);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,
					long id) {

				// Check for network connectivity
				ConnectivityManager conMgr = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

				// getActiveNetworkInfo can return null when no network exists, so both the null
				// case and the not-connected case go to the snackbar.
				if (activeNetwork != null && activeNetwork.isConnected()) {

					pDialog = new ProgressDialog(getActivity());
					pDialog.setMessage(getActivity().getString(R.string.prog_bar_text));
					pDialog.show();

					// position indexes videoList directly, since it is the same list the adapter
					// displays.
					itemLink = videoList.get(position).getLink();

					// The link opens after OPEN_DELAY_MS (4000 ms) with the progress dialog
					// showing. Each tap posts the same runnable again, and a tap during the wait
					// moves itemLink.
					mHandler.postDelayed(mWebViewCharged, OPEN_DELAY_MS);
				}

				else {
					SnackBar snackbar = new SnackBar(getActivity(),
							getString(R.string.no_cnx_msj), "Connect",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									startActivity(new Intent(
											Settings.ACTION_WIFI_SETTINGS));

								}
							});

					snackbar.setIndeterminate(true);
					snackbar.show();
				}

			}
		});
		
		return view;
	}

	
	private Runnable mWebViewCharged = new Runnable() {
		@Override
		public void run() {
			// Skips opening the link if the activity is gone or finishing; the dialog is then left
			// as it is.
			if (getActivity() != null && !getActivity().isFinishing()) {
				// Dropping the other pending posts of this runnable means several quick taps open
				// only one link. For example, taps at 0 ms and 1000 ms schedule runs at 4000 ms
				// and 5000 ms; the 4000 ms run opens the latest itemLink and cancels the 5000 ms
				// one.
				mHandler.removeCallbacks(this);

				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(itemLink)));

				hidePDialog();
			}
		}
	};
	
	
	/**
	 * Setting the field to null after dismissing makes a second call do nothing.
	 */
	private void hidePDialog() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
	

	/**
	 * Empties the VIDEOS table, then inserts every current entry one by one, so the table holds
	 * only the most recent successful first-load list.
	 */
	private void makeCache() {
		DatabaseHandler db = new DatabaseHandler(AppController.getInstance());
		SQLiteDatabase sqldb = db.getWritableDatabase();
		// Delete all records from Table
		sqldb.delete("VIDEOS", null, null);

		for (int i = 0; i < videoList.size(); i++) {
			db.addEntity(videoList.get(i), DatabaseHandler.T_VIDEOS);
		}
		db.close();
	}

	private void getCache() {
		DatabaseHandler db = new DatabaseHandler(AppController.getInstance());
		videoList.clear();

		// The list's contents are replaced in place with every row read back from the VIDEOS
		// table.
		videoList.addAll(db.getAllEntities("VIDEOS"));

	}

	/**
	 * Turns each array element into an AppEntity, reading link, title and imglink with optString,
	 * so a missing key does not throw.
	 */
	private void jsonParser(JSONArray data, ArrayList myList) {
		for (int i = 0; i < data.length(); i++) {
			try {

				AppEntity aVideo = new AppEntity();

				JSONObject obj = data.getJSONObject(i);

				aVideo.setLink(obj.optString("link"));
				aVideo.setTitle(obj.optString("title"));
				aVideo.setImageURL(obj.optString("imglink"));

				if (aVideo.getImageURL() != null) {
					myList.add(aVideo);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
