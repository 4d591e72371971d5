/*
 * Tests the app's start and its main list. The splash activity loads the launchable apps and hands
 * the list to MainActivity. MainActivity and the two many-apps screens, when built directly with
 * the static lists that installApps cleared, load the list themselves. Other tests check a row's
 * views, the search filter and the back key returning to the splash. Each test starts from a fresh
 * set of simulated apps installed in setUp.
 */
package com.mobile.appshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start, the main list, its search and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Phone.installApps();
    }

    static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recycler_view_AllApps_List);
    }

    static String names(MainActivity main) {
        StringBuilder names = new StringBuilder();
        RecyclerView.Adapter<?> adapter = list(main).getAdapter();
        // listOfApps is the list the adapter currently shows, so after a search it holds only the
        // matching apps.
        for (EachAppItem app : ((AllAppsRecycleViewAdapter) adapter).listOfApps) {
            names.append(app.name).append(", ");
        }
        return names.toString();
    }

    @Test
    public void splashLoadsTheLaunchableAppsAndOpensTheMainList() {
        MainActivity main = Phone.start();
        // The first dialog shown in the run is the splash's ProgressDialog, recognised by its
        // message.
        assertEquals("Loading Installed Apps....", shadowOf((ProgressDialog) ShadowDialog.getShownDialogs().get(0)).getMessage());
        // Sizes are cut to one decimal of MB; Tiny (0.0 MB) and Service (no launch intent) are left out.
        assertEquals(Phone.LISTED, Phone.describe(SplashActivity.allInstalledApps));
        // MainActivity takes the list the splash loaded rather than loading it again; List.equals
        // compares them element by element.
        assertEquals(SplashActivity.allInstalledApps, main.allInstalledApps);
        assertEquals(SplashActivity.allInstalledApps.size(), list(main).getAdapter().getItemCount());
    }

    @Test
    public void eachRowShowsTheAppsIconNameSizeAndPackage() {
        MainActivity main = Phone.start();
        // Row 0 is this app itself.
        View row = list(main).getLayoutManager().findViewByPosition(1);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.textView_app_name)).getText().toString());
        // Camera's 1,625,088 bytes are about 1.5498 MB, shown as 1.5.
        assertEquals("Size : 1.5 MB", ((TextView) row.findViewById(R.id.textView_app_size)).getText().toString());
        assertEquals("com.android.camera", ((TextView) row.findViewById(R.id.textView_app_package)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.imageViewApp_icon)).getDrawable());
    }

    @Test
    public void mainLoadsTheListItselfWithoutTheSplash() {
        // Built directly, MainActivity finds no list from the splash, because installApps cleared
        // it. It loads its own behind a Loading... dialog, which is dismissed once idling finishes
        // the task.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Loading...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Phone.LISTED, Phone.describe(main.allInstalledApps));
        assertEquals(main.allInstalledApps.size(), list(main).getAdapter().getItemCount());
        // A tap on a row of this self-loaded list still opens the usual popup menu.
        assertEquals("Launch App", Phone.tap(main, "Notes").getMenu().getItem(0).getTitle());
    }

    @Test
    public void searchKeepsTheNamesThatContainTheTextInAnyCase() {
        MainActivity main = Phone.start();
        SearchView search = main.findViewById(R.id.searchViewMain);
        // M keeps Camera and zoom through a lowercase m and Maps through its capital, while Notes
        // has no m and drops out.
        search.setQuery("M", false);
        assertEquals("Camera, Maps, zoom, ", names(main));
        // A tap on a filtered row opens the menu of the app that the row shows.
        Phone.tap(main, "zoom").getMenu().performIdentifierAction(R.id.launchApp, 0);
        assertEquals("com.example.zoom", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        search.setQuery("", false);
        // Clearing the query brings back every app the splash loaded.
        assertEquals(SplashActivity.allInstalledApps.size(), list(main).getAdapter().getItemCount());
    }

    @Test
    public void backLeavesTheMainListAndTheSplashSaysHowToExit() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = Phone.next(splash.get(), MainActivity.class);
        TextView hint = splash.get().findViewById(R.id.textViewPressBackToExit);
        // The exit hint stays hidden on the first start.
        assertEquals(View.GONE, hint.getVisibility());

        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Pausing and resuming the splash, as returning to it does, is what shows the hint.
        splash.pause().resume();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Press back key to Exit.", hint.getText().toString());
    }

    @Test
    public void theManyAppsScreensLoadTheListThemselvesWithoutTheMainOne() {
        ActivityShareAmultipleAppsLink links = Robolectric.buildActivity(ActivityShareAmultipleAppsLink.class).setup().get();
        ActivityShareAmultipleAppsAPK apks = Robolectric.buildActivity(ActivityShareAmultipleAppsAPK.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each screen's list matches LISTED, so each screen filters and sizes apps as the splash
        // does.
        assertEquals(Phone.LISTED, Phone.describe(links.allInstalledApps));
        assertEquals(Phone.LISTED, Phone.describe(apks.allInstalledApps));
    }

    @Test
    public void eachLoaderSortsAOneCharacterNameBeforeTheLongerOnesThatStartWithIt() throws Exception {
        // N, exactly 1 MiB, is listed as 1.0 MB, and each loader must place it directly before
        // Notes.
        Phone.install("com.example.n", "N", 1024 * 1024, 0, true);
        // The two screens first, so that they load the list themselves and not take the main one's.
        ActivityShareAmultipleAppsLink links = Robolectric.buildActivity(ActivityShareAmultipleAppsLink.class).setup().get();
        ActivityShareAmultipleAppsAPK apks = Robolectric.buildActivity(ActivityShareAmultipleAppsAPK.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String listed = Phone.LISTED.replace("Notes", "N 1.0, Notes");
        assertEquals(listed, Phone.describe(links.allInstalledApps));
        assertEquals(listed, Phone.describe(apks.allInstalledApps));
        assertEquals(listed, Phone.describe(main.allInstalledApps));
    }
}
