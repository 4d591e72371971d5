/*
 * RecyclerView adapter that binds each EachAppItem to a ListViewItemHolder row showing its name,
 * size in MB, package name and icon. It keeps the given list by reference and reports zero items
 * when the list is null.
 */
package com.mobile.appshare;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AllAppsRecycleViewAdapter extends RecyclerView.Adapter<ListViewItemHolder> {


    public List<EachAppItem> listOfApps;
    Context mContext;


    public AllAppsRecycleViewAdapter(Context mContext, List<EachAppItem> listOfApps) {
        this.listOfApps = listOfApps;
        this.mContext = mContext;

    }

    @Override
    public ListViewItemHolder onCreateViewHolder( ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.each_list_item, parent, false);

        return new ListViewItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewItemHolder holder, int position) {

        EachAppItem eachItem = listOfApps.get(position);

        holder.textViewAppName.setText(eachItem.name);
        // size is a float, so a value of 5.0f appears as "Size : 5.0 MB".
        holder.textViewAppSize.setText("Size : "+eachItem.size +" MB");




        holder.textViewAppPackage.setText(eachItem.packages);

        holder.imageViewAppIcon.setImageDrawable(eachItem.getIcon());




    }

    /**
     * A null list logs a message and reports 0 items, so RecyclerView draws no rows instead of
     * failing.
     */
    @Override
    public int getItemCount() {

        if (listOfApps!=null){
            return listOfApps.size();
        }
        else {
            Log.i("APPLIST","listofApps is null");
            return 0;
        }
    }


}
