/*
 * Shows the saved favourite videos in a two-column grid and keeps it in step with a toolbar search
 * and with downloads run by MainActivity. onAttach registers the fragment as MainActivity's
 * download listener. onViewCreated loads the favourites from FavouriteStore and builds the grid,
 * and search text swaps in a new adapter over the matching subset held in shownFavourites. Row
 * buttons start or cancel downloads through MainActivity and its static downloadManager and
 * downloadCounts, while progress and status callbacks find the matching visible row and redraw
 * only it. Playback is launched with the full favourites list, not the filtered one.
 */
package com.syvinor.rhymetime.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.syvinor.rhymetime.R;
import com.syvinor.rhymetime.activities.MainActivity;
import com.winjit.dm.DownloadManager;
import com.winjit.dm.Downloader;
import com.winjit.rateus.AnalyticsHelper;

import java.util.ArrayList;

import unnamed.CategoryRepository;
import unnamed.DownloadListener;
import unnamed.DownloadStatusListener;
import unnamed.AppPreferences;
import unnamed.FavouriteAdapter;
import unnamed.FavouriteStore;
import unnamed.FavouriteVideo;

public class FavouriteFragment extends Fragment implements SearchView.OnQueryTextListener, DownloadListener, DownloadStatusListener {
    public static final String TAG = "FavouriteFragment";
    private RecyclerView recyclerView;
    CategoryRepository helper;
    private FavouriteAdapter adapter;
    AppPreferences toaster;
    private GridLayoutManager layoutManager;
    private Context context;
    SearchView searchView;
    FavouriteStore favouriteStore;
    /**
     * Full list loaded from FavouriteStore; searching never changes it, and item clicks index into
     * it.
     */
    ArrayList<FavouriteVideo> favourites = new ArrayList<>();
    // The favourites the grid shows: all of them, or the search result.
    ArrayList<FavouriteVideo> shownFavourites;
    MainActivity mainActivity;
    Handler handler;

