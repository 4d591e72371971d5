/*
 * Lets the user tick several launchable installed apps in a checkbox list, then copies each chosen
 * app's APK file into a dated folder on external storage. onResume decides how the list appears:
 * it restores the saved scroll state, reuses MainActivity.allInstalledAppsSavedCopy, or loads the
 * apps on a background task. The export menu item collects the rows whose adapter flag is "T" and
 * shows a summary dialog. After the storage write permission is confirmed, a second background
 * task copies the files and counts failures for a completion dialog. The selection list and target
 * folder are fields set on the UI thread before the copy task reads them.
 */
package com.mobile.appshare;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.andremion.counterfab.CounterFab;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityShareAmultipleAppsAPK extends AppCompatActivity {
    ListView listViewAllApps;
    public List<EachAppItem> currentAppsList;
    static CounterFab counterFab;
    /**
     * Cleared to an empty string in onCreate and onBackPressed.
     */
    public static String selectedAppsPositions;
    MultipleCheckBoxAPKShareListAdapter listAdpater;
    ProgressDialog progressDoalog,appLoading;
    String[] permissionsRequired;
    /**
     * Filled from PackageManager.getInstalledPackages while the app list is being loaded.
     */
    List<PackageInfo> packs ;
    /**
     * Row order of the adapter. exportSelectedAppsAPK reads the adapter's selection flags by the
     * same indexes, so this list and those flags must stay aligned.
     */
    public List<EachAppItem> allInstalledApps;
    File mediaStorageDir;
    /**
     * Built on the UI thread before the export task starts. The task reads it in the background,
     * and onPostExecute uses its size as the total in the completion message.
     */
    ArrayList<EachAppItem> selectAppsForAPKExtract;
    /**
     * ListView state saved in onPause. When it is non-null on a later resume, an adapter is
     * already attached, so only the list position is restored.
     */
    Parcelable state;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listapps_with_checkbox);
        selectedAppsPositions = "";
        listViewAllApps  = findViewById(R.id.listViewAllAppsWithCheckBox);
        counterFab = findViewById(R.id.counter_fab);
        counterFab.setCount(0);
        progressDoalog = new ProgressDialog(this);
        progressDoalog.setMessage("Extracting APKs and creating backup ....");
        progressDoalog.setCancelable(false);
        appLoading = new ProgressDialog(this);
        appLoading.setMessage("Loading Apps..");
        appLoading.setCancelable(false);
        permissionsRequired = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // May be null. onResume then loads the list itself.
        allInstalledApps = MainActivity.allInstalledAppsSavedCopy;
    }

    @Override
    public void onPause(){
        // Capturing the state here lets onResume keep the existing adapter instead of building a
        // new one.
        state = listViewAllApps.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        selectedAppsPositions="";
        super.onBackPressed();
    }
    @Override
    protected void onResume(){
        super.onResume();
        // On the first resume after onCreate, state is null, so one of the other two branches
        // attaches an adapter.
        if (state != null) {
            listViewAllApps.onRestoreInstanceState(state);
        }
        else if(allInstalledApps!=null) {
            listAdpater = new MultipleCheckBoxAPKShareListAdapter(ActivityShareAmultipleAppsAPK.this,allInstalledApps);
            listViewAllApps.setAdapter(listAdpater);
        }
        else {
            // The loading dialog is not cancelable and is dismissed in the loading task's
            // onPostExecute, before the adapter is set.
            appLoading.show();
            new BackgroundOperationGetAppsList().execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_shareappapks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any other item id falls through to the default handling.
        if (id == R.id.exportAndShareMultipleAPKs) {
            exportSelectedAppsAPK();

            return true;
        }
        else if(id == R.id.infoShareAppAPKs) {
            showInfo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void exportSelectedAppsAPK(){
        // Example: if rows 0 and 2 are flagged "T" with sizes 12.3 and 4.5 MB, the loop selects 2
        // apps totalling 16.8 MB, in list order.
        int c = allInstalledApps.size();
        selectAppsForAPKExtract = new ArrayList<>();
        boolean isAnyAppSelected = false;
        int countOfSelectedApps = 0;
        float totalSizeOfSelectedApks = 0;
        for(int i=0;i<c;i++) {
            if (listAdpater.selectedAppPositionsArrayList.get(i).equals("T")) {
                selectAppsForAPKExtract.add(allInstalledApps.get(i));
                isAnyAppSelected = true;
                countOfSelectedApps++;
                totalSizeOfSelectedApks = totalSizeOfSelectedApks+allInstalledApps.get(i).size;
            }
        }
        // Returning here means no dialog, folder or task is created when nothing is ticked.
        if(isAnyAppSelected==false) {
            Toast.makeText(this,"No Apps Selected.",Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_single_button, viewGroup, false);
        dialogBuilder.setView(view);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView dialogTitle = view.findViewById(R.id.textViewDialogSingleButtonTitle);
        TextView dialogMessage = view.findViewById(R.id.textViewDialogSingleButtonMessage);
        Button dialogOkButton = view.findViewById(R.id.buttonOKDialogSingleButton);
        dialogOkButton.setText(" Start APK Export ");
        // use this for APK Backup
        final String backupFolderName = "APK Backup "+DateProvider.getDateWithMonthName();
        dialogTitle.setText("  Backup or Export APK  ");
        String msg = "<b>"+countOfSelectedApps+" Apps has been selected.<br></b>"+"Total Size = "+totalSizeOfSelectedApks+" MB<br><br>"+"It may take some time to export the APKs depending on size of APKs."+"<br>APKs will be saved in Following location" +
                "<br>Internal Memory -> <font color=#004d66>"+backupFolderName+"</font> folder."+"<br><br><b><font color=#004d66>To access APKs</font></b><br>" +
                "1 : Open Internal Storage or Memory"+
                "<br>2 : Open <font color=#004d66>"+backupFolderName+"</font> Folder.<br>You will see all extracted and exported apks.<br>";
        // The Html.fromHtml overload that takes flags exists only from API 24 (N). Older devices
        // use the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            dialogMessage.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT));
        } else {
            dialogMessage.setText(Html.fromHtml(msg));
        }
        alertDialog.show();

        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alertDialog.isShowing()) {alertDialog.dismiss();}

                // Permission is checked only when the button is pressed. If it is missing, the
                // permission dialog is shown and no export starts. Because the grant branch of
                // onRequestPermissionsResult does nothing, the user must start the export again.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog();
                } else {
                    progressDoalog.show();
                    // use this for APK Backup
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory(),backupFolderName);
                    // A failed mkdirs is only logged. Each copy then fails on its own, and the
                    // background task counts it for the completion dialog.
                    if (!mediaStorageDir.exists()){
                        if (!mediaStorageDir.mkdirs()){
                            Log.d("KAMLESH", "failed to create directory");
                        }
                    }
                    BackgroundOperationExportAPKs task = new BackgroundOperationExportAPKs();
                    task.execute("");
                }
            }
        });
    }


    /**
     * Copies in 1 KB chunks until read returns -1 at end of file. try-with-resources closes both
     * streams even when a read or write throws, and the IOException reaches the caller, which
     * counts it as a failure.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
    /**
     * Uses the same single-button layout as the export summary. Here the button only dismisses the
     * dialog.
     */
    void showInfo(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_single_button, viewGroup, false);
        dialogBuilder.setView(view);
        final AlertDialog alertDialog = dialogBuilder.create();
        TextView dialogTitle = view.findViewById(R.id.textViewDialogSingleButtonTitle);
        TextView dialogMessage = view.findViewById(R.id.textViewDialogSingleButtonMessage);
        Button dialogOkButton = view.findViewById(R.id.buttonOKDialogSingleButton);
        dialogTitle.setText("How Export/Backup Multiple App APK works ? ");
        dialogMessage.setText("By Using this feature you can extract and save multiple APKs in Phone Memory." +
                "\nThe feature is useful when you are migrating to a new device or if you want to share multiple APK with someone.\n" +
                "1 : Select the apps you want to export the APK.\n" +
                "2 : Click on Export button on Top.\n" +
                "3 : APKs will be stored in Phone Memory in APK Exported Folder.\n" +
                "4 : You can share the APKs or move/copy them to the new device.\n\n" +
                "");
        alertDialog.show();
        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alertDialog.isShowing()) {alertDialog.dismiss();}
            }
        });
    }
    /**
     * Pressing OK closes this dialog and sends the system permission request with request code 1.
     */
    void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permission");
        builder.setMessage("This app needs Internal Storage permission, to save and share the extracted apk."+
                "\n\nPlease click on allow to give permissions.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                requestForPermissions(permissionsRequired);
            }
        });
        builder.show();
    }

    void requestForPermissions(String permissions[]) {
        // storage permissions
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because exactly one permission is requested. On
        // denial, the user can ask again or cancel, and cancelling finishes the activity.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("You denied the required Permission");
                    builder.setMessage("This app needs Internal Storage permission, to save and share the extracted apk."+
                            "\n\nPlease click on allow to give permissions.");
                    builder.setPositiveButton("Give Permissions", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestForPermissions(permissionsRequired);
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    builder.show();
                }
                break;
        }
    }


    /**
     * Each task instance starts with failedApks at 0. It is incremented in doInBackground and read
     * in onPostExecute, and AsyncTask makes the background writes visible to onPostExecute.
     */
    class BackgroundOperationExportAPKs extends AsyncTask<String, Void, Void> {
        int failedApks = 0;
        protected void onPreExecute() {
        }
        protected Void doInBackground(String... params) {

            int appsCount = selectAppsForAPKExtract.size();
            for(int i=0;i<appsCount;i++) {
                EachAppItem eachApp = selectAppsForAPKExtract.get(i);
                PackageInfo packageInfo = eachApp.packageInfo;
                String appName = eachApp.name;
                // publicSourceDir is the path to the app's base APK file.
                File srcFile = new File(packageInfo.applicationInfo.publicSourceDir);
                try {
                    // The file name is the label followed by versionName, so "Notes" with "2.1"
                    // becomes "Notes2.1.apk". A null versionName is written as "null". Two apps
                    // with the same label and version map to one file, and the later copy replaces
                    // the earlier.
                    File dstFile = new File(mediaStorageDir, appName+eachApp.version+".apk");
                    // The boolean result is ignored. If the file already exists, FileOutputStream
                    // truncates it, so the copy overwrites the old file.
                    dstFile.createNewFile();
                    copyFile(srcFile, dstFile);
                } catch (Exception e) {
                    // A failure on one app is counted, and the loop continues with the next app.
                    failedApks++;
                    Log.i("KAMLESH", "Exception " + e.getMessage());
                }
            }
            return null;
        }
        protected void onPostExecute(Void params) {
            if(progressDoalog.isShowing())
                progressDoalog.dismiss();
            // Example: 1 failure out of 5 selected apps gives "1 of 5 APKs could not be exported."
            showBackupCompletedDialog(failedApks, selectAppsForAPKExtract.size());
        }
    }

    void showBackupCompletedDialog(int failedApks, int appsCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("APK Export/Backup Completed");
        builder.setMessage(failedApks == 0 ? "APKs has been exported and saved in Phone Internal Memory." : failedApks + " of " + appsCount + " APKs could not be exported.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK sends the storage permission request again before closing the dialog.
                requestForPermissions(permissionsRequired);
                dialog.cancel();
            }
        });
        builder.show();
    }
    class BackgroundOperationGetAppsList extends AsyncTask<String, Void, Void> {
        /**
         * Set in the background and read in onPostExecute to decide whether to show the warning
         * toast.
         */
        boolean loadFailed = false;
        protected void onPreExecute() {
        }
        protected Void doInBackground(String... params) {

            try {
                // An exception is told to the user once the list is set. allInstalledApps is
                // assigned before anything can throw, so the adapter still gets a non-null list,
                // which may be partial and unsorted.
                getAllInstalledAppsInPhone();
            }catch (Exception e) {
                loadFailed = true;
            }
            return null;
        }
        protected void onPostExecute(Void params) {
            if(appLoading.isShowing())
                appLoading.dismiss();
            // The adapter is created here on the UI thread, after loading has finished or failed.
            listAdpater = new MultipleCheckBoxAPKShareListAdapter(ActivityShareAmultipleAppsAPK.this,allInstalledApps);
            listViewAllApps.setAdapter(listAdpater);
            if(loadFailed)
                Toast.makeText(ActivityShareAmultipleAppsAPK.this,"Some apps could not be loaded.",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Runs on the loading task's thread. A fresh list is assigned first, so the adapter never
     * receives null, even if a later step throws.
     */
    private void getAllInstalledAppsInPhone() {
        allInstalledApps = new ArrayList<>();
        final PackageManager pm = getPackageManager();
        //get a list of installed apps.
        packs = pm.getInstalledPackages(0);
        int c = packs.size();
        for (int i=0; i<c; i++) {

            PackageInfo packageInfo = packs.get(i);
            // Only packages that have a launch intent are listed.
            if(isAppLaunchable(packageInfo) == false) {
                continue;
            }
            String name = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
            Drawable icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
            String packageName = packageInfo.applicationInfo.packageName;
            File file = new File(packageInfo.applicationInfo.publicSourceDir);
            String version = packageInfo.versionName;

            // size in MB, kept to one decimal place
            long sizeInKb = file.length()/1024;
            long sizeInMb = sizeInKb/1024;
            String sizeString = sizeInKb/1024.0f+"";
            int dotIndex = sizeString.indexOf('.');

            // The size becomes the whole megabytes plus the first character after the dot in the
            // float string.
            if(dotIndex>0)
                sizeString = sizeInMb+"."+sizeString.charAt(dotIndex+1);
            // For example, 100 KB gives 0.09765625, which becomes "0.0", and the app is left out.
            // A file whose length reads as 0 is left out too.
            if(sizeString.equals("0.0")) {
                continue;
            }
            // An app counts as a system app if it has either the system flag or the
            // updated-system-app flag.
            boolean isSystemApp = (((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) > 0) || ((packageInfo.applicationInfo.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0));
            allInstalledApps.add(new EachAppItem(name,icon,packageName,Float.parseFloat(sizeString),packageInfo,version,isSystemApp));
        }
        // A name with no characters would throw from the comparator. The loading task catches
        // that, and the list stays unsorted.
        Collections.sort(allInstalledApps,new SortbyAZ());
    }

    private boolean isAppLaunchable(PackageInfo app){
        return getPackageManager().getLaunchIntentForPackage(app.applicationInfo.packageName) != null;
    }
    /**
     * Orders by the UTF-16 values of the first character, then the second. So uppercase names sort
     * before lowercase ones, and later characters are never compared. A one-character name sorts
     * before the longer ones that start with it, and names sharing both characters are equal.
     */
    class SortbyAZ implements Comparator<EachAppItem> {
        // Used for sorting in ascending order of
        // app name
        public int compare(EachAppItem a, EachAppItem b)
        {
            if(a.name.charAt(0)==b.name.charAt(0))
            {
                return Character.compare(a.name.length() > 1 ? a.name.charAt(1) : 0, b.name.length() > 1 ? b.name.charAt(1) : 0);
            }
            // The first characters differ at this point, so the result is only 1 or -1, never 0.
            if(a.name.charAt(0)-b.name.charAt(0)>0)
                return 1;
            else
                return -1;
        }
    }
}
