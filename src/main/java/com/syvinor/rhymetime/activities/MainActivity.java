/*
 * Runs the app's main screen: a navigation drawer, a toolbar header title, a category list, a
 * banner ad, and a content area that shows one of four section fragments at a time. onCreate reads
 * an optional TYPE and TITLE from the launching intent, builds the views, and shows the matching
 * section; openSection later switches sections using the same codes. A video tap first loads an
 * interstitial ad, and only when the ad closes or fails to load does it open VideoViewActivity.
 * That activity gets a downloaded file if one is complete on disk, or the stream URL when online.
 * Downloads go through the inherited download manager, whose progress and status callbacks are
 * passed to the single registered DownloadListener.
 */
package com.syvinor.rhymetime.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvinor.rhymetime.R;
import com.syvinor.rhymetime.fragments.AboutUsFragment;
import com.syvinor.rhymetime.fragments.AllSongsFragment;
import com.syvinor.rhymetime.fragments.FavouriteFragment;
import com.syvinor.rhymetime.fragments.PreSchoolFragment;
import com.syvinor.rhymetime.utilities.MyDrawerLayout;
import com.winjit.dm.DownloadActivity;
import com.winjit.dm.DownloadManager;
import com.winjit.dm.Downloader;
import com.winjit.rateus.AnalyticsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import unnamed.AppPreferences;
import unnamed.Category;
import unnamed.CategoryAdapter2;
import unnamed.CategoryRepository;
import unnamed.Constants;
import unnamed.DownloadListener;
import unnamed.FavouriteVideo;
import unnamed.LanguageManager;
import unnamed.Logger;
import unnamed.Song;
import unnamed.StorageHelper;