    /**
     * The host must be MainActivity, or the cast throws. Download callbacks can arrive here before
     * the grid exists; they run inside try blocks, so a call with no layout manager yet is caught.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
        mainActivity.setDownloadListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        View v = inflater.inflate(R.layout.fragment_favourite, container, false);
        return v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews(view);

        // Hides the soft keyboard 500 ms after the view is created, using the context that
        // setUpViews has just stored.
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    /**
     * Builds the grid only when the store returns at least one favourite. On a null or empty list
     * it shows a message and leaves recyclerView, layoutManager and adapter null, and the search
     * methods check recyclerView before touching the grid.
     */
    private void setUpViews(View view) {
        context = getActivity();

        // The search box belongs to the activity's toolbar, not to this fragment's layout, so it
        // is looked up on mainActivity and made visible here.
        searchView = (SearchView) mainActivity.findViewById(R.id.searchViewToolbar);
        searchView.setVisibility(View.VISIBLE);

        searchView.setOnQueryTextListener(this);
        
        toaster = new AppPreferences(context);
        favouriteStore = new FavouriteStore(context, FavouriteVideo.class);
        favourites = favouriteStore.getFavourites();
        // Starts as the same list object, so positions in the shown list and the full list agree
        // until a search runs.
        shownFavourites = favourites;
        if (favourites != null) {
            if (favourites.size() > 0) {
                helper = CategoryRepository.getInstance();

                // CREATING RECYCLER VIEW
                recyclerView = (RecyclerView) view.findViewById(R.id.rv_english);
                // Two columns filled left to right, so favourites 0 and 1 share the first row and
                // 2 and 3 the second.
                layoutManager = new GridLayoutManager(getActivity(), 2);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setHasFixedSize(true);

                recyclerView.setLayoutManager(layoutManager);
                adapter = new FavouriteAdapter(context, favourites,
                        this, MainActivity.downloadManager);
                recyclerView.setAdapter(adapter);

            } else {
                toaster.showMessage("Favorite list is empty.");
            }
        } else {
            toaster.showMessage("Favorite list is empty.");
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // every change of the text.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        applySearchFilter(newText);
        return false;
    }

    // used for search functionality
    // filters the favourites by name or artist
    private void applySearchFilter(String newText) {
        // Case-insensitive substring match on the name, then on the artist, so each favourite is
        // added at most once. For example, the query "ba" keeps one named "Baa Baa" and one whose
        // artist contains "ba", and an empty query keeps all of them. A new adapter over the
        // result replaces the old one, and shownFavourites follows it so the row positions it
        // reports map into this result.
        ArrayList<FavouriteVideo> baseList = new ArrayList<>();

        for (int i = 0; i <= favourites.size() - 1; i++) {
            if (favourites.get(i).getName().toLowerCase().contains(newText.toLowerCase())) {
                baseList.add(favourites.get(i));
            } else if (favourites.get(i).getArtist().toLowerCase().contains(newText.toLowerCase())) {
                baseList.add(favourites.get(i));
            }
        }
        if (baseList != null && recyclerView != null) {
            shownFavourites = baseList;
            adapter = new FavouriteAdapter(context, baseList,
                    this, MainActivity.downloadManager);
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * Unlike the search filter, this matches names only and keeps just the favourites for which
     * FavouriteStore.isVideoAvailable accepts the video url. It swaps the adapter and
     * shownFavourites the same way.
     */
    public void filterSongs(String newText) {
        ArrayList<FavouriteVideo> baseList = new ArrayList<>();

        for (int i = 0; i <= favourites.size() - 1; i++) {
            if (favourites.get(i).getName().toLowerCase().contains(newText.toLowerCase())) {
                if (favouriteStore.isVideoAvailable(favourites.get(i).getUrl()))
                    baseList.add(favourites.get(i));
            }
        }
        if (baseList != null) {
            if (recyclerView != null) {
                shownFavourites = baseList;
                adapter = new FavouriteAdapter(context, baseList,
                        this, MainActivity.downloadManager);
                recyclerView.setAdapter(adapter);
            }
        }

    }

    @Override
    public void onFavouriteClicked(int position, String url) {
        // Logs the url as both action and label, then redraws every row so the changed favourite
        // state shows.
        AnalyticsHelper.getInstance(getActivity())
                .TrackEvent("Favourite", url,
                        url,
                        null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayClicked(int position, String url) {

    }

    @Override
    public void onDownloadClicked(final int position, String url) {
        // Registers again so that progress for the download started here is reported to this
        // fragment.
        mainActivity.setDownloadListener(this);
        // The position comes from the current adapter, so it indexes shownFavourites and not the
        // full list.
        String name = shownFavourites.get(position).getName();
        AnalyticsHelper.getInstance(getActivity())
                .TrackEvent("Songs Screen", "Item Download Button Clicked" + url,
                        "Item Download Button Clicked - " + name,
                        null);
        mainActivity.startItemDownload(position, url);
        // Redraws the row at once and again after one second, so the row also shows whatever state
        // the download has reached by then.
        adapter.notifyItemChanged(position);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position);
            }
        }, 1000);
    }

    @Override
    public void onCancelClicked(final int position, String url) {
        String name = shownFavourites.get(position).getName();
        // Taking the progress entry out first tells whether any progress had been reported. The
        // toast needs both that entry and a status, read before cancelling, that was running,
        // queued or incomplete.
        Integer iProgress = MainActivity.downloadCounts.remove(url);
        AnalyticsHelper.getInstance(mainActivity).TrackEvent("Songs Screen",
                "Songs List Cancel Clicked",
                "Songs List Cancel Clicked - " + name,
                null);
        DownloadManager.Status mediaStatus = MainActivity.downloadManager.getStatus(url);
        MainActivity.downloadManager.cancelDownload(url);
        if (
                mediaStatus == DownloadManager.Status.IN_PROGRESS ||
                        mediaStatus == DownloadManager.Status.IN_QUEUE ||
                        mediaStatus == DownloadManager.Status.INCOMPLETE) {
            if (iProgress != null) {
                Toast toast = Toast.makeText(mainActivity, "Download cancelled", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
        adapter.notifyItemChanged(position);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position);
            }
        }, 1000);
    }

