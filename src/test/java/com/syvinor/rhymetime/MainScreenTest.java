/*
 * Drives MainActivity's navigation drawer, the share and rate flows, the sequence of back presses,
 * the suggested-app link and the home icon. openInDrawer opens the drawer without animation,
 * clicks a category row, then settle runs the closing slide to its end, since no frames are drawn
 * in these tests. dialogTitle reads the newest AlertDialog, so it must be called right after the
 * action that shows the dialog being checked.
 */
package com.syvinor.rhymetime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syvinor.rhymetime.activities.HomeAct;
import com.syvinor.rhymetime.activities.MainActivity;
import com.syvinor.rhymetime.fragments.AboutUsFragment;
import com.syvinor.rhymetime.fragments.AllSongsFragment;
import com.syvinor.rhymetime.fragments.FavouriteFragment;
import com.syvinor.rhymetime.fragments.PreSchoolFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPreferences;
import unnamed.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** Runs the drawer's slide to its end, as drawing frames would. */
    private static void settle(DrawerLayout drawer) {
        // Twenty rounds of computeScroll plus idling step the slide forward; fewer rounds could
        // leave the drawer still counted as open.
        for (int i = 0; i < 20; i++) {
            drawer.computeScroll();
            AppHost.idle();
        }
    }

    private static void openInDrawer(MainActivity main, int position) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        AppHost.click((RecyclerView) main.findViewById(R.id.base_rv_category), position, 0);
        settle(drawer);
    }

    @Test
    public void drawerOpensEverySectionFromEverySection() {
        // titles[i] is drawer row i and sections[i] the fragment it shows; Share (3) and Rate Us
        // (4) have no fragment, so the loops use only 0, 1, 2 and 5, giving 16 from/to pairs.
        String[] titles = {"Nursery Rhymes", "Learning", "Favourites", "Share", "Rate Us", "About Us"};
        Class<?>[] sections = {AllSongsFragment.class, PreSchoolFragment.class, FavouriteFragment.class, null, null, AboutUsFragment.class};
        for (int from : new int[] {0, 1, 2, 5}) {
            for (int to : new int[] {0, 1, 2, 5}) {
                MainActivity main = AppHost.open(titles[from]);
                assertEquals(6, ((RecyclerView) main.findViewById(R.id.base_rv_category)).getAdapter().getItemCount());
                openInDrawer(main, to);
                assertTrue(sections[to].isInstance(main.getVisibleFragment()));
                assertEquals(titles[to], ((TextView) main.findViewById(R.id.xtxtvwHeaderTitle)).getText().toString());
                assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
            }
        }
    }

    @Test
    public void drawerSharesAndRatesThenThanks() {
        MainActivity main = AppHost.open("Nursery Rhymes");
        openInDrawer(main, 3);
        // Share starts a chooser with request code 102 and rating starts the store page with 101;
        // feeding RESULT_OK back for each shows its thank-you dialog.
        ShadowActivity.IntentForResult share = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(102, share.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        shadowOf(main).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertEquals("Thank You For Sharing App.", dialogTitle());
        openInDrawer(main, 4);
        ShadowActivity.IntentForResult rate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, rate.requestCode);
        assertEquals(STORE + "com.syvinor.rhymetime", rate.intent.getDataString());
        shadowOf(main).receiveResult(rate.intent, Activity.RESULT_OK, null);
        assertEquals("Thank You For Rating App.", dialogTitle());
    }

    @Test
    public void backClosesDrawerThenOffersRatingThenPlainExit() {
        MainActivity main = AppHost.open("Nursery Rhymes");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press only closes the open drawer and shows no dialog.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The second back press shows the rating prompt; its neutral button stores RATE_US = 1 and
        // opens the store page.
        main.onBackPressed();
        android.support.v7.app.AlertDialog rateUs = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rateUs.isShowing());
        rateUs.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.idle();
        assertEquals(1, new AppPreferences(main).getInt("RATE_US", 0));
        assertEquals(STORE + "com.syvinor.rhymetime", shadowOf(main).getNextStartedActivity().getDataString());

        // The third back press shows the exit confirmation rather than the rating prompt.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kids Rhymes", dialogTitle());
        assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage().toString());
    }

    @Test
    public void suggestedAppOpensStoreOnlineAndWarnsOffline() {
        MainActivity main = AppHost.open("Nursery Rhymes");
        main.findViewById(R.id.ll_suggested_app).performClick();
        assertEquals(STORE + "com.syvinor.kidsvideos", shadowOf(main).getNextStartedActivity().getDataString());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the click starts nothing and shows the no-internet toast instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.ll_suggested_app).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        AppHost.assertToast(Constants.NO_INTERNET_MESSAGE);
    }

    @Test
    public void homeIconReturnsToLauncher() {
        MainActivity main = AppHost.open("Nursery Rhymes");
        // The home icon starts HomeAct and finishes MainActivity.
        main.findViewById(R.id.home_icon).performClick();
        AppHost.follow(main, HomeAct.class);
        assertTrue(main.isFinishing());
    }
}
