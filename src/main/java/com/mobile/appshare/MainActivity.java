/*
 * Shows the launchable installed apps in a searchable list and offers actions for each one: launch
 * it, open its settings page, copy its APK to shared storage (and optionally share it), share its
 * Play Store link, or open it in the store. The full sorted list comes from SplashActivity's
 * static fields, or is built by a background task when those are null. allInstalledAppsSavedCopy
 * holds the full list, while allInstalledApps holds the rows on screen, so a tapped row position
 * indexes allInstalledApps. Two interstitial ad providers are managed together: Facebook loads
 * first, AdMob loads only after Facebook reports an error, and ads are shown from menu actions and
 * on back press.
 */
package com.mobile.appshare;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static android.text.Html.FROM_HTML_MODE_COMPACT;

public class MainActivity extends AppCompatActivity
{

    RecyclerView recyclerlistViewAllApps;
    LinearLayoutManager linearLayoutManager;
    AllAppsRecycleViewAdapter listAdpater;
    Parcelable state;


    /**
     * Raw result of the package manager query. It is refilled on each list build and read only
     * inside getAllInstalledAppsInPhone.
     */
    List<PackageInfo> packs;

    /**
     * Full sorted app list. Each search change resets allInstalledApps back to this, so filtering
     * always starts from every app and never from the previous result.
     */
    public static List<EachAppItem> allInstalledAppsSavedCopy;
    /**
     * Rows currently in the adapter, either the full list or a filtered one. Row positions from
     * the click listener are indices into this list, so it must be replaced together with the
     * adapter.
     */
    public static List<EachAppItem> allInstalledApps;


    SearchView searchViewMain;
    /**
     * Adapter built for each search change. It replaces the main adapter in the RecyclerView.
     */
    AllAppsRecycleViewAdapter searchAppsListAdapter;




    /**
     * Both dialogs are non-cancelable, so they stay up until the matching task's onPostExecute
     * dismisses them.
     */
    ProgressDialog progressDoalog, progressDoalogExtracting;

    /**
     * Set by extractAndShareAPK just before the copy task starts, and read by that task on its
     * worker thread. A second extraction started before the first ends overwrites them.
     */
    File apkFileSource, apkDestinationFile;
    /**
     * The single permission that extractAndShareAPK checks before writing into shared storage.
     */
    String[] permissionsRequired;
    int permissionDeniedCount = 0;

    /**
     * Chooses what the copy task does after copying: false shows a snackbar, true opens the share
     * chooser. showPopupMenu resets it on each tap, and the menu item sets it.
     */
    boolean needToShareApk = false;
    /**
     * Built once in onCreate. Each share adds EXTRA_STREAM again, which replaces the previous file
     * Uri.
     */
    Intent intentShareAPK;

    /**
     * Last non-empty query, lowercased during matching in searchAndSetAdapter.
     */
    String searchtext = "";
    boolean istextChanged = false;


    /**
     * Once set, showAdsIfLoaded neither shows nor loads any further ad for the life of this
     * activity.
     */
    boolean isAdShowed = false;
    /**
     * Set on back press so that closing an ad from then on does not start loading another one.
     */
    boolean isBackPress = false;
    InterstitialAd admobInterstitialAd;

    com.facebook.ads.InterstitialAd facebookInterstitialAd;
    AdRequest adRequest;

    /**
     * Counts calls to showAdsIfLoaded. Retry loads of the Facebook ad happen only while it is
     * below 2.
     */
    int adCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The list view and the search box must exist before the listener and adapter are attached
        // below.
        recyclerlistViewAllApps =  findViewById(R.id.recycler_view_AllApps_List);
        searchViewMain =  findViewById(R.id.searchViewMain);

        SplashActivity.showBackButtonToExitText = true;
        searchViewMain.setOnQueryTextListener(searchQueryListener);


        // Plain loading dialog, shown only when the list has to be built here rather than taken
        // from SplashActivity.
        progressDoalog = new ProgressDialog(MainActivity.this);
        progressDoalog.setMessage("Loading...");
        progressDoalog.setCancelable(false);

        progressDoalogExtracting = new ProgressDialog(MainActivity.this);
        progressDoalogExtracting.setMessage("Extracting APK...");
        progressDoalogExtracting.setCancelable(false);