    @Override
    public void onItemClicked(int position, String url) {
        // Stops and frees any playing media before the video screen opens.
        if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
            MainActivity.mediaPlayer.stop();
            MainActivity.mediaPlayer.release();
            MainActivity.mediaPlayer = null;
        }
        // After a search position is one in the search result, so the row's url finds the favourite.
        for (int k = 0; k < favourites.size(); k++) if (favourites.get(k).getUrl().equalsIgnoreCase(url)) position = k;
        // If no url matches, the incoming position is used unchanged against the full list; with
        // several matches the last one wins.
        url = favourites.get(position).getUrl();
        MainActivity.downloadManager.getStatus(url);
        // Passes the full favourites list together with the index of the clicked video in that
        // list.
        mainActivity.startFavouriteVideoActivity(position, favourites.get(position).getName(), favourites);
    }

    // UPDATE ON DOWNLOAD PROGRESS 

    @Override
    public void onItemDownloadProgressChanged(String url, int iProgress) {
        Log.d(TAG, "onItemDownloadProgressChanged url=" + url + "; iProgress=" + iProgress);
        synchronized (url) {
            try {
                // Stored before any view work, so the value is kept even when no visible row
                // matches or the view work throws.
                MainActivity.downloadCounts.put(url, iProgress);
                int mFirstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                int mLastVisiblePos = layoutManager.findLastVisibleItemPosition();
                // Only the visible rows are scanned. When nothing is laid out, both ends are
                // NO_POSITION, and that index is skipped.
                for (int i = mFirstVisiblePos; i <= mLastVisiblePos; i++) {
                    if (i == RecyclerView.NO_POSITION) continue;
                    String urlPosition = shownFavourites.get(i).getUrl();
                    String urlPositionImage = shownFavourites.get(i).getImageUrl();
                    // A download matches a row by its video url or its image url, ignoring case,
                    // so image downloads refresh the row too.
                    if (url.equalsIgnoreCase(urlPosition) || url.equalsIgnoreCase(urlPositionImage)) {

                        // Child views are counted from the first visible position: with first
                        // visible 4 and a match at 6, the child index is 2.
                        View vi = recyclerView.getChildAt(i - layoutManager.findFirstVisibleItemPosition());

                        if (vi != null) {
                            FavouriteAdapter.ViewHolder holder =
                                    (FavouriteAdapter.ViewHolder) recyclerView.getChildViewHolder(vi);
                            // Binding the holder directly redraws the progress in place at once,
                            // and the scan stops at the first matching row.
                            adapter.bindViewHolder(holder, i);
                            break;
                        } else {
                            final int position = i;
                            // When no attached child is found, the refresh is queued on the view
                            // and runs after the current pass.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyItemChanged(position);
                                }
                            });
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDownloadStatusChanged(Downloader.DownloadStatus status, String url, String fileName) {
        try {
            synchronized (url) {
                int mFirstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                int mLastVisiblePos = layoutManager.findLastVisibleItemPosition();
                // Same visible-row scan as the progress callback, but the first matching row is
                // refreshed through notifyItemChanged instead of being bound directly.
                for (int i = mFirstVisiblePos; i <= mLastVisiblePos; i++) {
                    if (i == RecyclerView.NO_POSITION) continue;
                    String urlPosition = shownFavourites.get(i).getUrl();
                    String urlPositionImage = shownFavourites.get(i).getImageUrl();
                    if (url.equalsIgnoreCase(urlPosition) || url.equalsIgnoreCase(urlPositionImage)) {
                        Log.d(TAG, "onDownloadStatusChanged notifyItemChanged start i=" + i + "; Url=" + url + ";");
                        adapter.notifyItemChanged(i);
                        Log.d(TAG, "onDownloadStatusChanged notifyItemChanged finish i=" + i + "; Url=" + url + ";");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "onDownloadStatusChanged Exception e=" + e.getMessage());
            // Any failure in the targeted update falls back to refreshing the whole list on the
            // view's queue; with an empty list at setup there is no list to refresh.
            if (recyclerView != null) recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
