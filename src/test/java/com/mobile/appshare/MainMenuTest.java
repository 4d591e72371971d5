/*
 * Robolectric tests of MainActivity's action bar menu. setUp installs the simulated apps and
 * starts the app through its splash, and each test then picks an item with Phone.menu. Each test
 * checks either the intent the activity started or the single-button dialog it showed. Started
 * intents are taken from the shadow's queue, so each getNextStartedActivity call consumes one.
 */
package com.mobile.appshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Phone.installApps();
        main = Phone.start();
    }

    /** The shown dialog's title and message; its OK button then closes it. */
    static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Title and message are joined with a bar so that one startsWith check covers the whole
        // title, leading spaces included, and the start of the message.
        String text = ((TextView) dialog.findViewById(R.id.textViewDialogSingleButtonTitle)).getText() + "|"
                + ((TextView) dialog.findViewById(R.id.textViewDialogSingleButtonMessage)).getText();
        // Clicking OK and then checking that the dialog closed shows that the button dismisses it,
        // and leaves no open dialog for the next lookup.
        dialog.findViewById(R.id.buttonOKDialogSingleButton).performClick();
        assertTrue(!dialog.isShowing());
        return text;
    }

    @Test
    public void rateAppOpensThisAppsStorePage() {
        Phone.menu(main, R.id.rateapp);
        assertEquals(Uri.parse("market://details?id=com.mobile.appshare"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void howToShareShowsItsDialog() {
        Phone.menu(main, R.id.howToShareApp);
        assertTrue(dialog().startsWith("  How to share Apps/APK  |There are 2 ways of doing this"));
    }

    @Test
    public void infoTellsWhereTheApksAre() {
        Phone.menu(main, R.id.info);
        assertTrue(dialog().startsWith("  Info  |\nExtracted and Exported APKs are saved in Internal Memory -> \"APK Extracted\" folder."));
    }

    @Test
    public void privacyPolicyOpensItsPage() {
        Phone.menu(main, R.id.policy);
        assertEquals(Uri.parse("https://appshare.example/privacy-policy.html"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void menuOpensTheManyAppsScreens() {
        Phone.menu(main, R.id.openShareAppsLink);
        // The first started intent is popped before the second menu choice, so each assertion sees
        // the screen that its own item opened.
        assertEquals(ActivityShareAmultipleAppsLink.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Phone.menu(main, R.id.openExportAppsAPK);
        assertEquals(ActivityShareAmultipleAppsAPK.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
