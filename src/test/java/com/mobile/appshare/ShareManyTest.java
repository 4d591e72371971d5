/*
 * Tests the two screens, opened from the main menu, that list the installed apps with check boxes.
 * One shares the Play Store links of the ticked apps; the other copies their APKs into a backup
 * folder named with today's date. Each test opens its screen through open, ticks rows with tick
 * and reads the count off the counter button with counter. It then chooses items from the screen's
 * own action bar menu. Ticks stay set on the screen between menu choices, so later steps reuse
 * earlier selections.
 */
package com.mobile.appshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/** The two screens that share the links, or export the APKs, of many apps at once. */
@RunWith(RobolectricTestRunner.class)
public class ShareManyTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Phone.installApps();
        main = Phone.start();
    }

    <T extends Activity> T open(int item, Class<T> screen) {
        Phone.menu(main, item);
        // Phone.menu idles after the choice, so the screen's intent is already queued when next
        // opens it.
        return Phone.next(main, screen);
    }

    /** Ticks or unticks the check box of the named app's row, scrolling to it first. */
    static void tick(Activity screen, String name) {
        ListView list = screen.findViewById(R.id.listViewAllAppsWithCheckBox);
        // Both screens list MainActivity's saved copy.
        int position = Phone.position(MainActivity.allInstalledAppsSavedCopy, name);
        // setSelection scrolls the row into view and idling lays it out. The row's child index is
        // its list position minus the first visible position: position 4 with position 2 first
        // visible gives child 2.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the CheckBox itself toggles it, so a second tick on the same name unticks the
        // app.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.checkBoxListItem).performClick();
    }

    /** The number drawn on the counter button, or "" when it draws none. */
    static String counter(Activity screen) {
        Canvas canvas = new Canvas();
        // The button draws its count as text onto the canvas. ShadowCanvas records each text draw,
        // and the last one recorded is the number shown.
        screen.findViewById(R.id.counter_fab).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // With nothing ticked no text is drawn, and the tests expect that as an empty string.
        return drawn.getTextHistoryCount() == 0 ? "" : drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void linksScreenListsTheAppsAndCountsTheTickedOnes() {
        ActivityShareAmultipleAppsLink screen = open(R.id.openShareAppsLink, ActivityShareAmultipleAppsLink.class);
        // The screen lists as many rows as the main list, this app's own row included.
        assertEquals(main.allInstalledApps.size(), ((ListView) screen.findViewById(R.id.listViewAllAppsWithCheckBox)).getCount());
        assertEquals("", counter(screen));
        tick(screen, "Camera");
        tick(screen, "zoom");
        // Two ticks give 2, and unticking Camera brings the count back to 1.
        assertEquals("2", counter(screen));
        tick(screen, "Camera");
        assertEquals("1", counter(screen));
    }

    @Test
    public void shareLinksListsTheTickedAppsToCopyOrShare() {
        ActivityShareAmultipleAppsLink screen = open(R.id.openShareAppsLink, ActivityShareAmultipleAppsLink.class);
        Phone.menu(screen, R.id.shareAppLinksMultiple);
        assertEquals("No Apps Selected.", ShadowToast.getTextOfLatestToast());

        tick(screen, "Camera");
        tick(screen, "Notes");
        Phone.menu(screen, R.id.shareAppLinksMultiple);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String list = text(dialog, R.id.textViewDialogTwoButtonMessage);
        // Apps are numbered from 1, each with a name line and a quoted link line, and a blank line
        // separates entries.
        assertTrue(list, list.startsWith("List of Selected apps with their Play Store Links\n\n1. App Name : Camera\n"
                + "Play Store Link : \"https://play.google.com/store/apps/details?id=com.android.camera\"\n\n2. App Name : Notes\n"));
        dialog.findViewById(R.id.buttonDialogTwoButtonCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message on the clipboard exactly as shown, then closes the dialog.
        assertEquals(list, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(!dialog.isShowing());

        Phone.menu(screen, R.id.shareAppLinksMultiple);
        // Choosing the item again builds a new dialog from the same ticks, and Share offers the
        // same text through a chooser.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogTwoButtonShare).performClick();
        assertEquals(list, Phone.chooser(screen, "Share The Apps List").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksInfoTellsHowTheScreenWorks() {
        ActivityShareAmultipleAppsLink screen = open(R.id.openShareAppsLink, ActivityShareAmultipleAppsLink.class);
        Phone.menu(screen, R.id.infoShareAppLinks);
        assertEquals("How Share Multiple App Link works ? ", text(ShadowDialog.getLatestDialog(), R.id.textViewDialogSingleButtonTitle));
    }

    @Test
    public void apkScreenCountsTheTickedApps() {
        ActivityShareAmultipleAppsAPK screen = open(R.id.openExportAppsAPK, ActivityShareAmultipleAppsAPK.class);
        tick(screen, "Maps");
        tick(screen, "Notes");
        tick(screen, "zoom");
        assertEquals("3", counter(screen));
        tick(screen, "Notes");
        assertEquals("2", counter(screen));
    }

    @Test
    public void exportCopiesTheTickedApksIntoAFolderNamedWithTodaysDate() {
        ActivityShareAmultipleAppsAPK screen = open(R.id.openExportAppsAPK, ActivityShareAmultipleAppsAPK.class);
        Phone.menu(screen, R.id.exportAndShareMultipleAPKs);
        assertEquals("No Apps Selected.", ShadowToast.getTextOfLatestToast());

        tick(screen, "Notes");
        tick(screen, "zoom");
        Phone.menu(screen, R.id.exportAndShareMultipleAPKs);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = text(dialog, R.id.textViewDialogSingleButtonMessage);
        // Total Size = 5.1 MB is the sum of the listed sizes, Notes 5.0 plus zoom 0.1. The files
        // themselves total 5,453,209 bytes, about 5.2 MB.
        assertTrue(message, message.startsWith("2 Apps has been selected.\nTotal Size = 5.1 MB\n"));
        // Without the storage permission, Start asks for it first.
        dialog.findViewById(R.id.buttonOKDialogSingleButton).performClick();
        assertEquals("Need Permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Phone.menu(screen, R.id.exportAndShareMultipleAPKs);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOKDialogSingleButton).performClick();
        // Idling runs the export task and shows the completion dialog it opens.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("APK Export/Backup Completed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        Calendar today = Calendar.getInstance();
        String month = today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        // The expected folder is "APK Backup" followed by today's two-digit day, full month name
        // and year in the default locale. These are the same fields as DateProvider's dd MMMM yyyy
        // pattern.
        File folder = new File(Environment.getExternalStorageDirectory(), "APK Backup " + String.format(Locale.getDefault(), "%02d %s %d",
                today.get(Calendar.DAY_OF_MONTH), month, today.get(Calendar.YEAR)));
        assertTrue(message, message.contains(folder.getName()));
        // Each ticked APK is copied in full length under its label and version name.
        assertEquals(5347737, new File(folder, "Notes1.0.apk").length());
        assertEquals(103 * 1024, new File(folder, "zoom1.0.apk").length());

        // zoom's APK is gone: its copy fails, and the dialog says so.
        assertTrue(Phone.apk("com.example.zoom").delete());
        // The same two apps are still ticked, so the next export tries both again and only zoom's
        // copy fails.
        Phone.menu(screen, R.id.exportAndShareMultipleAPKs);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOKDialogSingleButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 of 2 APKs could not be exported.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void apkInfoTellsHowTheExportWorks() {
        ActivityShareAmultipleAppsAPK screen = open(R.id.openExportAppsAPK, ActivityShareAmultipleAppsAPK.class);
        Phone.menu(screen, R.id.infoShareAppAPKs);
        assertEquals("How Export/Backup Multiple App APK works ? ", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.textViewDialogSingleButtonTitle));
    }
}
