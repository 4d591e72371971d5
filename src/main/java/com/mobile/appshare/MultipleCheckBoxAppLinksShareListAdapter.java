/*
 * ListView adapter for the link-sharing screen that shows each app with a checkbox and keeps one
 * "T"/"F" flag per position in a list sized when the adapter is created.
 * ActivityShareAmultipleAppsLink.shareSelectedAppsLink reads these flags by index against its own
 * app list. Each checkbox change updates the flag and the counter, and moves that activity's
 * static badge so it shows how many apps are checked.
 */
package com.mobile.appshare;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MultipleCheckBoxAppLinksShareListAdapter extends BaseAdapter {


    public LayoutInflater layoutInflater;

    public List<EachAppItem> listOfApps;

    /**
     * Running total of checked rows, moved by one for each checkbox change.
     */
    int counter;

    /**
     * Position-indexed flags that the share step reads directly: "T" means selected.
     */
    ArrayList<String> selectedAppPositionsArrayList;

    Context mContext;


    public MultipleCheckBoxAppLinksShareListAdapter(Context mContext, List<EachAppItem> listOfApps) {

        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listOfApps = listOfApps;
        this.mContext = mContext;
        counter=0;

        selectedAppPositionsArrayList = new ArrayList<>();
        // Everything starts unselected, which matches the badge count of 0 set in the activity's
        // onCreate.
        for(int i=0;i<listOfApps.size();i++)
            selectedAppPositionsArrayList.add(i,"F");
    }




    @Override
    public int getCount() {
        return listOfApps.size();
    }

    /**
     * Returns the boxed position rather than the app item.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int pos, View inView, ViewGroup parent) {

        // A fresh view per call, with inView unused, means every row gets exactly one listener,
        // bound to its own pos.
        View view = layoutInflater.inflate(R.layout.each_list_item_checkbox, parent, false);
        TextView textViewAppName = view.findViewById(R.id.textView_app_nameCheckBox);

        TextView textViewAppPackage = view.findViewById(R.id.textView_app_packageCheckBox);

        TextView textViewAppSize = view.findViewById(R.id.textView_app_sizeCheckBox);

        ImageView imageViewAppIcon = view.findViewById(R.id.imageViewApp_iconCheckBox);



        final CheckBox checkBox = view.findViewById(R.id.checkBoxListItem);



        EachAppItem eachItem = listOfApps.get(pos);
        String appName = eachItem.name;

        Float appSize = eachItem.size;

        String appPackage = eachItem.packages;
        Drawable appIcon = eachItem.icon;



        textViewAppName.setText(appName);

        textViewAppPackage.setText(appPackage);

        textViewAppSize.setText("Size : "+appSize+" MB");

        imageViewAppIcon.setImageDrawable(appIcon);


        // The checkbox is restored from the flag before the listener exists, so scrolling a row
        // back into view does not count it again.
        if(selectedAppPositionsArrayList.get(pos).equals("T"))
        {
            checkBox.setChecked(true);

        }
        else
        {
            checkBox.setChecked(false);

        }




        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {


                if(checkBox.isChecked())
                {
                    selectedAppPositionsArrayList.set(pos,"T");
                    counter+=1;
                    // Relies on ActivityShareAmultipleAppsLink having set counterFab in onCreate
                    // before the list can be touched.
                    ActivityShareAmultipleAppsLink.counterFab.increase();



                }
                else
                {
                    selectedAppPositionsArrayList.set(pos,"F");
                    counter-=1;
                    ActivityShareAmultipleAppsLink.counterFab.decrease();

                }


            }

        });



        return view;
    }




}