public class MainActivity extends DownloadActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Stays 0 unless the launching intent carries a nonzero TYPE extra; with 0, onCreate shows no
     * section fragment.
     */
    public int launchType = 0;
    public static int adShown;
    public static MediaPlayer mediaPlayer;
    public static boolean adShown2;
    public RecyclerView categoryView;
    public LinearLayoutManager layoutManager;
    public CategoryAdapter2 categoryAdapter;
    public CategoryRepository dataManager;
    /**
     * initViews replaces this empty list with the repository's list before setupCategoryList hands
     * it to the adapter, so the adapter is built on the repository's list.
     */
    public ArrayList<Category> categories = new ArrayList<>();
    MyDrawerLayout drawerLayout;
    /**
     * Captured at construction; the ad listeners use it to build a fresh AppPreferences each time
     * they log a Firebase event.
     */
    Context context = this;
    private SearchView searchView;
    /**
     * Static, and rewritten by every showFragmentWithTitle call, so it holds the title of the most
     * recently pushed section across all instances.
     */
    public static String currentTitle = "";
    /**
     * Static, so a new value changes the check in startItemDownload at once, but the manager only
     * receives it when initViews runs.
     */
    public static int maxDownloads = 5;
    /**
     * Assigned only in showFragment and showFragmentWithTitle; clearBackStack and popLastFragment
     * read it, so one of those must have run first.
     */
    public FragmentManager fragmentManager;
    public FragmentTransaction transaction;
    public String title;
    Fragment currentFragment;
    AllSongsFragment allSongsFragment;
    PreSchoolFragment preSchoolFragment;
    FavouriteFragment favouriteFragment;
    AboutUsFragment aboutUsFragment;

    /**
     * Static and assigned in initViews from the base activity's getDownloadManager; when that
     * returns null, the manager's configuration is skipped.
     */
    public static DownloadManager downloadManager;
    public TextView titleView;

    LinearLayout suggestedAppLayout;
    DownloadListener downloadListener;
    public static HashMap<String, Integer> downloadCounts = new HashMap<>();
    String savedTitle, savedUrl;

    private final String logTag = "MainActivity";
    ImageView homeIcon;

    private AppPreferences prefs;
    LanguageManager languageManager;

    /**
     * Step order matters. initViews creates prefs, titleView and the category list, which
     * setupCategoryList, setupBannerAd and showFragmentWithTitle all read. loadAdIds must come
     * before setupBannerAd because the Constants ids it writes are the fallback when prefs hold no
     * ad ids. Example: TYPE 102 with TITLE "Rhymes" pushes PreSchoolFragment and sets the header
     * to "Rhymes".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base);

        languageManager = new LanguageManager(this);

        // getInt returns 0 for a missing key, so an intent without TYPE leaves launchType at 0 and
        // title null.
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt("TYPE") != 0) {
            launchType = getIntent().getExtras().getInt("TYPE");
            title = getIntent().getStringExtra("TITLE");
        }

        initViews();

        setupDrawer();
        setupCategoryList();

        loadAdIds();
        setupBannerAd();

        adShown2 = true;

        // The four fields are still null here, so each getter builds a new fragment; later getter
        // calls return these same instances.
        allSongsFragment = getAllSongsFragment();
        favouriteFragment = getFavouriteFragment();
        preSchoolFragment = getPreSchoolFragment();
        aboutUsFragment = getAboutUsFragment();

        // Codes: 101 all songs, 102 pre-school, 103 favourites, 106 about. Any other value,
        // including 0, adds no fragment. openSection uses the same codes, with 104 and 105 meaning
        // share and rate.
        if (launchType == 101) {
            // Both language branches make the same call, so the chosen language does not change
            // which fragment or title is shown.
            if (languageManager.getLanguage().equalsIgnoreCase("Bangla")) {
                showFragmentWithTitle(allSongsFragment, title);
            } else {
                showFragmentWithTitle(allSongsFragment, title);
            }
        } else if (launchType == 102) {
            if (languageManager.getLanguage().equalsIgnoreCase("Bangla")) {
                showFragmentWithTitle(preSchoolFragment, title);
            } else {
                showFragmentWithTitle(preSchoolFragment, title);
            }
        } else if (launchType == 103) {
            if (languageManager.getLanguage().equalsIgnoreCase("Bangla")) {
                showFragmentWithTitle(favouriteFragment, title);
            } else {
                showFragmentWithTitle(favouriteFragment, title);
            }
        } else if (launchType == 106) {
            if (languageManager.getLanguage().equalsIgnoreCase("Bangla")) {
                showFragmentWithTitle(aboutUsFragment, title);
            } else {
                showFragmentWithTitle(aboutUsFragment, title);
            }
        }
    }

    /**
     * Relies on categories having been set by initViews; calling this earlier would bind the
     * adapter to the empty initial list.
     */
    private void setupCategoryList() {
        categoryView = (RecyclerView) findViewById(R.id.base_rv_category);
        layoutManager = new LinearLayoutManager(this);
        categoryView.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryAdapter2(this, categories);
        categoryView.setAdapter(categoryAdapter);
    }

    /**
     * State changes from the manager are ignored here; only status and progress reach the
     * DownloadListener.
     */
    @Override
    public void onDownloadStateChanged(DownloadManager.Status status, String url, String filename) {

    }

    /**
     * Status changes are dropped, not queued, while prefs report offline or no listener is
     * registered.
     */
    @Override
    public void onDownloadStatusChanged(Downloader.DownloadStatus status, String url, String filename) {
        if (prefs.isOnline() && downloadListener != null) {
            downloadListener.onDownloadStatusChanged(status, url, filename);
        }
    }

    /**
     * Adds a download only while fewer than maxDownloads are active. The cap is shared with the
     * limit set on downloadManager in initViews. A failed add is printed and reported in a message.
     */
    public void startItemDownload(int position, String url) {
        // When this flag is false, nothing is queued and the else branch below shows the network
        // message.
        boolean downloadOnCellularNetwork = prefs.isDownloadAllowed();
        String path = "";
        String filename = "";
        try {
            if (downloadManager.getActiveDownloads().size() < maxDownloads) {
                // The else branch chooses its message from the flag alone. If downloading is
                // allowed, the only way to get there is an already COMPLETE status. If it is not
                // allowed, the network message appears even for a completed song.
                if (!(downloadManager.getStatus(url) == DownloadManager.Status.COMPLETE)
                        && downloadOnCellularNetwork) {
                    // Takes everything after the last slash; with no slash, lastIndexOf gives -1
                    // and the whole URL becomes the name. Example: ".../Baa%20Baa.mp4" gives
                    // "Baa%20Baa.mp4".
                    filename += url.substring(url.lastIndexOf("/") + 1);
                    path = new StorageHelper(this).getDownloadPath() + File.separator;
                    Logger.log(logTag, "MainActivity path=" + path
                            + "; filename=" + filename);
                    // Removes encoded spaces instead of decoding them, so "Baa%20Baa.mp4" is
                    // stored as "BaaBaa.mp4". The path log above still shows the undecoded name.
                    filename = filename.replace("%20", "");
                    downloadManager.addDownload(url, path, filename);
                    downloadManager.getLocalPath(url);
                    Logger.log(logTag, "startItemDownloading saved url=" + url
                            + "; path=" + path + "; filename=" + filename);
                } else {
                    prefs.showMessage(downloadOnCellularNetwork ? "Song Already Downloaded.."
                            : "Downloading is not allowed on this network.");
                }
            } else {
                prefs.showMessage("we cannot add more than " + maxDownloads
                        + " files for downloading.");
            }
        } catch (Exception e) {
            // Any failure, whether in the storage path or in the manager, ends here, so the caller
            // sees only the message and no exception.
            e.printStackTrace();
            prefs.showMessage("The download could not be started.");
        }
    }

    /**
     * Unlike status changes, progress is forwarded without checking whether the device is online.
     */
    @Override
    public void onItemProgress(String url, int progress) {
        if (downloadListener != null) {
            downloadListener.onItemDownloadProgressChanged(url, progress);
        }
    }

    /**
     * Holds one listener at a time: a later call replaces the earlier one, and passing null stops
     * all forwarding.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * The toggle ties the drawer to the toolbar's navigation icon. syncState runs after the
     * listener is set so the icon matches the drawer's current open or closed state.
     */
    private void setupDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (MyDrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Item taps arrive in onNavigationItemSelected, which only closes the drawer; switching
        // sections happens in openSection.
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Returns the cached fragment or a new one without storing it; reuse depends on callers
     * assigning the result back to the field, as onCreate and the show methods do.
     */
    private AllSongsFragment getAllSongsFragment() {
        if (allSongsFragment != null) {
            return allSongsFragment;
        } else {
            return new AllSongsFragment();
        }
    }

    private PreSchoolFragment getPreSchoolFragment() {
        if (preSchoolFragment != null) {
            return preSchoolFragment;
        } else {
            return new PreSchoolFragment();
        }
    }

    private FavouriteFragment getFavouriteFragment() {
        if (favouriteFragment != null) {
            return favouriteFragment;
        } else {
            return new FavouriteFragment();
        }
    }

    private AboutUsFragment getAboutUsFragment() {
        if (aboutUsFragment != null) {
            return aboutUsFragment;
        } else {
            return new AboutUsFragment();
        }
    }

    /**
     * The first back press closes an open drawer. Otherwise back shows an exit dialog instead of
     * popping the fragment back stack, so it never steps between sections.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            handleExit();

        }
    }


    /**
     * A stored RATE_US of 0, which is also the default, shows the dialog with a Rate Us button;
     * once that button has stored 1, the plain exit dialog is shown. With null prefs, nothing
     * happens, and an exception from prefs falls back to the plain dialog.
     */
    private void handleExit() {
        try {
            if (prefs != null) {
                if (prefs.getInt("RATE_US", 0) == 0) {
                    showRateUsExitDialog();
                } else {
                    showExitDialog();
                }
            }
        } catch (Exception e) {
            showExitDialog();
        }
    }

    /**
     * Button labels run against the usual roles: the positive button, labelled "No", only closes
     * the dialog, and the negative button, labelled "Yes", exits.
     */
    public void showRateUsExitDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("" + getString(this.getApplicationInfo().labelRes));
        alertDialog.setMessage("Are you sure you want to exit?");

        alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setNeutralButton("Rate Us", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                // Stored before the store opens, so the rating prompt is not offered again even if
                // the user never rates.
                prefs.putInt("RATE_US", 1);
                rateApp();
            }
        });

        alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // killProcess ends the process at once after finish, so lifecycle callbacks such
                // as the analytics calls in onStop may not get to run.
                finish();
                Process.killProcess(Process.myPid());

            }
        });

        alertDialog.create().show();
    }

    /**
     * Returns the first non-null visible fragment in the manager's list order, or null when none
     * is visible or the list itself is null.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    /**
     * Section fragments are replaced only when the target is not already visible, so choosing the
     * current section just closes the drawer. Search is shown for the three list sections and
     * hidden for About. The drawer is closed for every code, including unknown ones.
     */
    public void openSection(int index, String title) {

        if (index == 101) {
            allSongsFragment = getAllSongsFragment();
            // A newly built fragment that has not been added yet reports not visible, so the first
            // call always shows it.
            if (!allSongsFragment.isVisible()) {
                showAllSongs(title);
                searchView.setVisibility(View.VISIBLE);
                collapseSearch();
            }
        } else if (index == 102) {
            preSchoolFragment = getPreSchoolFragment();
            if (!preSchoolFragment.isVisible()) {
                showPreSchool(title);
                searchView.setVisibility(View.VISIBLE);
                collapseSearch();
            }
        } else if (index == 103) {
            favouriteFragment = getFavouriteFragment();
            if (!favouriteFragment.isVisible()) {
                showFavourites(title);
                searchView.setVisibility(View.VISIBLE);
                collapseSearch();
            }
        } else if (index == 104) {
            onShareSelected();
        } else if (index == 105) {
            rateApp();
        } else if (index == 106) {
            aboutUsFragment = getAboutUsFragment();
            if (!aboutUsFragment.isVisible()) {
                showAboutFragment(title);
                searchView.setVisibility(View.GONE);
                collapseSearch();
            }
        }

        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Clearing focus hides the keyboard, and the iconify and collapse calls fold the search view
     * back to its icon so a query from the previous section does not carry over.
     */
    public void collapseSearch() {
        if (searchView != null) {
            searchView.clearFocus();
            searchView.setIconified(true);
            searchView.setIconifiedByDefault(true);
            searchView.onActionViewCollapsed();
        }
    }

    /**
     * Unlike the list sections, this pops at most one back stack entry rather than trimming to the
     * bottom one, then pushes About on top.
     */
    private void showAboutFragment(String title) {
        popLastFragment();
        titleView.setText(title);
        aboutUsFragment = getAboutUsFragment();
        showFragmentWithTitle(aboutUsFragment, title);
    }

    /**
     * Opens the store page as a web URL with request code 101; when that activity returns,
     * onActivityResult turns the code into the thank-you exit prompt. Nothing happens if the
     * package name is null or empty.
     */
    private void rateApp() {
        String appPackageName = getApplicationContext().getPackageName();
        if (appPackageName != null && !appPackageName.equalsIgnoreCase("")) {
            try {
                String intentName = "https://play.google.com/store/apps/details?id="
                        + appPackageName;
                startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(intentName)),
                        101);
            } catch (ActivityNotFoundException anfe) {
                String intentName = "https://play.google.com/store/apps/details?id="
                        + appPackageName;
                startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(intentName)),
                        101);
            }
        }
    }

    /**
     * These request codes come from rateApp (101) and shareApp (102); they are separate from the
     * section codes. The result code is not checked, so backing out of the store or share sheet
     * still shows the thank-you prompt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            showExitConfirmDialog("Thank You For Rating App.");
        } else if (requestCode == 102) {
            showExitConfirmDialog("Thank You For Sharing App.");
        }
    }

    /**
     * Builds a framework dialog on a device-default theme wrapper. Any exception while building or
     * showing it is printed, and no dialog appears.
     */
    public void showExitConfirmDialog(String message) {
        try {

            Context contextThemeWrapper = new ContextThemeWrapper(this,
                    android.R.style.Theme_DeviceDefault);
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(
                    contextThemeWrapper);
            alertDialog.setTitle(message);
            alertDialog.setMessage("Do you want to exit now?");

            alertDialog.setPositiveButton("Yes. Exit",
                    new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // finishAffinity closes this task's activities, then System.exit ends
                            // the process. The NewApi suppression covers finishAffinity, which
                            // needs API 16.
                            finishAffinity();
                            System.exit(0);
                        }
                    });
            alertDialog.setNegativeButton("No. Continue",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onShareSelected() {
        shareApp();
    }

    private void showFavourites(String title) {
        clearBackStack();
        favouriteFragment = getFavouriteFragment();
        showFragmentWithTitle(favouriteFragment, title);
    }

    private void showPreSchool(String title) {
        clearBackStack();
        preSchoolFragment = getPreSchoolFragment();
        showFragmentWithTitle(preSchoolFragment, title);
    }

    private void showAllSongs(String title) {
        clearBackStack();
        allSongsFragment = getAllSongsFragment();
        showFragmentWithTitle(allSongsFragment, title);
    }

    /**
     * popBackStack only queues a pop, so the entry count stays the same for the whole loop and the
     * loop runs count minus one times. Example: with 3 entries, it queues two pops and leaves the
     * bottom entry.
     */
    private void clearBackStack() {
        for (int j = 0; j < fragmentManager.getBackStackEntryCount() - 1; j++) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Pops only when more than one entry exists, so the bottom section always stays.
     */
    private void popLastFragment() {
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Replaces the content without adding a back stack entry, and leaves titleView and
     * currentTitle unchanged.
     */
    public void showFragment(Fragment fragment) {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_main, fragment).commit();
        currentFragment = fragment;
    }

    /**
     * Uses the same "Video Screen" name as onStart, so the analytics start and stop calls pair up
     * under one screen.
     */
    @Override
    protected void onStop() {
        AnalyticsHelper.getInstance(this).TrackScreenStarted("Video Screen");
        AnalyticsHelper.getInstance(this).onStop("Video Screen");
        super.onStop();
    }

    @Override
    protected void onStart() {
        AnalyticsHelper.getInstance(this).onStart(
                getResources().getString(R.string.analytics_id), "Video Screen");
        AnalyticsHelper.getInstance(this).TrackScreenStarted("Video Screen");
        super.onStart();
    }

    /**
     * Each call adds a back stack entry tagged "FROMARTIST", which clearBackStack and
     * popLastFragment later trim. titleView must already be set by initViews.
     */
    public void showFragmentWithTitle(Fragment fragment, String title) {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        currentTitle = title;
        transaction.replace(R.id.content_main, fragment)
                .addToBackStack("FROMARTIST").commit();
        currentFragment = fragment;
        titleView.setText(title);
    }

    /**
     * Holds the wait dialog shown while an interstitial loads; the ad listeners dismiss it on load
     * or on failure.
     */
    private ProgressDialog progressDialog;

    /**
     * Playback never starts directly: it begins only from the interstitial's close or load-failure
     * callback.
     */
    public void playVideo(int position, String url, ArrayList<Song> videos) {

        showVideoAd(position, url, videos);

    }

    public void playFavouriteVideo(int position, String url, ArrayList<FavouriteVideo> favourites) {
        showFavouriteAd(position, url, favourites);
    }

    /**
     * Same flow as showVideoAd, but for favourites and without the Firebase events. Back can
     * cancel the wait dialog, but outside touches cannot, and cancelling it does not stop the ad
     * load.
     */
    private void showFavouriteAd(final int position, final String url, final ArrayList<FavouriteVideo> favourites) {
        progressDialog = ProgressDialog.show(this, "", "Please wait...", true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // When called on the UI thread, runOnUiThread runs the block at once rather than posting
        // it.
        this.runOnUiThread(new Runnable() {
            public void run() {
                final InterstitialAd ad = new InterstitialAd(MainActivity.this);
                // The stored ADMOB_INTERSTITIALS_ID wins; otherwise the value loadAdIds copied
                // from resources is used.
                ad.setAdUnitId(prefs.getString("ADMOB_INTERSTITIALS_ID", Constants.admobInterstitialId));
                AdRequest request = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
                // The listener is attached after loadAd on the same thread, but ad callbacks
                // arrive on the main thread only after this block returns, so none are missed.
                ad.loadAd(request);

                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Loading Ad.",
                                Toast.LENGTH_SHORT).show();
                        // Waits 2000 ms after the ad loads before showing it; the video itself
                        // starts from onAdClosed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ad.show();

                                AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                                        "Home Screen Interstitial Ads",
                                        "Home Screen Interstitial AdLoaded",
                                        "Admob Interstitial AdLoaded", null);

                            }
                        }, 2000);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                                "Home Screen Interstitial Ads",
                                "Home Screen Interstitial AdOpened",
                                "Admob Interstitial AdOpened", null);
                    }

                    // A failed load goes straight to playback, so an ad failure never blocks the
                    // video.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        progressDialog.dismiss();
                        startFavouriteVideoActivity(position, url, favourites);
                        adShown2 = true;

                        AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                                "Home Screen Interstitial Ads",
                                "Home Screen Interstitial AdFailedToLoad "
                                        + errorCode,
                                "Admob Interstitial AdFailedToLoad "
                                        + errorCode, null);
                    }

                    @Override
                    public void onAdClosed() {
                        // Runs once the user dismisses the ad, opening the video that was tapped.
                        startFavouriteVideoActivity(position, url, favourites);

                        AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                                "Home Screen Interstitial Ads",
                                "Home Screen Interstitial AdClosed",
                                "Admob Interstitial AdClosed", null);
                    }
                });
            }
        });


    }

    /**
     * Matches showFavouriteAd and also logs each ad callback as a Firebase event, creating a new
     * AppPreferences for each event.
     */
    private void showVideoAd(final int position, final String url, final ArrayList<Song> videos) {
        progressDialog = ProgressDialog.show(this, "", "Please wait...", true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        this.runOnUiThread(new Runnable() {

            public void run() {
                final InterstitialAd ad = new InterstitialAd(MainActivity.this);
                ad.setAdUnitId(prefs.getString("ADMOB_INTERSTITIALS_ID", Constants.admobInterstitialId));

                AdRequest request = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
                ad.loadAd(request);

                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Loading Ad.",
                                Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ad.show();

                                AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                                        "Home Screen Interstitial Ads",
                                        "Home Screen Interstitial AdLoaded",
                                        "Admob Interstitial AdLoaded", null);

                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home Screen Interstitial Ad Loaded");

                                new AppPreferences(context).getFirebaseAnalytics().logEvent("HomeScreen_Interstitial_adloaded", bundle);
                            }
                        }, 2000);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                                "Home Screen Interstitial Ads",
                                "Home Screen Interstitial AdOpened",
                                "Admob Interstitial AdOpened", null);

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home Screen Interstitial Ad Opened");

                        new AppPreferences(context).getFirebaseAnalytics().logEvent("HomeScreen_Interstitial_adopened", bundle);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        progressDialog.dismiss();
                        startVideoActivity(position, url, videos);
                        adShown2 = true;

                        AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                                "Home Screen Interstitial Ads",
                                "Home Screen Interstitial AdFailedToLoad "
                                        + errorCode,
                                "Admob Interstitial AdFailedToLoad "
                                        + errorCode, null);

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home Screen Interstitial Ad Failed");

                        // The error code is appended to the event name; for example, error 3 logs
                        // "HomeScreen_Interstitial_adfailed3".
                        new AppPreferences(context).getFirebaseAnalytics().logEvent("HomeScreen_Interstitial_adfailed" + errorCode, bundle);
                    }

                    @Override
                    public void onAdClosed() {
                        startVideoActivity(position, url, videos);

                        AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                                "Home Screen Interstitial Ads",
                                "Home Screen Interstitial AdClosed",
                                "Admob Interstitial AdClosed", null);

                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home Screen Interstitial Ad Closed");

                        new AppPreferences(context).getFirebaseAnalytics().logEvent("HomeScreen_Interstitial_adclosed", bundle);
                    }
                });
            }
        });

    }


    /**
     * The played URL comes from videos.get(position), not from the url argument. A null list does
     * nothing, and position must be a valid index. A completed download on disk wins; otherwise it
     * streams only when online. Offline with no local file, it returns without any message.
     */
    public void startVideoActivity(int position, String url, ArrayList<Song> videos) {
        if (videos != null) {
            currentVideoUrl = videos.get(position).getUrl();
            Intent intent = new Intent(this, VideoViewActivity.class);

            if (isLocalVideoAvailable()) {
                intent.putExtra("videoUrl", localVideoPath);
                intent.putExtra("isLocal", true);
            } else {
                if (prefs.isOnline()) {
                    intent.putExtra("videoUrl", currentVideoUrl);
                    intent.putExtra("isLocal", false);
                } else {
                    return;
                }

            }

            intent.putExtra("position", position);
            intent.putExtra("TITLE", videos.get(position).getTitle());
            AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                    "Home Screen",
                    "Video Played : " + videos.get(position).getTitle(),
                    "Video Played : " + videos.get(position).getTitle(), null);
            // NEW_TASK lets the video activity start in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Same choice of local file or stream as startVideoActivity, but the title comes from getName
     * and the analytics label says "Favourite Video Played".
     */
    public void startFavouriteVideoActivity(int position, String url, ArrayList<FavouriteVideo> videos) {
        if (videos != null) {
            currentVideoUrl = videos.get(position).getUrl();
            Intent intent = new Intent(this, VideoViewActivity.class);

            if (isLocalVideoAvailable()) {
                intent.putExtra("videoUrl", localVideoPath);
                intent.putExtra("isLocal", true);
            } else {
                if (prefs.isOnline()) {
                    intent.putExtra("videoUrl", currentVideoUrl);
                    intent.putExtra("isLocal", false);
                } else {
                    return;
                }

            }

            intent.putExtra("position", position);
            intent.putExtra("TITLE", videos.get(position).getName());
            AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                    "Home Screen",
                    "Favourite Video Played : " + videos.get(position).getName(),
                    "Favourite Video Played : " + videos.get(position).getName(), null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Shared state: each start method sets currentVideoUrl before calling isLocalVideoAvailable,
     * which then fills localVideoPath for the intent.
     */
    String currentVideoUrl = null;
    String localVideoPath = null;

    // Resolves localVideoPath for currentVideoUrl and reports whether a finished download exists on disk.
    public boolean isLocalVideoAvailable() {
        boolean isPlayingLocalVideo = false;
        // Read before the status check so the branches below can log whatever path the manager
        // reports, even when the download is not complete.
        localVideoPath = downloadManager.getLocalPath(currentVideoUrl);
        if (downloadManager.getStatus(currentVideoUrl) == DownloadManager.Status.COMPLETE) {
            localVideoPath = downloadManager.getLocalPath(currentVideoUrl);
            // A COMPLETE status is not enough: the file must still exist. If it was deleted,
            // playback falls back to streaming.
            if (new File(localVideoPath).exists()) {
                Logger.log("VideoListActivity",
                        "playing local video file = " + localVideoPath);
                isPlayingLocalVideo = true;
            }
        } else if (localVideoPath != null) {
            Logger.log("VideoListActivity", "no local video file = "
                    + localVideoPath);
        } else {
            Logger.log("VideoListActivity", "no download file = "
                    + currentVideoUrl);
        }

        return isPlayingLocalVideo;
    }

    /**
     * Unlike the rate-us dialog, the positive button here is the exit action; it dismisses the
     * dialog and ends the process through System.exit.
     */
    public void showExitDialog() {
        Context contextThemeWrapper = new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault);
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(
                contextThemeWrapper);
        alertDialog.setTitle("" + getString(this.getApplicationInfo().labelRes));
        alertDialog.setMessage("Are you sure you want to exit?");

        alertDialog.setPositiveButton("Yes. Exit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                        Process.killProcess(Process.myPid());
                        finish();
                    }
                });

        alertDialog.setNegativeButton("No. Continue",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Sends plain text built from the client_name, app_name and bitly_link resources through a
     * chooser with request code 102, which brings up the thank-you prompt when sharing returns.
     */
    private void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "Check out this cool app by "
                + getResources().getString(R.string.client_name) + " '"
                + getResources().getString(R.string.app_name) + "' "
                + "available free on Google Play Store\n" + getString(R.string.bitly_link));
        share.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name));
        share.setType("text/plain");
        startActivityForResult(Intent.createChooser(share, "Share via..."),
                102);
    }

    /**
     * prefs is created first because the click listeners and most later methods read it. The home
     * icon opens HomeAct with NO_HISTORY and NEW_TASK, then finishes this activity. The download
     * manager is set up with notifications, resume, retry and the shared maxDownloads cap. The
     * suggested-app row opens a store page only when online.
     */
    private void initViews() {
        prefs = new AppPreferences(this);
        searchView = (SearchView) findViewById(R.id.searchViewToolbar);
        dataManager = CategoryRepository.getInstance();
        categories = dataManager.getCategories();
        homeIcon = (ImageView) findViewById(R.id.home_icon);
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, HomeAct.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.xtxtvwHeaderTitle);
        // Sets the activity title; the header users see is titleView, which showFragmentWithTitle
        // updates.
        setTitle(getResources().getString(R.string.AllSongs));
        downloadManager = getDownloadManager();
        if (downloadManager != null) {
            downloadManager.setNotificationEnabled(true);
            downloadManager.setResumeEnabled(true);
            downloadManager.setRetryEnabled(true);
            downloadManager.setMaxDownloads(maxDownloads);
        }
        suggestedAppLayout = (LinearLayout) findViewById(R.id.ll_suggested_app);
        suggestedAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.isOnline()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.ref_app_link)));
                    startActivity(intent);
                } else {
                    prefs.showMessage(Constants.NO_INTERNET_MESSAGE);
                }

            }
        });
    }

    /**
     * Writes the resource ad ids into static Constants fields; these serve only as defaults when
     * prefs hold no stored ids.
     */
    private void loadAdIds() {
        Constants.admobBannerId = getResources().getString(R.string.admob_banner);
        Constants.admobInterstitialId = getResources().getString(R.string.admob_interstitial);
    }

    /**
     * The banner id comes from prefs, falling back to the Constants default. The log line prints
     * the stored preference with an empty default, so it can differ from the id actually used. The
     * container is cleared first so only this AdView sits in it.
     */
    private void setupBannerAd() {
        String bannerId = prefs.getString("ADMOB_BANNER_ID", Constants.admobBannerId);
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);

        adView.setAdUnitId(bannerId);
        Log.d("AdMob Banner", "Loading Banner "
                + prefs.getString("ADMOB_BANNER_ID", ""));

        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.ll_adview);
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        // Both banner and interstitial requests are tagged for child-directed treatment.
        final AdRequest request = builder.tagForChildDirectedTreatment(true).build();

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner and its container become visible only once an ad loads, and
                // onAdFailedToLoad hides both so no empty space remains.
                adView.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.VISIBLE);
                AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                        "Home Screen Banner Ad Shown",
                        "Home Screen Banner Ad Shown",
                        "Home Screen Banner Ad Shown", null);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home Screen Banner Ad Loaded");

                new AppPreferences(context).getFirebaseAnalytics().logEvent("HomeScreen_banner_adloaded", bundle);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                        "Home Screen Banner Ad Opened",
                        "Home Screen Banner Ad Opened",
                        "Home Screen Banner Ad Opened", null);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home Screen Banner Ad Opened");

                new AppPreferences(context).getFirebaseAnalytics().logEvent("HomeScreen_banner_adopened", bundle);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                        "Home Screen Banner Ad Closed",
                        "Home Screen Banner Ad Closed",
                        "Home Screen Banner Ad Closed", null);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home Screen Banner Ad Closed");

                new AppPreferences(context).getFirebaseAnalytics().logEvent("HomeScreen_banner_adclosed", bundle);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);
                AnalyticsHelper.getInstance(MainActivity.this).TrackEvent(
                        "Home Screen Banner Ad FailedToLoad",
                        "Home Screen Banner Ad FailedToLoad " + errorCode,
                        "Home Screen Banner Ad FailedToLoad " + errorCode, null);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Home Screen Banner Ad Failed");

                new AppPreferences(context).getFirebaseAnalytics().logEvent("HomeScreen_banner_adfailed" + errorCode, bundle);
            }
        });

        adView.loadAd(request);
    }

    /**
     * The selected item's id is read but not used for switching; the drawer is closed, and
     * returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Inner, non-static class, so every instance keeps a reference to the enclosing activity. The
     * constructor overwrites the empty-string defaults with its arguments, including null.
     */
    public class BackStackEntry {
        private String title = "";
        private String tag = "";

        public BackStackEntry(String title, String tag) {
            this.title = title;
            this.tag = tag;
        }

        public String getTitle() {
            return title;
        }

        public String getTag() {
            return tag;
        }

    }

    Stack<BackStackEntry> backStack = new Stack<BackStackEntry>();

}
