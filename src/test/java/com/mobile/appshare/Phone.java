package com.mobile.appshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

/** The host's part: a simulated phone with a few apps installed, and the app started on it. */
public class Phone {

    /** Installs the apps of the simulated phone: APK files of different sizes. */
    public static void installApps() throws Exception {
        // AsyncTasks run when the main looper idles, so a test sees each task's end.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SplashActivity.showBackButtonToExitText = false;
        SplashActivity.allInstalledApps = null;
        SplashActivity.allInstalledAppsSavedCopy = null;
        MainActivity.allInstalledApps = null;
        MainActivity.allInstalledAppsSavedCopy = null;
        install("com.example.notes", "Notes", 5347737, 0, true);               // 5.0 MB
        install("com.google.android.apps.maps", "Maps", 2560 * 1024, ApplicationInfo.FLAG_SYSTEM, true);
        install("com.android.camera", "Camera", 1587 * 1024, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, true);
        install("com.example.zoom", "zoom", 103 * 1024, 0, true);               // 0.1 MB
        install("com.example.tiny", "Tiny", 102 * 1024, 0, true);               // 0.0 MB: left out
        install("com.example.service", "Service", 3 * 1024 * 1024, 0, false);   // no launch intent
    }

    /** The APK file of an installed package. */
    public static File apk(String packageName) {
        return new File(System.getProperty("java.io.tmpdir"), packageName + ".apk");
    }

    public static void install(String packageName, String label, long size, int flags, boolean launchable) throws Exception {
        File apk = apk(packageName);
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(size);
        }
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = "1.0";
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = flags;
        packageInfo.applicationInfo.sourceDir = apk.getPath();
        packageInfo.applicationInfo.publicSourceDir = apk.getPath();
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(packageInfo);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addActivityIfNotPresent(main);
            packageManager.addIntentFilterForActivity(main, filter);
        }
    }

    /** The installed apps as listed, leaving out this app itself, whose size is the build's. */
    public static final String LISTED = "Camera 1.5 system, Maps 2.5 system, Notes 5.0, zoom 0.1, ";

    public static String describe(List<EachAppItem> apps) {
        StringBuilder text = new StringBuilder();
        for (EachAppItem app : apps) {
            if (!app.packages.equals("com.mobile.appshare")) {
                text.append(app.name).append(' ').append(app.size).append(app.isSystemApp ? " system, " : ", ");
            }
        }
        return text.toString();
    }

    /** Where the named app stands in the list. */
    public static int position(List<EachAppItem> apps, String name) {
        int position = 0;
        while (!apps.get(position).name.equals(name)) {
            position++;
        }
        return position;
    }

    /** Taps the row of the named app in the main list, as a finger does, and gives the popup menu. */
    public static PopupMenu tap(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.recycler_view_AllApps_List);
        int position = position(main.allInstalledApps, name);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Chooses an item of the activity's menu in its action bar, as a user does. */
    public static void menu(Activity activity, int item) {
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        assertTrue(bar.getMenu().performIdentifierAction(item, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started, checked to be a chooser with the given title: the intent offered. */
    public static Intent chooser(Activity activity, String title) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals(title, intent.getCharSequenceExtra(Intent.EXTRA_TITLE));
        return intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Starts the app from the launcher activity that its manifest names, as Android does. */
    public static Activity launch() {
        return open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mobile.appshare"));
    }

    /** Starts the app and opens the screen that the splash starts. */
    public static MainActivity start() {
        return next(launch(), MainActivity.class);
    }

    /** Opens the activity that the given one started, checked to be of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return type.cast(open(shadowOf(from).getNextStartedActivity()));
    }

    static Activity open(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