        permissionsRequired= new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // One layout manager is shared by both paths below, so the list is set up the same way
        // wherever the data came from.
        linearLayoutManager = new LinearLayoutManager(MainActivity.this);

        // allows sharing the extracted apk through a file:// Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            try
            {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }
            catch (Exception x)
            {
                x.printStackTrace();
            }
        }

        // Generic send intent with a wildcard MIME type. The copy task attaches the APK Uri to it.
        intentShareAPK = new Intent(Intent.ACTION_SEND);
        intentShareAPK.setType("*/*");


        // Reuses the lists SplashActivity already built. If either one is null, the list is built
        // again here in the background.
        allInstalledApps = SplashActivity.allInstalledApps;
        allInstalledAppsSavedCopy = SplashActivity.allInstalledAppsSavedCopy;

        if(allInstalledApps == null || allInstalledAppsSavedCopy == null)
        {
            Log.i("AppShare", "App list null, Calling load apps in background");

            // Shown before the task starts. onPostExecute dismisses it and then performs the same
            // adapter and click setup as the else branch.
            progressDoalog.show();

            BackgroundOperationGetAppsList backgroundOperationGetAppsList = new BackgroundOperationGetAppsList();
            backgroundOperationGetAppsList.execute("");
        }
        else
        {
            // The list is ready, so it is bound directly with no background work.
            listAdpater = new AllAppsRecycleViewAdapter(MainActivity.this, allInstalledApps);

            recyclerlistViewAllApps.setHasFixedSize(true);
            recyclerlistViewAllApps.setLayoutManager(linearLayoutManager);
            recyclerlistViewAllApps.setAdapter(listAdpater);

            // A tap opens the action menu for that row. The position refers to whatever list is in
            // allInstalledApps when the tap happens, so search results map correctly.
            recyclerlistViewAllApps.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerlistViewAllApps, new RecyclerItemClickListener.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position)
                {
                    showPopupMenu(position, view);
                }

                // Long presses are ignored.
                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));
        }   //allInstalledApps not null


      // Created here but not loaded. Its first load happens only from the Facebook error callback,
      // so AdMob serves as the fallback provider.
      admobInterstitialAd = new InterstitialAd(this);
      admobInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
      adRequest = new AdRequest.Builder().build();

        // The Audience Network SDK is initialized before the Facebook interstitial is created and
        // loaded.
        AudienceNetworkAds.initialize(this);

        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, "YOUR_PLACEMENT_ID");

        // Registers the Facebook listener and starts the first load right away.
        loadFacebookAds();


        // After an AdMob ad closes, the next one is preloaded, unless the user is leaving through
        // back press.
        admobInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                Log.i("AppShare", "Admob Loaded");
            }

            @Override
            public void onAdClosed()
            {
                //Load the next Ad
                if(!isBackPress)
                {
                    if (!admobInterstitialAd.isLoaded())
                    {
                        admobInterstitialAd.loadAd(adRequest);
                    }
                }
            }
        });

    }


    /**
     * Runs the default back handling first and then shows one loaded ad, preferring AdMob.
     * isBackPress is set first so neither close callback starts a new load. isAdShowed is not
     * checked here.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        isBackPress = true;

        if(admobInterstitialAd.isLoaded())
        {
            admobInterstitialAd.show();
        }
        else if(facebookInterstitialAd.isAdLoaded())
        {
            facebookInterstitialAd.show();
        }

    }


    /**
     * Attaches the Facebook callbacks and starts a load. Dismissal reloads the ad unless back was
     * pressed. A load error starts an AdMob load only when a network is up, so with no network
     * neither provider retries from here.
     */
    void loadFacebookAds()
    {
        facebookInterstitialAd.setAdListener(new InterstitialAdListener()
        {
            @Override
            public void onInterstitialDisplayed(Ad ad)
            {
                //Interstitial ad displayed callback
                Log.e("AppShare", "Facebook ad displayed.");

            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {
                //Interstitial dismissed callback
                if(!isBackPress)
                {
                    if (!facebookInterstitialAd.isAdLoaded()) {
                        facebookInterstitialAd.loadAd();
                    }
                }
            }

            // Fallback path: this is the only trigger that first loads the AdMob interstitial.
            @Override
            public void onError(Ad ad, AdError adError)
            {
                //Ad error callback
                if(isConnected())
                {
                    if (!admobInterstitialAd.isLoaded())
                    {
                        admobInterstitialAd.loadAd(adRequest);
                    }
                    Log.e("AppShare", "Facebook ad failed to load. Load Admob    " + adError.getErrorMessage());
                }
                else
                {
                    Log.e("AppShare", "Facebook ad failed to load." + adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                Log.d("AppShare", "Facebook ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
                // Ad impression logged callback
            }
        });
        // Starts loading immediately, so an ad may already be ready when the first menu action
        // calls showAdsIfLoaded.
        facebookInterstitialAd.loadAd();
    }



    /**
     * Called after opening one of the two multi-app screens. It shows at most one ad in total,
     * preferring Facebook over AdMob, and retries a Facebook load when nothing is loaded. Example:
     * first call with nothing loaded retries the load (counter 0 to 1), the second call retries
     * again (1 to 2), and the third call does nothing apart from counting.
     */
    void showAdsIfLoaded()
    {
        if(facebookInterstitialAd.isAdLoaded()  &&  !isAdShowed)       //only one ad is shown
        {
            isAdShowed = true;
            facebookInterstitialAd.show();
        }
        else if(admobInterstitialAd.isLoaded()  && !isAdShowed)
        {
            isAdShowed = true;
            admobInterstitialAd.show();
        }
        else if((!facebookInterstitialAd.isAdLoaded()  && !isAdShowed) && adCounter <2)
        {
            facebookInterstitialAd.loadAd();
        }

        adCounter++;
    }


    /**
     * Asks for the active network of any kind, not just Wi-Fi. A connecting network counts as
     * connected, and no active network gives null, which returns false.
     */
    boolean isConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        if (wifi != null && wifi.isConnectedOrConnecting())
        {
            return true;
        } else return false;
    }



    /**
     * Live filter. Every change first resets to the full list, then filters it when text is
     * present, or restores the full list when the box is empty. Example: typing "ca" and then
     * deleting back to "c" widens the results again, because "c" is matched against all apps.
     */
    SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextSubmit(String query)
        {
            // Returning false leaves submit handling to the SearchView itself. Filtering already
            // happened on each change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String text)
        {
            allInstalledApps = allInstalledAppsSavedCopy;

            if(text.length() >= 1)
            {
                searchtext = text;
                istextChanged = true;
                searchAndSetAdapter();
            }

            if(text.length()  ==  0 || text.equals(""))
            {
                searchAppsListAdapter = new AllAppsRecycleViewAdapter(MainActivity.this, allInstalledApps);
                recyclerlistViewAllApps.setAdapter(searchAppsListAdapter);
            }
            return false;
        }
    };


    /**
     * Keeps the apps whose label contains the query, ignoring case. For example, "cam" matches
     * "Camera" and "Webcam". It works on a new list, so the saved full copy is never changed. An
     * empty result gives an empty adapter.
     */
    void searchAndSetAdapter()
    {

        List<EachAppItem> b = new ArrayList<EachAppItem>();

        // Null while the background build has not finished, or if it failed before storing the
        // saved copy.
        if(allInstalledApps == null) //just in case
        {
            Toast.makeText(MainActivity.this, "Search is not available.", Toast.LENGTH_LONG).show();
        }
        else
        {
            int allInstalledAppsSize = allInstalledApps.size();
            for(int i =0; i<allInstalledAppsSize; i++)
            {
                EachAppItem eachAppItem = allInstalledApps.get(i);
                if(eachAppItem.name.toLowerCase().contains(searchtext.toLowerCase()))
                    b.add(eachAppItem);
            }

            // The filtered list becomes the current one, so taps on search results select the
            // right app.
            allInstalledApps = b;

            searchAppsListAdapter = new AllAppsRecycleViewAdapter(MainActivity.this, allInstalledApps);
            recyclerlistViewAllApps.setAdapter(searchAppsListAdapter);
        }
    }




    /**
     * Shows the action menu for one row. The app is captured once at tap time, so a search that
     * changes the list while the menu is open does not change the target.
     */
    void showPopupMenu(int i, View view)
    {
        //not needed by default
        needToShareApk = false;

        // Index into the list currently on screen, which matches the adapter the tap came from.
        final EachAppItem clickedApp = allInstalledApps.get(i);

        PopupMenu popup = new PopupMenu(getApplicationContext(), view, Gravity.RIGHT);
        // Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.list_popup_menu, popup.getMenu());

        //registering popup with OnMenuItemClickListener

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
                int itemId = item.getItemId();
                switch (itemId)
                {
                    case R.id.launchApp:
                        launchApp(clickedApp);
                        return true;
                    case R.id.appInfo:
                        showAppInfo(clickedApp);
                        return true;
                    // The two extract items differ only in this flag, which the copy task reads
                    // once the copy is done.
                    case R.id.extractAPK:
                        needToShareApk = false;
                        extractAndShareAPK(clickedApp);
                        return true;
                    case R.id.extractAndShare:
                        needToShareApk = true;
                        extractAndShareAPK(clickedApp);
                        return true;
                    case R.id.shareAppLink:
                        shareAppLink(clickedApp);
                        return true;
                    case R.id.openInPlayStore:
                        openAppInPlaystore(clickedApp);
                        return true;
                }
                return false;
            }
        });
        popup.show();
    }



    /**
     * Copies the app's APK into a folder named "APK Extracted" under the external storage root.
     * Without the storage permission it only shows the explanation dialog and returns, so the user
     * must choose the action again after granting it. The copy runs in
     * BackgroundOperationCopyAPKFile, which reads the two file fields set here.
     */
    void extractAndShareAPK(final EachAppItem eachAppItem)
    {
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            showPermissionDialog();
        }
        else  //permissions available
        {
            PackageInfo packageInfo = eachAppItem.packageInfo;
            String appToShareName = eachAppItem.name;

            // Path of the installed base APK, which is the file that gets copied.
            apkFileSource = new File(packageInfo.applicationInfo.publicSourceDir);

            File outputDir = new File(Environment.getExternalStorageDirectory(), "APK Extracted");

            if (!outputDir.exists())
            {
                // A failed mkdirs is only logged. createNewFile below then throws, and the catch
                // reports the failure.
                if (!outputDir.mkdirs())
                {
                    Log.d("AppShare", "failed to create directory");
                }
            }

            // File name is label plus version name. For example, "Maps" with version "10.2" gives
            // "Maps10.2.apk". An existing file of that name is overwritten by the copy.
            apkDestinationFile = new File(outputDir, appToShareName + eachAppItem.version + ".apk");

            try {
                apkDestinationFile.createNewFile();

                // Dialog goes up before the task starts, and its onPostExecute dismisses it.
                progressDoalogExtracting.show();
                BackgroundOperationCopyAPKFile backgroundOperationCopyAPKFile = new BackgroundOperationCopyAPKFile();
                backgroundOperationCopyAPKFile.execute("");

            } catch (Exception e) {
                Log.i("AppShare", "Exception " + e.getMessage());
                Toast.makeText(MainActivity.this, "APK could not be extracted.", Toast.LENGTH_LONG).show();
            }
        }   //else ends : permissions available
    }



    /**
     * Shares a Play Store link built from the package name. System apps whose package name lacks
     * "google" first get a confirmation dialog. For example, a system "com.android.settings" asks
     * first, while a system "com.google.android.gm" shares directly.
     */
    void shareAppLink(final EachAppItem eachAppItem)
    {
        //region SystemAppcheck

        if(eachAppItem.isSystemApp && !eachAppItem.packages.contains("google"))
        {
            systemAppAlertLink(eachAppItem.packages);
        }
        else
        {
            //endregion of SystemApp Check

            String urlLink = eachAppItem.packages;
            String appName = eachAppItem.name;

            String text = appName + " Download Link" + " : " + "https://play.google.com/store/apps/details?id=" + urlLink;

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, text);
            share.setType("text/plain");
            Intent chooser = Intent.createChooser(share, "Share App Link");
            startActivity(chooser);
        }
    }



    /**
     * Opens the store page. The market: scheme is tried first, and when no activity handles it,
     * the web page is opened instead. System apps without "google" in the package name get a
     * confirmation first.
     */
    void openAppInPlaystore(final EachAppItem eachAppItem)
    {
        //region SystemAppcheck

        if (eachAppItem.isSystemApp && !eachAppItem.packages.contains("google"))
        {
            systemAppAlertForPlayStore(eachAppItem.packages);
        }
        else
        {
            //endregion of SystemApp Check

            String packages = eachAppItem.packages;

            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packages)));
            }
            catch (android.content.ActivityNotFoundException anfe)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packages)));
            }
        }
    }




    /**
     * Opens the system settings details page for the package, identified by a package: Uri. Any
     * exception is reported with a toast.
     */
    void showAppInfo(final EachAppItem eachAppItem)
    {
        try
        {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + eachAppItem.packages));
            startActivity(intent);

        }
        catch (Exception o)
        {
            Toast.makeText(MainActivity.this, " Can't open App's Info.", Toast.LENGTH_SHORT).show();
        }
    }


    void launchApp(final EachAppItem eachAppItem)
    {
        // Null when the package has no launcher entry, for example when it was removed or disabled
        // after the list was built.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(eachAppItem.packages);

        try
        {
            if (launchIntent != null)
            {
                startActivity(launchIntent);//null pointer check in case package name was not found
            }
            else
            {
                Toast.makeText(MainActivity.this, " Can't launch this.\nThe app may have been Un Installed or Disabled.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            Log.i("AppShare", "Exception in launchApp :" + e.getMessage());
            Toast.makeText(MainActivity.this, " Can't launch this.\nThe app may have been Un Installed or Disabled.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Streams the whole file in 1 KB chunks. try-with-resources closes both streams even when
     * reading or writing throws. Exceptions reach the caller, which is the copy task. An existing
     * destination is truncated and overwritten.
     */
    public static void copyFile(File src, File dst) throws IOException
    {
        try (InputStream in = new FileInputStream(src))
        {
            try (OutputStream out = new FileOutputStream(dst))
            {       // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;

                // read returns -1 at end of file, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }


    /**
     * Explains the need first. The request it then makes uses code 1, which
     * onRequestPermissionsResult handles.
     */
    void showPermissionDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);

        alert.setTitle("Need Permission");
        alert.setMessage("This app needs Internal Storage permission, to save and share the extracted apk.\n\nPlease click on allow to give permissions.");

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();
                requestForPermissions(permissionsRequired);
            }
        });
        alert.show();
    }


    void requestForPermissions(String[] permissionsRequired)
    {
        ActivityCompat.requestPermissions(MainActivity.this, permissionsRequired, 1);
    }



    /**
     * Handles the reply to request code 1. A grant does nothing more: the extraction is not
     * resumed. A denial, or an empty result array from a cancelled request, shows a dialog that
     * can ask again. permissionDeniedCount increases on every result, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionDeniedCount++;

        switch (requestCode)
        {
            case 1:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted

                } else {
                    // permission denied, ask again

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("You denied the required Permission");
                    builder.setMessage("This app needs Internal Storage permission, to save and share the extracted apk.\n\nPlease click on allow to give permissions.");

                    builder.setPositiveButton("Give Permission", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            requestForPermissions(permissionsRequired);
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
                return;
            }
        }
    }




    /**
     * Adds the overflow items handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    /**
     * Handles the overflow menu. Rate uses the same market-then-web fallback as
     * openAppInPlaystore. The two multi-app screens are started and then showAdsIfLoaded is
     * called. Unmatched ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.rateapp:
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;

            case R.id.howToShareApp:
                howToShareAPPOrAPK();
                return true;

            case R.id.openShareAppsLink:
                Intent intentOpenShareAppLinks = new Intent(MainActivity.this, ActivityShareAmultipleAppsLink.class);
                startActivity(intentOpenShareAppLinks);
                showAdsIfLoaded();
                return true;

            case R.id.openExportAppsAPK:
                Intent intentOpenExportAppsAPK = new Intent(MainActivity.this, ActivityShareAmultipleAppsAPK.class);
                startActivity(intentOpenExportAppsAPK);
                showAdsIfLoaded();
                return true;

            case R.id.info:
                showInfo();
                return true;

            case R.id.policy:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://appshare.example/privacy-policy.html"));
                startActivity(intent);
                return true;


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a one-button dialog built from a custom layout. The content root is passed only so the
     * inflated view gets layout params, and it is not attached.
     */
    void showInfo()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_single_button, viewGroup, false);
        alertDialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        TextView textViewTitle = dialogView.findViewById(R.id.textViewDialogSingleButtonTitle);
        TextView textViewMessage= dialogView.findViewById(R.id.textViewDialogSingleButtonMessage);
        Button buttonOk = dialogView.findViewById(R.id.buttonOKDialogSingleButton);
        buttonOk.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));

        textViewTitle.setText("  Info  ");


        // From N on, the flags overload of fromHtml is used. Older versions use the one-argument
        // form, and both render the same markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            textViewMessage.setText(
                    Html.fromHtml("<br>" +
                            "Extracted and Exported APKs are saved in Internal Memory -> \"APK Extracted\" folder.<br><br><b><font color=#004d66>To access APKs</font></b><br>" +
                            "1 : Open Internal Storage or Memory<br>" +
                            "2 : Open <font color=#004d66>\"APK Extracted\" </font>Folder<br>" +
                            "You will see all extracted and exported apks.<br>"
                    ,FROM_HTML_MODE_COMPACT));
        } else
        {
            textViewMessage.setText(
                    Html.fromHtml("<br>" +
                            "Extracted and Exported APKs are saved in Internal Memory -> \"APK Extracted\" folder.<br><br><b><font color=#004d66>To access APKs</font></b><br>" +
                            "1 : Open Internal Storage or Memory<br>" +
                            "2 : Open <font color=#004d66>\"APK Extracted\" </font>Folder<br>" +
                            "You will see all extracted and exported apks.<br>"));
        }

        alertDialog.show();

        // The listener is attached after show. The dialog is already built, so taps dismiss it
        // either way.
        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (alertDialog.isShowing())
                {
                    alertDialog.dismiss();
                }

            }
        });

    }


    /**
     * Confirmation before sharing a system app's link. The shared text starts with "Download Link"
     * and has no app name, because only the package name is passed in.
     */
    void systemAppAlertLink(final String packages)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Selected app is a System App");
        builder.setMessage("Shared link may not work.\nSystem apps are pre-installed apps in device and are already present in device.\nSystem apps are generally not present on Play Store.\n\nDo want to share app link ?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int whichButton)
            {
                String text = " Download Link" + " : " + "https://play.google.com/store/apps/details?id=" + packages;

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, text);
                share.setType("text/plain");
                Intent chooser = Intent.createChooser(share, "Share App Link");
                startActivity(chooser);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Confirmation before opening a system app in the store. YES dismisses the dialog first and
     * then uses the same market-then-web fallback.
     */
    void systemAppAlertForPlayStore(final String packages)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();

        // Setting Dialog Title
        alertDialog.setTitle("Selected app is a System App");

        // Setting Dialog Message
        alertDialog.setMessage("System apps are pre-installed apps in device and are already present in device.\n" +
                "System apps are generally not present on Play Store, but sometimes updates and 3rd party apps are available.\n\n" +
                "Continue with opening app in Play Store ?");

        // Setting OK Button
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"YES", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packages)));
                }
                catch (android.content.ActivityNotFoundException anfe)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packages)));
                }
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();

    }




    /**
     * Same one-button dialog as showInfo, with the two sharing routes as HTML text. The OK button
     * keeps its default color here.
     */
    void howToShareAPPOrAPK()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_single_button, viewGroup, false);
        alertDialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        TextView textViewTitle = dialogView.findViewById(R.id.textViewDialogSingleButtonTitle);
        TextView textViewMessage= dialogView.findViewById(R.id.textViewDialogSingleButtonMessage);
        Button buttonOk = dialogView.findViewById(R.id.buttonOKDialogSingleButton);

        textViewTitle.setText("  How to share Apps/APK  ");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            textViewMessage.setText(
                    Html.fromHtml("There are 2 ways of doing this<br><br>" +

                            "<b><font color=#004d66>1: By Sharing APK</font> </b><br>" +
                            "1.1 : Click on an App in List<br>" +
                            "1.2 : Click on <font color=#004d66>\"Extract and Share APK\"</font><br>" +
                            "1.3 : Share the APK with other device by Bluetooth, WiFi or Whats App etc.<br>" +
                            "1.4 : In other/receiving device, click on the received APK file and select Insatall.<br><br>" +

                            "<b><font color=#004d66>2 : By Sharing App Link</font></b><br>" +
                            "2.1 : Click on an App in List<br>" +
                            "2.2 : Click on <font color=#004d66>\"Share App's Play Store Link\"</font><br>" +
                            "2.3 : Share the link<br>" +
                            "2.4 : In other device, click on the shared link and download the app from play store.<br>\n"

                            ,FROM_HTML_MODE_COMPACT));
        } else
        {
            textViewMessage.setText(
                    Html.fromHtml("There are 2 ways of doing this<br><br>" +

                            "<b><font color=#004d66>1: By Sharing APK</font> </b><br>" +
                            "1.1 : Click on an App in List<br>" +
                            "1.2 : Click on <font color=#004d66>\"Extract and Share APK\"</font><br>" +
                            "1.3 : Share the APK with other device by Bluetooth, WiFi or Whats App etc.<br>" +
                            "1.4 : In other/receiving device, click on the received APK file and select Insatall.<br><br>" +

                            "<b><font color=#004d66>2 : By Sharing App Link</font></b><br>" +
                            "2.1 : Click on an App in List<br>" +
                            "2.2 : Click on <font color=#004d66>\"Share App's Play Store Link\"</font><br>" +
                            "2.3 : Share the link<br>" +
                            "2.4 : In other device, click on the shared link and download the app from play store.<br>\n"

                    ));
        }

        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (alertDialog.isShowing())
                {
                    alertDialog.dismiss();
                }

            }
        });
    }


    /**
     * Builds the app list off the main thread and binds it when done. Any exception only sets
     * loadFailed. In that case the list shows the apps added before the failure, unsorted, and the
     * saved copy keeps its previous value.
     */
    class BackgroundOperationGetAppsList extends AsyncTask<String, Void, Void>  //responsible to get all apps installed in device in background
    {
        boolean loadFailed = false;

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                // This fills the static lists on the background thread. Views are touched only in
                // onPostExecute, which also tells the user of an exception here.
                getAllInstalledAppsInPhone();
            }
            catch (Exception e)
            {
                // Read in onPostExecute on the main thread. AsyncTask makes writes from
                // doInBackground visible there.
                loadFailed = true;
            }
            return null;
        }

        /**
         * Dismisses the loading dialog, binds the adapter and registers the row tap listener,
         * matching the direct path in onCreate.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            if (progressDoalog.isShowing()) {
                progressDoalog.dismiss();
            }

            listAdpater = new AllAppsRecycleViewAdapter(MainActivity.this, allInstalledApps);

            recyclerlistViewAllApps.setHasFixedSize(true);

            recyclerlistViewAllApps.setLayoutManager(linearLayoutManager);
            recyclerlistViewAllApps.setAdapter(listAdpater);

            if (loadFailed) {
                Toast.makeText(MainActivity.this, "Some apps could not be loaded.", Toast.LENGTH_LONG).show();
            }

            recyclerlistViewAllApps.addOnItemTouchListener(new RecyclerItemClickListener(MainActivity.this, recyclerlistViewAllApps, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    showPopupMenu(position, view);
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));
        }//onPostExecute

    } //Background Operation




    /**
     * For each installed package that has a launcher entry, reads its label, icon, version and APK
     * size. Packages whose size rounds down to "0.0" MB are skipped. The result is sorted, then
     * published both as the current list and as the saved copy. Both fields point to the same list
     * object, and filtering never changes it because filtering builds new lists.
     */
    private void getAllInstalledAppsInPhone()
    {
        allInstalledApps = new ArrayList<>();

        String name, version;
        String packageName;
        Drawable icon;
        float appSize;

        // Flags 0 requests basic package info only, which is enough for applicationInfo and
        // versionName.
        packs = getPackageManager().getInstalledPackages(0);
        int packsSize = packs.size();
        for (int i = 0; i < packsSize; i++)
        {
            PackageInfo p = packs.get(i);

            if (!isAppLaunchable(p)) {
                continue;   // if not launchable, don't add to the app list
            }

            name = p.applicationInfo.loadLabel(getPackageManager()).toString();
            icon = p.applicationInfo.loadIcon(getPackageManager());
            packageName = p.applicationInfo.packageName;

            File file = new File(p.applicationInfo.publicSourceDir);

            version = p.versionName;

            // The size is kept to one decimal and truncated, not rounded. For example, 5,400,000
            // bytes gives 5273 KB, 5273 / 1024.0 = 5.149414, and the result is "5.1". An APK of
            // 102 KB gives "0.0" and is skipped, while 103 KB gives "0.1". A missing file has
            // length 0 and is also skipped.
            long kbSize = file.length() / 1024;
            long mb_Size = kbSize / 1024;

            // size in MB with one decimal digit
            String sizeString = "" + kbSize / 1024.0F;
            int dotIndex = sizeString.indexOf('.');
            if (dotIndex > 0)
                sizeString = mb_Size + "." + sizeString.charAt(dotIndex + 1);

            if (!sizeString.equals("0.0"))
            {
                // True for preinstalled apps and for preinstalled apps that were later updated.
                // The share and store actions read it to decide whether to confirm first.
                boolean isSystemApp = ((p.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) >0);    //system app or updated system app

                appSize = Float.parseFloat(sizeString);

                EachAppItem newInfo = new EachAppItem(name, icon, packageName, appSize, p, version, isSystemApp);

                allInstalledApps.add(newInfo);
            }
        }

        // Collections.sort is stable, so apps that SortbyAZ treats as equal keep the package
        // manager's order.
        Collections.sort(allInstalledApps, new SortbyAZ());

        allInstalledAppsSavedCopy = allInstalledApps;
    }


    /**
     * An app counts as launchable when the package manager returns a launch intent for it.
     */
    private boolean isAppLaunchable(PackageInfo p) {
        if (getPackageManager().getLaunchIntentForPackage(p.applicationInfo.packageName) != null) {
            return true;
        }
        return false;
    }

    /**
     * Orders apps by only the first two characters of their labels. For example, "Mail" and "Maps"
     * compare as equal.
     */
    class SortbyAZ implements Comparator<EachAppItem>         //takes two apps as arguments and sorts them by their first two characters
    {
        @Override
        public int compare(final EachAppItem a, final EachAppItem b)
        {
            // The comparison uses raw char values, so uppercase sorts before lowercase: 'Z' (90)
            // comes before 'a' (97), and "Zoom" lands above "apps". A one-character name sorts
            // before the longer ones that start with it, and names sharing both characters are equal.
            if (a.name.charAt(0) == b.name.charAt(0))
            {
                return Character.compare(a.name.length() > 1 ? a.name.charAt(1) : 0, b.name.length() > 1 ? b.name.charAt(1) : 0);
            } else if (a.name.charAt(0) - b.name.charAt(0) > 0)
                return 1;
            else
                return -1;
        }
    }



    /**
     * Copies apkFileSource to apkDestinationFile off the main thread. It then either reports the
     * stored file or opens the share chooser, depending on needToShareApk.
     */
    class BackgroundOperationCopyAPKFile extends AsyncTask<String, Void, Void>
    {
        boolean copyFailed = false;


        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                // The copy runs off the main thread. The dialog is dismissed in onPostExecute
                // whatever the outcome, and a failure is told there instead of the result.
                copyFile(apkFileSource, apkDestinationFile);
            }
            catch (Exception e)
            {
                copyFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (progressDoalogExtracting.isShowing()) {
                progressDoalogExtracting.dismiss();
            }

            if (copyFailed) {
                Toast.makeText(MainActivity.this, "APK could not be extracted.", Toast.LENGTH_LONG).show();
                return;
            }

            // The snackbar is attached to the list view, so it shows over the current screen.
            if(!needToShareApk)
            {
                Snackbar snackbar = Snackbar
                        .make(recyclerlistViewAllApps, "APK Extracted and stored in Internal Memory -> \"APK Extracted\" folder", Snackbar.LENGTH_LONG);

                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
                snackbar.show();
            }


            if(needToShareApk)
            {
                intentShareAPK.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apkDestinationFile));
                startActivity(Intent.createChooser(intentShareAPK, "Share apk"));
            }

        }
    }

}
