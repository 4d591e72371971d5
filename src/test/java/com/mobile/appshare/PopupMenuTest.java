/*
 * Tests the popup menu that a tap on a main-list row opens. Each test taps a named app's row
 * through Phone.tap, fires one menu item and idles the main looper. It then checks the started
 * intent, toast, dialog, snackbar or extracted file. The extract items write into an "APK
 * Extracted" folder in external storage, naming the copy by the app's label followed by its
 * version name. They need the storage permission, which some tests grant first. Dialog buttons are
 * pressed through press, which also idles so that work posted by the click runs before the test
 * reads the dialog's title.
 */
package com.mobile.appshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Tapping an app in the main list and choosing from its popup menu. */
@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Phone.installApps();
        main = Phone.start();
    }

    void choose(String app, int item) {
        // Firing the item by id skips drawing the popup. Idling afterwards lets posted work and
        // AsyncTasks finish before the test checks anything.
        Phone.tap(main, app).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the alert dialog on top and gives its title. */
    String press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // AlertDialog offers no title getter, so the title is read from its Robolectric shadow.
        return shadowOf(dialog).getTitle().toString();
    }

    void grantStorage() {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File extracted(String fileName) {
        // For example, Notes at version 1.0 is expected at APK Extracted/Notes1.0.apk under the
        // external storage directory.
        return new File(Environment.getExternalStorageDirectory(), "APK Extracted/" + fileName);
    }

    static boolean shows(View view, String text) {
        // Searches the view tree depth-first for a TextView whose text equals the given one
        // exactly. The tests use it to find a snackbar's message inside the decor view.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void launchAppStartsItOrToastsWhenItHasNoLaunchIntent() {
        choose("Notes", R.id.launchApp);
        assertEquals("com.example.notes", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        // The app is disabled: it has no launch intent any more.
        shadowOf(main.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.example.notes", "com.example.notes.Main"));
        choose("Notes", R.id.launchApp);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(" Can't launch this.\nThe app may have been Un Installed or Disabled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appInfoOpensTheDetailsScreenOfThePackage() {
        choose("Maps", R.id.appInfo);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:com.google.android.apps.maps"), intent.getData());
    }

    @Test
    public void extractApkCopiesItAndShowsASnackbar() {
        grantStorage();
        choose("Notes", R.id.extractAPK);
        // The copy must have the installed file's full length: 5,347,737 bytes for Notes.
        assertEquals(5347737, extracted("Notes1.0.apk").length());
        assertTrue(shows(main.getWindow().getDecorView(), "APK Extracted and stored in Internal Memory -> \"APK Extracted\" folder"));
        // Extract on its own starts nothing; only the extract-and-share item goes on to a chooser.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void extractAndShareApkOffersTheCopiedFile() {
        grantStorage();
        choose("Camera", R.id.extractAndShare);
        Intent share = Phone.chooser(main, "Share apk");
        // The shared stream is a file URI of the extracted copy, not of the installed APK.
        assertEquals(Uri.fromFile(extracted("Camera1.0.apk")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1587 * 1024, extracted("Camera1.0.apk").length());

        // The app's APK is gone, so the copy fails: nothing is offered and the user is told.
        assertTrue(Phone.apk("com.android.camera").delete());
        choose("Camera", R.id.extractAndShare);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("APK could not be extracted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void extractWithoutPermissionAsksForItAndADenialIsExplained() {
        choose("Notes", R.id.extractAndShare);
        // With no permission granted, the item first explains the need in a dialog. Its positive
        // button then requests WRITE_EXTERNAL_STORAGE with request code 1.
        assertEquals("Need Permission", press(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // Nothing may be copied before the permission request is answered.
        assertTrue(!extracted("Notes1.0.apk").exists());

        // The test answers the request itself, as the system would after the user denies it, using
        // the same request code 1.
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("You denied the required Permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void shareAppLinkOffersTheStoreLink() {
        choose("Notes", R.id.shareAppLink);
        Intent share = Phone.chooser(main, "Share App Link");
        assertEquals("Notes Download Link : https://play.google.com/store/apps/details?id=com.example.notes", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aSystemAppAsksFirstUnlessItsPackageNamesGoogle() {
        // Maps carries FLAG_SYSTEM, but its package starts with com.google, so it goes straight to
        // the chooser with no dialog.
        choose("Maps", R.id.shareAppLink);
        Phone.chooser(main, "Share App Link");

        choose("Camera", R.id.shareAppLink);
        // Camera, an updated system app, gets a warning dialog first; nothing starts until its
        // positive button is pressed.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Selected app is a System App", press(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Phone.chooser(main, "Share App Link").getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.android.camera"));

        // Open in Play Store asks the same question for a system app before it starts the market
        // intent.
        choose("Camera", R.id.openInPlayStore);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Selected app is a System App", press(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Uri.parse("market://details?id=com.android.camera"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void openInPlayStoreUsesTheMarketOrElseTheWebPage() {
        choose("Notes", R.id.openInPlayStore);
        assertEquals(Uri.parse("market://details?id=com.example.notes"), shadowOf(main).getNextStartedActivity().getData());

        // A phone without a store app: only a browser handles the link.
        shadowOf(main.getApplication()).checkActivities(true);
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.example.notes");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = shadowOf(main.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.browser", "Browser"));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        choose("Notes", R.id.openInPlayStore);
        assertEquals(web, shadowOf(main).getNextStartedActivity().getData());
    }
}
