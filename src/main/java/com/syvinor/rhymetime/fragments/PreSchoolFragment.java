/*
 * Shows the songs of the current category in a two-column English grid and a list of Arabic songs
 * in a second grid, with two image buttons that switch between them and a toolbar search view that
 * filters the English grid by title or description. On attach it registers itself with the hosting
 * MainActivity as download listener. Download, cancel and play clicks from both adapters go to
 * MainActivity's static downloadManager, downloadCounts and mediaPlayer. Progress and status
 * callbacks look up the changed url among the visible rows and refresh just that row. Row
 * positions index shownSongs for the English grid and arabicSongs for the Arabic one.
 */
package com.syvinor.rhymetime.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.syvinor.rhymetime.R;
import com.syvinor.rhymetime.activities.AudioPlayerActivity;
import com.syvinor.rhymetime.activities.MainActivity;
import com.winjit.dm.DownloadManager;
import com.winjit.dm.Downloader;
import com.winjit.rateus.AnalyticsHelper;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.ArabicSongAdapter;
import unnamed.CategoryRepository;
import unnamed.DownloadListener;
import unnamed.DownloadStatusListener;
import unnamed.EnglishSongAdapter;
import unnamed.Song;

public class PreSchoolFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener, DownloadListener, DownloadStatusListener {
    /**
     * Log tag for the download callbacks.
     */
    public static final String TAG = "AllSongsFragment";
    /**
     * Singleton set in setupViews; supplies both all songs and the Arabic songs.
     */
    CategoryRepository songRepository;

