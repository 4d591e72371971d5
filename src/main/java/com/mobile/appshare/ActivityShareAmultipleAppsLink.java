/*
 * Lists the installed apps that have a launcher entry, each with a checkbox, and turns the checked
 * ones into a numbered list of Play Store links that can be copied or shared. onCreate takes the
 * app list saved by MainActivity. onResume restores the list view after a pause, builds the
 * adapter from that list, or, when there is no list, scans the package manager on a background
 * task that filters, sorts and then sets the adapter. The adapter keeps one "T"/"F" flag per
 * position, and shareSelectedAppsLink reads flag i against allInstalledApps entry i, so the
 * adapter must be built from the same list in the same order. The static counterFab is the badge
 * the adapter's checkbox listener bumps up and down.
 */
package com.mobile.appshare;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.andremion.counterfab.CounterFab;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityShareAmultipleAppsLink extends AppCompatActivity {



    ListView listViewAllApps;
    List<PackageInfo> packs;
    /**
     * Position i here matches selection flag i in listAdpater. The field starts as MainActivity's
     * saved list and is replaced by a fresh list when the background scan runs.
     */
    public List<EachAppItem> allInstalledApps;
    public List<EachAppItem> currentAppsList;

    ProgressDialog progressDoalog, appLoading;

    /**
     * Static so the adapter's checkbox listener can change the badge count without a reference to
     * this activity.
     */
    static  CounterFab counterFab;

    MultipleCheckBoxAppLinksShareListAdapter listAdpater;
    public static String selectedAppsPositions;

    /**
     * List view state captured in onPause. When it is non-null, onResume restores the view instead
     * of building a new adapter, because a new adapter would reset every selection flag to "F".
     */
    Parcelable state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listapps_with_checkbox);

        // Cleared on every create, and again on back press.
        selectedAppsPositions = "";

        listViewAllApps = findViewById(R.id.listViewAllAppsWithCheckBox);

        counterFab = findViewById(R.id.counter_fab);
        // Starts at zero to match a new adapter, whose flags all start as "F".
        counterFab.setCount(0);


       progressDoalog = new ProgressDialog(this);
       progressDoalog.setMessage("Loading Apps....");
       progressDoalog.setCancelable(false);


       appLoading = new ProgressDialog(this);
       appLoading.setMessage("Loading Apps..");
       appLoading.setCancelable(false);

        // May be null, in which case onResume falls back to scanning packages in the background.
        allInstalledApps = MainActivity.allInstalledAppsSavedCopy;

    }

    @Override
    public void onPause() {
        // Saved before super.onPause so that returning from the share chooser keeps the scroll
        // position and the checked boxes.
        state = listViewAllApps.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        selectedAppsPositions="";

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(state != null)
        {
            listViewAllApps.onRestoreInstanceState(state);
        }
        else if(allInstalledApps !=null)
        {
            // The adapter reads the list by reference, so its rows and flags follow
            // allInstalledApps' order.
            listAdpater = new MultipleCheckBoxAppLinksShareListAdapter(this, allInstalledApps);
            listViewAllApps.setAdapter(listAdpater);

        }
        else
        {
            // The task's onPostExecute dismisses this dialog and sets the adapter.
            appLoading.show();
            new BackgroundOperationGetAppsList().execute();



        }

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_shareapplinks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.shareAppLinksMultiple) {

            shareSelectedAppsLink();

            return true;

        }
        else if(id == R.id.infoShareAppLinks)
        {
            showInfo();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    /**
     * Walks every index of allInstalledApps, checks the adapter's flag at that index, and builds
     * an HTML fragment for each checked app. The fragment is shown in a two-button dialog, and
     * both buttons send the dialog's rendered text. Entries are numbered by counter, not by list
     * index: with apps 0 and 2 checked, they read "1." and "2.".
     */
    void shareSelectedAppsLink()
    {
        int allAppsSize = allInstalledApps.size();

        String finalLinksSharePattern="", eachItem="";
        String appName="",appLink="";
        int counter=0;
        for(int i=0;i<allAppsSize;i++)
        {
            // Assumes the adapter's flag list is at least as long as allInstalledApps, which holds
            // when the adapter was built from this same list.
            if(listAdpater.selectedAppPositionsArrayList.get(i).equals("T"))
            {
                // app labels are escaped so they are shown as text, not parsed as HTML
                appName = TextUtils.htmlEncode(allInstalledApps.get(i).name);

                // The literal quote characters around the URL stay in the shared text.
                appLink ="\"https://play.google.com/store/apps/details?id="+ allInstalledApps.get(i).packages+"\"";

                counter++;

                eachItem = "<b><font color=#004d66>"+counter+". App Name : "+appName+"</font></b><br>Play Store Link : "+appLink+"<br><br>";
                finalLinksSharePattern += eachItem;
            }
        }

        // Empty only when no flag was "T". In that case a toast is shown and no dialog opens.
        if(finalLinksSharePattern.equals(""))
        {
            Toast.makeText(this,"No Apps Selected.",Toast.LENGTH_LONG).show();
            return;
        }

        // The header is added after the emptiness check, so it cannot make an empty selection look
        // non-empty.
        finalLinksSharePattern = "List of Selected apps with their Play Store Links<br><br>"+finalLinksSharePattern;



        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityShareAmultipleAppsLink.this);
        // The content root is passed so inflate can build layout params. attachToRoot is false
        // because setView attaches the view to the dialog instead.
        ViewGroup viewGroup = findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_two_button, viewGroup, false);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();

        TextView textViewTitle = dialogView.findViewById(R.id.textViewDialogTwoButtonTitle);
        TextView textViewMessage = dialogView.findViewById(R.id.textViewDialogTwoButtonMessage);


        Button buttonCopy = dialogView.findViewById(R.id.buttonDialogTwoButtonCopy);
        Button buttonShare = dialogView.findViewById(R.id.buttonDialogTwoButtonShare);


        textViewTitle.setText(" Share App's Link");

        // The two-argument fromHtml exists from API 24 (N). Older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewMessage.setText(Html.fromHtml(finalLinksSharePattern,Html.FROM_HTML_MODE_COMPACT));
        }
        else{
            textViewMessage.setText(Html.fromHtml(finalLinksSharePattern));
        }

        //show dialog
        alertDialog.show();

        buttonCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //copying
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // getText() returns the rendered text, so the tags are gone, <br> becomes a line
                // break, and bold and color are lost in plain text.
                ClipData clipData = ClipData.newPlainText("Apps", textViewMessage.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getApplicationContext(), "Apps List with link Copied", Toast.LENGTH_SHORT).show();

                if(alertDialog.isShowing())
                    alertDialog.dismiss();
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_SEND with text/plain lets any text-receiving app take the list.
                // createChooser makes the system show the picker.
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, textViewMessage.getText().toString());
                sharingIntent.setType("text/plain");

                startActivity(Intent.createChooser(sharingIntent, "Share The Apps List"));

                if(alertDialog.isShowing())
                    alertDialog.dismiss();

            }
        });

    }




    /**
     * Builds an information dialog with one button, using the same inflate-then-setView pattern as
     * the share dialog.
     */
    void showInfo()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityShareAmultipleAppsLink.this);
        ViewGroup viewGroup = findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_single_button, viewGroup, false);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();

        TextView textViewTitle = dialogView.findViewById(R.id.textViewDialogSingleButtonTitle);
        TextView textViewMessage = dialogView.findViewById(R.id.textViewDialogSingleButtonMessage);

        Button buttonOK = dialogView.findViewById(R.id.buttonOKDialogSingleButton);



        textViewTitle.setText("How Share Multiple App Link works ? ");
        textViewMessage.setText("By Using this feature you can share Play Store Download links of Multiple Selected App.\n" +
                "The feature is useful when you are migrating to a new device or if you want to share multiple apps link with someone.\n" +
                "1 : Select the apps you want to share the link.\n" +
                "2 : Click on Share button on Top.\n" +
                "3 : Share the links with other device.\n" +
                "4 : In other device, click on Links, App will open in Play Store\n" +
                "Download the apps from Play Store.\n\n");


        //show dialog
        alertDialog.show();


        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(alertDialog.isShowing())
                    alertDialog.dismiss();

            }
        });

    }




    /**
     * Runs on the background task's worker thread. It keeps only packages that have a launch
     * intent and a size above 0.0 MB after the one-decimal cut, then sorts them with SortbyAZ.
     */
    private void getAllInstalledAppsInPhone()
    {
        // The field is replaced before it is filled, so the list built here is the one
        // onPostExecute hands to the adapter.
        allInstalledApps = new ArrayList<EachAppItem>();
        // Flags 0 asks for no extra PackageInfo details, because only applicationInfo and
        // versionName are read.
        packs = getPackageManager().getInstalledPackages(0);

        int allApps = packs.size();

        String  appName ="",appPackage="";
        Drawable appIcon;
        String  appVersion;
        long sizeInKb;
        File file;

        for (int i = 0; i < allApps; i++) {

            PackageInfo p = packs.get(i);

            if (!isAppLaunchable(p))
                continue;

            appName = p.applicationInfo.loadLabel(getPackageManager()).toString();
            appIcon = p.applicationInfo.loadIcon(getPackageManager());
            appPackage=p.applicationInfo.packageName;
            // publicSourceDir is the path of the app's base APK, and its file length is taken as
            // the app size.
            file = new File(p.applicationInfo.publicSourceDir);

            appVersion = p.versionName;

            // Bytes are converted to whole KB here, and sizeInMb then holds whole MB.
            sizeInKb = file.length() / 1024;

            long sizeInMb = sizeInKb / 1024;

            // Example: 5,347,737 bytes gives sizeInKb 5222, sizeInMb 5 and sizeString "5.0996094".
            // refinedSize becomes "5.0", because the decimal digit is cut off, not rounded.
            String sizeString = sizeInKb/1024.0f +"";

            // size in MB with one decimal digit
            int dotIndex = sizeString.indexOf('.');
            String refinedSize;

            // When the string has no dot, it is used as is.
            if(dotIndex > 0)
            {
                dotIndex +=1;
                refinedSize = sizeInMb+"."+sizeString.charAt(dotIndex);
            }
            else
                refinedSize = sizeString;



            // APKs under about 0.1 MB are dropped. For example, 50,000 bytes gives sizeInKb 48,
            // sizeString "0.046875", and refinedSize "0.0".
            if(refinedSize.equals("0.0"))
                continue;

            // True for built-in apps, and also for built-in apps that have received updates.
            boolean isSystemApp = ((p.applicationInfo.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP |ApplicationInfo.FLAG_SYSTEM))>0);


            allInstalledApps.add(new EachAppItem(appName,appIcon,appPackage,Float.parseFloat(refinedSize),p,appVersion,isSystemApp));
        }


        //sorting all list on the basis of alphabetical order
        Collections.sort(allInstalledApps, new SortbyAZ());




    }

    /**
     * Compares names by char value of the first character, and by the second character when the
     * first ones match. Later characters are not looked at. A one-character name sorts before the
     * longer ones that start with it, and names sharing both characters are equal.
     */
    class SortbyAZ implements Comparator<EachAppItem>
    {
        @Override
        public int compare(EachAppItem o1, EachAppItem o2) {
            // Names must be non-empty here, because charAt(0) throws on an empty name.
            if(o1.name.charAt(0) == o2.name.charAt(0))
            {
                // 0 stands for a missing second character, so "A" sorts before "Ab".
                return Character.compare(o1.name.length() > 1 ? o1.name.charAt(1) : 0, o2.name.length() > 1 ? o2.name.charAt(1) : 0);
            }
            else
            {
                // Only the sign of distance is used. For example, 'B' (66) against 'a' (97) gives
                // -31, so uppercase initials sort before lowercase ones.
                int distance =  o1.name.charAt(0) - o2.name.charAt(0);

                if(distance > 0)
                    return 1;
                else
                    return -1;
            }



        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher entry, and those
     * apps are left out of the list.
     */
    private boolean isAppLaunchable(PackageInfo packageInfo) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageInfo.applicationInfo.packageName);
        return (intent != null);
    }


    /**
     * doInBackground runs on a worker thread. onPostExecute runs on the main thread, where the
     * dialog and list view can be changed.
     */
    class BackgroundOperationGetAppsList extends AsyncTask<String, Void,Void> {

        boolean loadFailed = false;

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(String... params) {

            // On an exception, the list holds only the entries added before it, unsorted, and that
            // is what gets shown, with a notice.
            try {
                getAllInstalledAppsInPhone();

            }
            catch (Exception e)
            {
                loadFailed = true;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            if (appLoading.isShowing())
            {
                appLoading.dismiss();
            }


             // The adapter is built from whatever list the scan left, so a partial list still gets
             // a fresh set of "F" flags of matching length.
             listAdpater = new MultipleCheckBoxAppLinksShareListAdapter(ActivityShareAmultipleAppsLink.this, allInstalledApps);
             listViewAllApps.setAdapter(listAdpater);

             if (loadFailed)
                 Toast.makeText(ActivityShareAmultipleAppsLink.this, "Some apps could not be loaded.", Toast.LENGTH_LONG).show();



        }
    }


}
