/*
 * Shows a splash screen with a non-cancelable progress dialog while a background task collects the
 * installed apps that have a launch intent, then opens MainActivity. The scan runs off the main
 * thread in doInBackground; the dialog is dismissed and navigation happens in onPostExecute on the
 * main thread. Results go into static list fields that other classes can read, and
 * allInstalledAppsSavedCopy ends up referring to the same list object. onResume shows an exit hint
 * once whenever the static flag has been set.
 */
package com.mobile.appshare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SplashActivity extends Activity {

    /**
     * Read and reset in onResume, so the hint is shown only on the first resume after the flag is
     * set to true.
     */
    static boolean showBackButtonToExitText=false;
    public static List<EachAppItem> allInstalledApps;
    /**
     * Assigned the same reference as allInstalledApps, so a change made through either field is
     * seen through the other.
     */
    public static List<EachAppItem> allInstalledAppsSavedCopy;

    List<PackageInfo> packs;

    ProgressDialog progressDoalog;

    TextView textViewPressBackToExit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spalsh_screen);

        textViewPressBackToExit= findViewById(R.id.textViewPressBackToExit);

        progressDoalog = new ProgressDialog(SplashActivity.this);
        progressDoalog.setMessage("Loading Installed Apps....");
        progressDoalog.getWindow().setGravity(Gravity.BOTTOM);
        progressDoalog.setCancelable(false);
        progressDoalog.show();

        new BackgroundOperationGetAppsList().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (showBackButtonToExitText){
            textViewPressBackToExit.setVisibility(View.VISIBLE);
            textViewPressBackToExit.setText("Press back key to Exit.");
            showBackButtonToExitText=false;
        }

    }

    class BackgroundOperationGetAppsList extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(String... params) {
            // Any exception is swallowed, so onPostExecute still opens MainActivity even if the
            // list was only partly filled and never sorted.
            try {
                getAllInstalledAppsInPhone();
            }catch (Exception e){

            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            try {
                if(progressDoalog.isShowing()){
                    progressDoalog.dismiss();
                }
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
            }catch (Exception e){

            }


        }
    }

    private void getAllInstalledAppsInPhone(){

        // A fresh list replaces the static one before any entries are added.
        allInstalledApps= new ArrayList<>();
        packs = getPackageManager().getInstalledPackages(0);

        for(int i=0;i<packs.size();i++) {
            PackageInfo p = packs.get(i);
            // Only packages for which the PackageManager returns a launch intent are kept.
            if (isAppLaunchable(p)) {
                String appName = p.applicationInfo.loadLabel(getPackageManager()).toString();
                Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
                String packageName = p.applicationInfo.packageName;

                File file = new File(p.applicationInfo.publicSourceDir);
                String appVersion = p.versionName;
                // Integer division truncates: for example, a 5,400,000-byte file gives 5273 KB and
                // 5 MB.
                long fileSizeInKb = file.length() / 1024;
                long fileSizeInMB = fileSizeInKb / 1024;

                // size in MB with a single decimal digit
                String sizeString = (fileSizeInKb / 1024f)+"";
                // Continuing the example, 5273 / 1024f prints as 5.149..., so the string is
                // rebuilt from the whole MB count plus the first digit after the dot, giving
                // "5.1".
                int dotIndex = sizeString.indexOf('.');
                if (dotIndex > 0) {
                    sizeString = fileSizeInMB + "." + sizeString.charAt(dotIndex + 1);
                }

                // Files that round to "0.0" are left out. For example, 50 KB gives 0.0488... and
                // is skipped.
                if (sizeString.equals("0.0")){
                    continue;
                }
                boolean isSystemBool=false;
                // Either flag counts, so system apps that have received updates are also marked as
                // system.
                if (((p.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0)){
                    isSystemBool=true;
                }

                EachAppItem eachAppItemObject = new EachAppItem(appName, icon, packageName, Float.parseFloat(sizeString), p, appVersion,isSystemBool);
                allInstalledApps.add(eachAppItemObject);
            }
        }

        Collections.sort(allInstalledApps, new SortbyAZ());
        allInstalledAppsSavedCopy=allInstalledApps;

    }

    class SortbyAZ implements Comparator<EachAppItem> {
        @Override
        public int compare(EachAppItem a, EachAppItem b) {

            // Only the first two characters are compared, by raw char code, so case matters and
            // names that share two leading characters compare equal. A missing second character
            // counts as 0, so "A" sorts before "Ab".
            if (a.name.charAt(0) == b.name.charAt(0)) {
                //check second char
                int secondA = a.name.length() > 1 ? a.name.charAt(1) : 0;
                int secondB = b.name.length() > 1 ? b.name.charAt(1) : 0;
                if (secondA - secondB > 0) {
                    return 1;
                } else if (secondA == secondB) {
                    return 0;
                } else {
                    return -1;
                }

            }

            // The first characters differ here, so this branch never returns 0.
            if (a.name.charAt(0) - b.name.charAt(0) > 0) {
                return 1;
            } else {
                return -1;
            }

        }
    }

    private boolean isAppLaunchable(PackageInfo packageInfo){
        PackageManager packageManager = getPackageManager();
        // A null result means the package has no launcher entry point.
        Intent resolveIntent = packageManager.getLaunchIntentForPackage(packageInfo.applicationInfo.packageName);
        return resolveIntent != null;
    }

}
