package com.fenmevex.actualitefoot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fenmevex.actualitefoot.R;
import com.fenmevex.actualitefoot.controller.AppController;
import com.fenmevex.actualitefoot.model.AppEntity;

import java.util.ArrayList;

/**
 * Shows a tab's items, a row each with the item's image and title; it reads the list the tab
 * passes in, so the tab's changes show after notifyDataSetChanged.
 */
public class AppEntityListAdapter extends ArrayAdapter<AppEntity> {

    public AppEntityListAdapter(Context context, ArrayList<AppEntity> entities) {
        super(context, R.layout.list_row, entities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when the list has no row to recycle. Passing false for attachToRoot is
            // needed because the ListView adds the row itself. Attaching here would make the
            // AdapterView throw.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_row, parent, false);
        }
        // A recycled row gets both its title and its image set again, so nothing of the previous
        // item stays.
        AppEntity entity = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_title)).setText(entity.getTitle());
        ((NetworkImageView) convertView.findViewById(R.id.row_image)).setImageUrl(entity.getImageURL(),
                AppController.getInstance().getImageLoader());
        return convertView;
    }
}
