package com.fenmevex.actualitefoot.adapter;

import android.content.Context;

import com.fenmevex.actualitefoot.model.AppEntity;

import java.util.ArrayList;

/**
 * The videos tab's adapter: a video's row is the same as an article's.
 */
public class VideosListAdapter extends AppEntityListAdapter {

    /**
     * Adds nothing, so the videos list draws list_row like the other tabs.
     */
    public VideosListAdapter(Context context, ArrayList<AppEntity> videos) {
        super(context, videos);
    }
}
