/*
 * Looks up the views of one RecyclerView row by ID once, in the constructor, so binding a reused
 * row does not repeat findViewById. The fields are package-private so adapters in this package can
 * set them directly.
 */
package com.mobile.appshare;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ListViewItemHolder extends RecyclerView.ViewHolder{
    TextView textViewAppName;

    TextView textViewAppSize;
    TextView textViewAppPackage;
    /**
     * Each lookup returns null if the inflated layout has no view with that ID.
     */
    ImageView imageViewAppIcon, imageViewOptions;

    LinearLayout layoutListItemAllApps;


    public ListViewItemHolder(View itemView) {
        super(itemView);

        textViewAppName = itemView.findViewById(R.id.textView_app_name);

        textViewAppSize = itemView.findViewById(R.id.textView_app_size);

        textViewAppPackage = itemView.findViewById(R.id.textView_app_package);
        imageViewAppIcon = itemView.findViewById(R.id.imageViewApp_icon);
        imageViewOptions = itemView.findViewById(R.id.imageViewOptions);

        layoutListItemAllApps= itemView.findViewById(R.id.layoutListItemAllApps);
    }



}