    /**
     * Used only for showMessage when an Arabic song that isn't downloaded is played.
     */
    AppPreferences toastHelper;
    private RecyclerView englishRecycler;
    private RecyclerView arabicRecycler;
    private EnglishSongAdapter englishAdapter;
    private ArabicSongAdapter arabicAdapter;
    private GridLayoutManager englishLayoutManager;
    private GridLayoutManager arabicLayoutManager;
    /**
     * The host activity, set in setupViews; the adapters and the delayed keyboard-hiding runnable
     * use it.
     */
    private Context context;
    private ImageView englishButton;
    private ImageView arabicButton;
    /**
     * Read once from MainActivity.currentTitle in setupViews, so a later title change doesn't
     * refilter until the view is rebuilt.
     */
    String language;
    /**
     * Replaced by the repository list in setupViews; positions from the Arabic grid index it.
     */
    ArrayList<Song> arabicSongs = new ArrayList<Song>();
    /**
     * Every song of the current language; searches filter this list rather than shownSongs, so
     * each query starts from the full set.
     */
    ArrayList<Song> filteredSongs;
    // The songs the English grid shows: all of filteredSongs, or the search result.
    ArrayList<Song> shownSongs;
    SearchView searchView;
    Handler handler;
    /**
     * Set by a cast in onAttach, which throws ClassCastException if the host is any other
     * activity.
     */
    MainActivity mainActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onViewCreated, so setupViews can rely on mainActivity here.
        mainActivity = (MainActivity) activity;
        mainActivity.setDownloadListener(this);
    }


    @Override
    public void onResume() {
        // Rebinds every English row on return so their download and favourite state is redrawn;
        // the null check covers a resume with no view set up.
        if (englishAdapter != null) {
            englishAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_songs, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);

        // The runnable reads context, which setupViews assigns, so setupViews must run before it
        // fires 500 ms later.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    private void setupViews(View view) {
        context = getActivity();
        language = MainActivity.currentTitle;
        // The search view belongs to the activity's toolbar, so it is found through mainActivity,
        // not the fragment's view, and its query listener is taken over by this fragment.
        searchView = (SearchView) mainActivity.findViewById(R.id.searchViewToolbar);
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnQueryTextListener(this);

        songRepository = CategoryRepository.getInstance();
        toastHelper = new AppPreferences(getActivity());

        arabicButton = (ImageView) view.findViewById(R.id.main_iv_arabic);
        englishButton = (ImageView) view.findViewById(R.id.main_iv_english);
        arabicButton.setOnClickListener(this);
        englishButton.setOnClickListener(this);
        filteredSongs = getSongsByLanguage(language);
        // Until the first search, shownSongs is the very same list object as filteredSongs.
        shownSongs = filteredSongs;
        arabicSongs = songRepository.getArabicSongs();
        englishRecycler = (RecyclerView) view.findViewById(R.id.rv_english);
        arabicRecycler = (RecyclerView) view.findViewById(R.id.rv_arabic);
        // Both grids use two columns laid out vertically.
        englishLayoutManager = new GridLayoutManager(getActivity(), 2);
        englishLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        arabicLayoutManager = new GridLayoutManager(getActivity(), 2);
        arabicLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        englishAdapter = new EnglishSongAdapter(context, filteredSongs, this, MainActivity.downloadManager, language);
        englishRecycler.setHasFixedSize(true);
        englishRecycler.setLayoutManager(englishLayoutManager);
        englishRecycler.setAdapter(englishAdapter);
        arabicAdapter = new ArabicSongAdapter(context, songRepository.getArabicSongs(), this, MainActivity.downloadManager);
        arabicRecycler.setHasFixedSize(true);
        arabicRecycler.setLayoutManager(arabicLayoutManager);
        arabicRecycler.setAdapter(arabicAdapter);

        // The English grid is shown first.
        showLanguage(true, false);
    }

    /**
     * A song matches when its title, or failing that its description, contains the query ignoring
     * case; the else-if keeps a song matching both from being added twice. An empty query is
     * contained in every string, so it lists every song again. For example "star" matches a title
     * "Twinkle Little Star".
     */
    public void searchSongs(String query) {
        ArrayList<Song> tempFilteredList = new ArrayList<>();
        for (int i = 0; i <= filteredSongs.size() - 1; i++) {
            if (filteredSongs.get(i).getTitle().toLowerCase().contains(query.toLowerCase())) {
                tempFilteredList.add(filteredSongs.get(i));
            } else if (filteredSongs.get(i).getDescription().toLowerCase().contains(query.toLowerCase())) {
                tempFilteredList.add(filteredSongs.get(i));
            }
        }
        if (tempFilteredList != null) {
            shownSongs = tempFilteredList;
            // A new adapter is built for each query, and englishAdapter is replaced, so later
            // notify calls and positions refer to the filtered list held in shownSongs.
            englishAdapter = new EnglishSongAdapter(context, tempFilteredList, this, MainActivity.downloadManager, language);
            englishRecycler.setAdapter(englishAdapter);
        }


    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on every change, so submit does nothing and returning false
        // leaves the default handling to SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchSongs(newText);

        return false;
    }


    /**
     * A song is kept when its category or its subCategory equals the language ignoring case; the
     * else-if adds each song at most once, and repository order is kept.
     */
    private ArrayList<Song> getSongsByLanguage(String language) {
        ArrayList<Song> songs = new ArrayList<>();

        for (int i = 0; i < songRepository.getAllSongs().size(); i++) {
            if (songRepository.getAllSongs().get(i).getCategory().equalsIgnoreCase(language)) {
                songs.add(songRepository.getAllSongs().get(i));
            } else if (songRepository.getAllSongs().get(i).getSubCategory().equalsIgnoreCase(language)) {
                songs.add(songRepository.getAllSongs().get(i));
            }
        }

        return songs;
    }

    private void showLanguage(boolean isEnglish, boolean isArabic) {

        // Both grids are hidden first, so showLanguage(false, false) hides both; with both true
        // the two grids show and the Arabic icons win, as that block runs last.
        arabicRecycler.setVisibility(View.GONE);
        englishRecycler.setVisibility(View.GONE);
        if (isEnglish) {
            englishRecycler.setVisibility(View.VISIBLE);
            englishButton.setImageResource(R.drawable.ic_english_sel);
            arabicButton.setImageResource(R.drawable.ic_arabic);
        }
        if (isArabic) {
            arabicRecycler.setVisibility(View.VISIBLE);
            englishButton.setImageResource(R.drawable.ic_english);
            arabicButton.setImageResource(R.drawable.ic_arabic_sel);
        }

    }

    @Override
    public void onItemClicked(int i, String itemUrl) {

    }

    @Override
    public void onFavouriteClicked(int i, String itemUrl) {

        // The url is sent as both action and label, then the visible grid is redrawn so the
        // favourite mark changes.
        AnalyticsHelper.getInstance(getActivity()).TrackEvent("Favourite", itemUrl, itemUrl, null);


        if (englishRecycler.getVisibility() == View.VISIBLE) {
            englishAdapter.notifyDataSetChanged();
        }
        if (arabicRecycler.getVisibility() == View.VISIBLE) {
            arabicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadClicked(final int i, final String Url) {
        // Registers again so that MainActivity's download events come to this fragment.
        mainActivity.setDownloadListener(this);
        if (englishRecycler.getVisibility() == View.VISIBLE) {
            // i is a position in shownSongs, which matches the English adapter even after a
            // search.
            String song_name = shownSongs.get(i).getTitle();
            AnalyticsHelper.getInstance(getActivity()).TrackEvent("Songs Screen", "Item Download Button Clicked" + Url, "Item Download Button Clicked - " + song_name, null);
            mainActivity.startItemDownload(i, Url);
            englishAdapter.notifyItemChanged(i);
            // The row is redrawn at once and again after 1000 ms, so a status the download manager
            // reports after the start shows up.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    englishAdapter.notifyItemChanged(i);
                }
            }, 1000);
        }
        if (arabicRecycler.getVisibility() == View.VISIBLE) {
            String song_name = arabicSongs.get(i).getTitle();
            AnalyticsHelper.getInstance(getActivity()).TrackEvent("Songs Screen", "Arabic Song Item Download Button Clicked : " + Url, "Arabic Song Item Download Button Clicked : " + song_name, null);
            mainActivity.startItemDownload(i, Url);
            arabicAdapter.notifyItemChanged(i);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    arabicAdapter.notifyItemChanged(i);
                }
            }, 1000);
        }

    }

    @Override
    public void onCancelClicked(final int i, final String Url) {
        if (englishRecycler.getVisibility() == View.VISIBLE) {
            String song_name = shownSongs.get(i).getTitle();
            // Removing the progress entry also tells whether any progress was ever recorded for
            // this url by onItemDownloadProgressChanged.
            Integer count_value = MainActivity.downloadCounts.remove(Url);

            AnalyticsHelper.getInstance(mainActivity).TrackEvent("Songs Screen", "Song Cancel Clicked", "Song Cancel Clicked - " + song_name, null);
            // The status is read before cancelDownload, which can change it.
            DownloadManager.Status current_status = MainActivity.downloadManager.getStatus(Url);
            MainActivity.downloadManager.cancelDownload(Url);

            // The toast shows only when the download was active, queued or incomplete and had
            // reported progress; a queued download with no progress yet is cancelled silently.
            if (current_status == DownloadManager.Status.IN_PROGRESS || current_status == DownloadManager.Status.IN_QUEUE || current_status == DownloadManager.Status.INCOMPLETE) {
                if (count_value != null) {
                    Toast toast = Toast.makeText(mainActivity, "Download cancelled", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            englishAdapter.notifyItemChanged(i);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    englishAdapter.notifyItemChanged(i);
                }
            }, 1000);
        }
        if (arabicRecycler.getVisibility() == View.VISIBLE) {
            String song_name = arabicSongs.get(i).getTitle();
            // Same cancel steps as the English branch, indexed into arabicSongs.
            Integer count_value = MainActivity.downloadCounts.remove(Url);

            AnalyticsHelper.getInstance(mainActivity).TrackEvent("Songs Screen", "Arabic Song Cancel Clicked", "Arabic Song Cancel Clicked " + song_name, null);
            DownloadManager.Status current_status = MainActivity.downloadManager.getStatus(Url);
            MainActivity.downloadManager.cancelDownload(Url);

            if (current_status == DownloadManager.Status.IN_PROGRESS || current_status == DownloadManager.Status.IN_QUEUE || current_status == DownloadManager.Status.INCOMPLETE) {
                if (count_value != null) {
                    Toast toast = Toast.makeText(mainActivity, "Download cancelled", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            arabicAdapter.notifyItemChanged(i);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    arabicAdapter.notifyItemChanged(i);
                }
            }, 1000);
        }

    }

    @Override
    public void onPlayClicked(int i, String Url) {
        // Stops and releases the shared player only while it is playing; a paused player is left
        // as is.
        if (MainActivity.mediaPlayer != null && MainActivity.mediaPlayer.isPlaying()) {
            MainActivity.mediaPlayer.stop();
            MainActivity.mediaPlayer.release();
            MainActivity.mediaPlayer = null;
        }
        if (englishRecycler.getVisibility() == View.VISIBLE) {
            // After a search i is a position in the search result, so the row's url finds the song.
            for (int k = 0; k < filteredSongs.size(); k++) if (filteredSongs.get(k).getUrl().equalsIgnoreCase(Url)) i = k;
            // Example: a search leaves one row at position 0 whose url equals that of the song at
            // index 5, so i becomes 5 here; with no url match, i stays the row position.
            String url = filteredSongs.get(i).getUrl();
            AnalyticsHelper.getInstance(mainActivity).TrackEvent("Songs Screen", "Song Play Clicked : " + filteredSongs.get(i).getTitle(), "Song Play Clicked : " + filteredSongs.get(i).getTitle(), null);
            MainActivity.downloadManager.getStatus(url);

            // The index and the full category list go to MainActivity, so the player can move
            // through every song of the language, not only the search result.
            mainActivity.startVideoActivity(i, filteredSongs.get(i).getTitle(), filteredSongs);

        } else if (arabicRecycler.getVisibility() == View.VISIBLE) {
            String url = arabicSongs.get(i).getUrl();
            AnalyticsHelper.getInstance(mainActivity).TrackEvent("Songs Screen", "Arabic Song Play Clicked : " + arabicSongs.get(i).getTitle(), "Arabic Song Play Clicked : " + arabicSongs.get(i).getTitle(), null);
            DownloadManager.Status status = MainActivity.downloadManager.getStatus(url);

            // Arabic songs are only played once fully downloaded
            if (status == DownloadManager.Status.COMPLETE) {
                Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
                // CLEAR_TOP reuses an AudioPlayerActivity already in the task and closes anything
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("Language", 1);
                // The index points into arabicSongs.
                intent.putExtra("index", i);
                intent.putExtra("URL", url);
                startActivity(intent);
            } else {
                toastHelper.showMessage("Please select the downloaded song!!!");
            }
        }
    }

    @Override
    public void onItemDownloadProgressChanged(String Url, int iProgress) {
        Log.d(TAG, "onItemDownloadProgressChanged url=" + Url + "; iProgress=" + iProgress);
        synchronized (Url) {

            try {
                // Stores the latest progress in the shared map that onCancelClicked reads.
                MainActivity.downloadCounts.put(Url, iProgress);
                if (englishRecycler.getVisibility() == View.VISIBLE) {
                    // Only rows on screen are checked; a row scrolled into view later is bound
                    // with fresh data by the adapter.
                    for (int topPosition = englishLayoutManager.findFirstVisibleItemPosition(); topPosition <= englishLayoutManager.findLastVisibleItemPosition(); topPosition++) {
                        if (topPosition != RecyclerView.NO_POSITION) {
                            String url = shownSongs.get(topPosition).getUrl();
                            String url_2 = shownSongs.get(topPosition).getUrl();
                            if (Url.equalsIgnoreCase(url) || Url.equalsIgnoreCase(url_2)) {

                                final int itemPosition = topPosition;
                                // Recycler children follow the visible positions, so the child
                                // index is the position minus the first visible one; with first
                                // visible 4 and a match at 6, child 2 is taken.
                                View child = englishRecycler.getChildAt(itemPosition - englishLayoutManager.findFirstVisibleItemPosition());
                                if (child != null) {
                                    EnglishSongAdapter.EnglishSongViewHolder myViewHolder = (EnglishSongAdapter.EnglishSongViewHolder) englishRecycler.getChildViewHolder(child);
                                    // Rebinding the existing holder redraws progress in place
                                    // without a change notification.
                                    englishAdapter.bindViewHolder(myViewHolder, itemPosition);
                                } else {
                                    // With no child at that index, a change notification is posted
                                    // to run after the current layout pass.
                                    englishRecycler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            englishAdapter.notifyItemChanged(itemPosition);
                                        }
                                    });
                                }
                                // Only the first visible row with this url is updated.
                                break;
                            }
                        }
                    }
                }
                // Same lookup for the Arabic grid, with rows indexed into arabicSongs.
                if (arabicRecycler.getVisibility() == View.VISIBLE) {
                    for (int topPosition = arabicLayoutManager.findFirstVisibleItemPosition(); topPosition <= arabicLayoutManager.findLastVisibleItemPosition(); topPosition++) {
                        if (topPosition != RecyclerView.NO_POSITION) {
                            String url = arabicSongs.get(topPosition).getUrl();
                            if (Url.equalsIgnoreCase(url)) {
                                final int itemPosition = topPosition;
                                View child = arabicRecycler.getChildAt(itemPosition - arabicLayoutManager.findFirstVisibleItemPosition());
                                if (child != null) {
                                    ArabicSongAdapter.ArabicSongViewHolder myViewHolder = (ArabicSongAdapter.ArabicSongViewHolder) arabicRecycler.getChildViewHolder(child);
                                    arabicAdapter.bindViewHolder(myViewHolder, itemPosition);
                                } else {
                                    arabicRecycler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            arabicAdapter.notifyItemChanged(itemPosition);
                                        }
                                    });
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception is printed and this progress update is dropped; the stored
                // progress stays in downloadCounts.
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void onDownloadStatusChanged(Downloader.DownloadStatus downloadStatus, String Url, String fileName) {
        try {
            synchronized (Url) {
                // A status change only triggers a change notification for the first visible row
                // with this url, so the adapter rebinds it from current state.
                if (englishRecycler.getVisibility() == View.VISIBLE) {
                    for (int topPosition = englishLayoutManager.findFirstVisibleItemPosition(); topPosition <= englishLayoutManager.findLastVisibleItemPosition(); topPosition++) {
                        if (topPosition != RecyclerView.NO_POSITION) {
                            String url = shownSongs.get(topPosition).getUrl();
                            String url_2 = shownSongs.get(topPosition).getUrl();
                            if (Url.equalsIgnoreCase(url) || Url.equalsIgnoreCase(url_2)) {
                                Log.d(TAG, "onDownloadStatusChanged notifyItemChanged start i=" + topPosition + "; Url=" + Url + ";");
                                englishAdapter.notifyItemChanged(topPosition);
                                Log.d(TAG, "onDownloadStatusChanged notifyItemChanged finish i=" + topPosition + "; Url=" + Url + ";");
                                break;
                            }
                        }
                    }
                }
                if (arabicRecycler.getVisibility() == View.VISIBLE) {
                    for (int topPosition = arabicLayoutManager.findFirstVisibleItemPosition(); topPosition <= arabicLayoutManager.findLastVisibleItemPosition(); topPosition++) {
                        if (topPosition != RecyclerView.NO_POSITION) {
                            String url = arabicSongs.get(topPosition).getUrl();
                            if (Url.equalsIgnoreCase(url)) {
                                Log.d(TAG, "onDownloadStatusChanged notifyItemChanged start i=" + topPosition + "; Url=" + Url + ";");
                                arabicAdapter.notifyItemChanged(topPosition);
                                Log.d(TAG, "onDownloadStatusChanged notifyItemChanged finish i=" + topPosition + "; Url=" + Url + ";");
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG, "onDownloadStatusChanged Exception e=" + ex.getMessage());
            // After any exception the fallback posts a full redraw of whichever grids are visible.
            if (englishRecycler.getVisibility() == View.VISIBLE) {
                englishRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        englishAdapter.notifyDataSetChanged();
                    }
                });
            }
            if (arabicRecycler.getVisibility() == View.VISIBLE) {
                arabicRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        arabicAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Buttons are compared by identity with the views found in setupViews.
        if (v == arabicButton) {
            showLanguage(false, true);
        } else if (v == englishButton) {
            showLanguage(true, false);
        }
    }
}
