/*
 * Lists songs in two switchable two-column grids and keeps their rows in step with downloads. The
 * English grid holds repository songs whose language or category matches
 * MainActivity.currentTitle, narrowed by the toolbar search on title or artist. The Arabic grid
 * holds the repository's Arabic songs. Both adapters get this fragment as their listener, so
 * favourite, download, cancel and play clicks come back here with an adapter position. The host
 * activity reports progress and status by url, and each report refreshes the matching visible row.
 * Shared state lives in static fields: MainActivity.downloadManager, downloadCounts and
 * mediaPlayer, and AudioPlayerActivity.playlist.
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

public class AllSongsFragment extends Fragment implements SearchView.OnQueryTextListener,View.OnClickListener,DownloadListener,DownloadStatusListener {
    public static final String TAG = "AllSongsFragment";
    private RecyclerView englishList;
    private ImageView englishButton, arabicButton;
    private GridLayoutManager englishLayoutManager;
    private EnglishSongAdapter englishAdapter;
    private Context context;
    private RecyclerView arabicList;
    private GridLayoutManager arabicLayoutManager;
    private ArabicSongAdapter arabicAdapter;
    /**
     * Full song list for the current language; English play lookups resolve indexes against it,
     * not against the filtered list.
     */
    ArrayList<Song> songs;
    // The songs the English grid shows: all of songs, or the search result.
    ArrayList<Song> shownSongs;
    ArrayList<Song> arabicSongs = new ArrayList<>();
    MainActivity activity;
    CategoryRepository repository;
    Handler handler;
    AppPreferences messageHelper;
    String language;
    SearchView searchView;

    @Override
    public void onAttach(Activity mainActivity) {
        super.onAttach(mainActivity);
        activity = (MainActivity) mainActivity;
        // Registers for download events; onDownloadClicked registers again, so the most recent
        // caller receives them.
        activity.setDownloadListener(this);
    }

    @Override
    public void onResume() {
        if (englishAdapter != null)
            englishAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_songs, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        handler = new Handler();
        // After 500 ms, hides the soft keyboard using the view's window token; context has been
        // set by bindViews by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);

    }

    private void bindViews(View view) {

        context = getActivity();
        searchView = (SearchView) activity.findViewById(R.id.searchViewToolbar);
        // The toolbar search, hidden by the about screen, is shown again and its text changes
        // drive filterSongs.
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnQueryTextListener(this);
        // The language is captured once here, so changing MainActivity.currentTitle later does not
        // refilter this screen.
        language = MainActivity.currentTitle;
        repository = CategoryRepository.getInstance();
        messageHelper = new AppPreferences(getActivity());
        arabicButton = (ImageView) view.findViewById(R.id.main_iv_arabic);
        englishButton = (ImageView) view.findViewById(R.id.main_iv_english);
        arabicButton.setOnClickListener(this);
        englishButton.setOnClickListener(this);
        songs = findSongs(language);
        // Until the first search, shownSongs is the same list object as songs.
        shownSongs = songs;
        arabicSongs = repository.getArabicSongs();
        englishList = (RecyclerView) view.findViewById(R.id.rv_english);
        arabicList = (RecyclerView) view.findViewById(R.id.rv_arabic);
        englishLayoutManager = new GridLayoutManager(getActivity(), 2);
        englishLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        arabicLayoutManager = new GridLayoutManager(getActivity(), 2);
        arabicLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        englishAdapter = new EnglishSongAdapter(context, songs, this, MainActivity.downloadManager, language);
        englishList.setHasFixedSize(true);
        englishList.setLayoutManager(englishLayoutManager);
        englishList.setAdapter(englishAdapter);
        arabicAdapter = new ArabicSongAdapter(context, repository.getArabicSongs(), this,MainActivity.downloadManager);
        arabicList.setHasFixedSize(true);
        arabicList.setLayoutManager(arabicLayoutManager);
        arabicList.setAdapter(arabicAdapter);
        // The screen opens with the English grid shown and the Arabic grid hidden.
        selectLanguage(true,false);
    }

    /**
     * Keeps a song whose title or artist contains the query, ignoring case. An empty query keeps
     * every song. The adapter and shownSongs get the filtered list; songs keeps the full one.
     */
    public void filterSongs(String searchString) {
        ArrayList<Song> srcSongs = new ArrayList<>();
        for (int i = 0; i <= songs.size() - 1; i++) {
            // Title is checked first, and the else-if keeps a song that matches on both title and
            // artist from being added twice; for the query "star", a song with title "Little Star"
            // by "Star Band" is added once.
            if (songs.get(i).getTitle().toLowerCase().contains(searchString.toLowerCase())) {
                srcSongs.add(songs.get(i));

            } else if (songs.get(i).getArtist().toLowerCase().contains(searchString.toLowerCase())) {
                srcSongs.add(songs.get(i));
            }
        }
        if (srcSongs != null) {
            // shownSongs and the new adapter are replaced together, because the callbacks turn an
            // English adapter position into a song through shownSongs.
            shownSongs = srcSongs;
            englishAdapter = new EnglishSongAdapter(context, srcSongs, this,
                    MainActivity.downloadManager, language);
            englishList.setAdapter(englishAdapter);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the search view's default handling; filtering already
        // runs on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        filterSongs(s);
        return false;
    }

    /**
     * Keeps a song whose language or category equals the argument, ignoring case, in repository
     * order; a song matching both is added once because of the else-if.
     */
    private ArrayList<Song> findSongs(String language) {
        ArrayList<Song> songlist = new ArrayList<>();
        for (int i = 0; i < repository.getAllSongs().size(); i++) {
            if (repository.getAllSongs().get(i).getLanguage().equalsIgnoreCase(language)) {
                songlist.add(repository.getAllSongs().get(i));
            } else if (repository.getAllSongs().get(i).getCategory().equalsIgnoreCase(language)) {
                songlist.add(repository.getAllSongs().get(i));
            }
        }
        return songlist;
    }

    /**
     * Both grids are hidden first, then the flagged ones shown. With both flags false nothing is
     * visible; with both true both show, and the Arabic icons win because they are set last.
     */
    private void selectLanguage(boolean isEnglishSelected, boolean isArabicSelected) {
        arabicList.setVisibility(View.GONE);
        englishList.setVisibility(View.GONE);

        if (isEnglishSelected) {
            englishList.setVisibility(View.VISIBLE);
            englishButton.setImageResource(R.drawable.ic_english_sel);
            arabicButton.setImageResource(R.drawable.ic_arabic);
        }

        if (isArabicSelected) {
            arabicList.setVisibility(View.VISIBLE);
            englishButton.setImageResource(R.drawable.ic_english);
            arabicButton.setImageResource(R.drawable.ic_arabic_sel);
        }
    }

    @Override
    public void onFavouriteClicked(int pos, String url) {
        AnalyticsHelper.getInstance(getActivity()).TrackEvent("Favourite",
                url, url, null);
        // Only the visible grid is redrawn; the favourite change itself is handled before this
        // call.
        if (englishList.getVisibility() == View.VISIBLE) englishAdapter
                .notifyDataSetChanged();
        if (arabicList.getVisibility() == View.VISIBLE) arabicAdapter
                .notifyDataSetChanged();

    }

    @Override
    public void onDownloadClicked(final int position, String url) {
        activity.setDownloadListener(this);
        if (englishList.getVisibility() == View.VISIBLE) {
            // The position comes from the English adapter, which holds shownSongs, so the title is
            // read from the filtered list.
            String category_name = shownSongs.get(position).getTitle();
            AnalyticsHelper.getInstance(getActivity()).TrackEvent(
                    "Songs Screen", "Item Download Button Clicked" + url,
                    "Item Download Button Clicked - " + category_name, null);
            activity.startItemDownload(position, url);
            // The row is refreshed now and again 1000 ms later, so it shows the download state
            // both right after starting and once the manager has updated it.
            englishAdapter.notifyItemChanged(position);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    englishAdapter.notifyItemChanged(position);
                }
            }, 1000);
        }
        // selectLanguage shows one grid at a time, so only one of the two branches runs per click.
        if (arabicList.getVisibility() == View.VISIBLE) {
            String category_name = arabicSongs.get(position).getTitle();
            AnalyticsHelper.getInstance(getActivity()).TrackEvent(
                    "Songs Screen",
                    "Arabic Song Item Download Button Clicked : " + url,
                    "Arabic Song Item Download Button Clicked : "
                            + category_name, null);
            activity.startItemDownload(position, url);
            arabicAdapter.notifyItemChanged(position);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    arabicAdapter.notifyItemChanged(position);
                }
            }, 1000);
        }
    }

    @Override
    public void onCancelClicked(final int position, final String url) {
        if (englishList.getVisibility() == View.VISIBLE) {
            String category_name = shownSongs.get(position).getTitle();
            // Removing the progress entry yields the last recorded progress, or null if
            // onItemDownloadProgressChanged never recorded one for this url.
            Integer iCount=MainActivity.downloadCounts.remove(url);
            AnalyticsHelper.getInstance(activity).TrackEvent(
                    "Songs Screen", "Song Cancel Clicked",
                    "Song Cancel Clicked - " + category_name, null);
            // The status is read before cancelDownload because cancelling changes it. The toast
            // shows only when the download was in progress, queued or incomplete and a progress
            // entry existed.
            DownloadManager.Status previousStatus=MainActivity.downloadManager.getStatus(url);
            MainActivity.downloadManager.cancelDownload(url);
            if(previousStatus==DownloadManager.Status.IN_PROGRESS||previousStatus==DownloadManager.Status.IN_QUEUE||previousStatus==DownloadManager.Status.INCOMPLETE)
            {
                if(iCount!=null) {
                    Toast msg = Toast.makeText(activity, "Download cancelled", Toast.LENGTH_SHORT);
                    msg.setGravity(Gravity.CENTER, 0, 0);
                    msg.show();
                }
            }
            englishAdapter.notifyItemChanged(position);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    englishAdapter.notifyItemChanged(position);
                }
            }, 1000);
        }
        if (arabicList.getVisibility() == View.VISIBLE) {
            String category_name = arabicSongs.get(position).getTitle();
            Integer iCount=MainActivity.downloadCounts.remove(url);
            AnalyticsHelper.getInstance(activity).TrackEvent(
                    "Songs Screen", "Arabic Song Cancel Clicked",
                    "Arabic Song Cancel Clicked " + category_name, null);
            DownloadManager.Status previousStatus=MainActivity.downloadManager.getStatus(url);
            MainActivity.downloadManager.cancelDownload(url);
            if(previousStatus==DownloadManager.Status.IN_PROGRESS||previousStatus==DownloadManager.Status.IN_QUEUE||previousStatus==DownloadManager.Status.INCOMPLETE)
            {
                if(iCount!=null) {
                    Toast msg = Toast.makeText(activity, "Download cancelled", Toast.LENGTH_SHORT);
                    msg.setGravity(Gravity.CENTER, 0, 0);
                    msg.show();
                }
            }
            arabicAdapter.notifyItemChanged(position);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    arabicAdapter.notifyItemChanged(position);
                }
            }, 1000);
        }
    }

    @Override
    public void onItemClicked(int position, String url) {

    }

    @Override
    public void onPlayClicked(int position, String url) {
        // A playing shared player is stopped, released and cleared before a new song starts; a
        // player that exists but is not playing is left as is.
        if (MainActivity.mediaPlayer != null) {
            if (MainActivity.mediaPlayer.isPlaying()) {
                MainActivity.mediaPlayer.stop();
                MainActivity.mediaPlayer.release();
                MainActivity.mediaPlayer = null;
            }
        }
        if (englishList.getVisibility() == View.VISIBLE) {
            AnalyticsHelper.getInstance(activity).TrackEvent(
                    "Songs Screen",
                    "Song Play Clicked : " + shownSongs.get(position).getTitle(),
                    "Song Play Clicked : " + shownSongs.get(position).getTitle(), null);
            // The url maps the filtered position back to an index in the full songs list. If
            // search result 0 is full-list song 5, pos is 5, matching the playlist handed to the
            // player below.
            int pos = findSongIndex(url);
            Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            String surl = songs.get(pos).getUrl();
            // The "Language" extra is 0 for the English list and 1 for the Arabic list.
            intent.putExtra("Language", 0);
            intent.putExtra("index", pos);
            intent.putExtra("URL", surl);
            startActivity(intent);
            AudioPlayerActivity.playlist = songs;

        } else if (arabicList.getVisibility() == View.VISIBLE) {
            String arabicFileURL = arabicSongs.get(position).getUrl();
            AnalyticsHelper.getInstance(activity).TrackEvent(
                    "Songs Screen",
                    "Arabic Song Play Clicked : " + arabicSongs.get(position).getTitle(),
                    "Arabic Song Play Clicked : " + arabicSongs.get(position).getTitle(), null);
            DownloadManager.Status previousStatus = MainActivity.downloadManager.getStatus(arabicFileURL);
            // An Arabic song opens in the player only when its download status is COMPLETE;
            // otherwise the user is asked to pick a downloaded song.
            if (previousStatus == DownloadManager.Status.COMPLETE) {
                Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("Language", 1);
                intent.putExtra("index", position);
                intent.putExtra("URL", arabicFileURL);
                startActivity(intent);
            } else {
                messageHelper.showMessage("Please select the downloaded song!!!");
            }
        }
    }

    /**
     * Returns the first index whose url matches case-insensitively, or 0 when none does, the same
     * result as a match on the first song.
     */
    private int findSongIndex(String url) {
        int index = 0;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getUrl().equalsIgnoreCase(url)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is compared by identity with the two language buttons.
        if (view == arabicButton) selectLanguage(false,true);
        if (view == englishButton) selectLanguage(true,false);
    }

    @Override
    public void onItemDownloadProgressChanged(String url, int iProgress) {
        Log.d(TAG,"onItemDownloadProgressChanged url="+url+"; iProgress="+iProgress);
        // Locks on the url object itself, so only reports that pass the same String instance are
        // serialized.
        synchronized (url) {
            try {
                // The latest progress is kept per url; onCancelClicked removes this entry to
                // decide whether to show its toast.
                MainActivity.downloadCounts.put(url, iProgress);

                if (englishList.getVisibility() == View.VISIBLE) {
                    // Only positions currently on screen are scanned, and a row matches on either
                    // its main or its alternate url.
                    for (int i = englishLayoutManager.findFirstVisibleItemPosition(); i <= englishLayoutManager.findLastVisibleItemPosition(); i++) {
                        if(i != RecyclerView.NO_POSITION){
                            final String songlink = shownSongs.get(i).getUrl();
                            final String altSonglink = shownSongs.get(i).getAltUrl();
                            if (url.equalsIgnoreCase(songlink)||url.equalsIgnoreCase(altSonglink)) {
                                // Child views are indexed from the first visible row: with first
                                // visible 4 and i = 6, the child index is 2.
                                View v = englishList.getChildAt(i - englishLayoutManager.findFirstVisibleItemPosition());
                                if (v != null) {
                                    EnglishSongAdapter.EnglishSongViewHolder holder = (EnglishSongAdapter.EnglishSongViewHolder) englishList.getChildViewHolder(v);
                                    // An attached row is rebound directly to repaint its progress;
                                    // when no child view is found, a notifyItemChanged is posted
                                    // to the list's queue instead.
                                    englishAdapter.bindViewHolder(holder, i);
                                    break;
                                } else {
                                    final int position = i;
                                    englishList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            englishAdapter.notifyItemChanged(position);
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    }
                }
                if (arabicList.getVisibility() == View.VISIBLE) {
                    for(int i=arabicLayoutManager.findFirstVisibleItemPosition();i<=arabicLayoutManager.findLastVisibleItemPosition();i++){
                        // Arabic rows match on their main url only.
                        if (i != RecyclerView.NO_POSITION && url.equalsIgnoreCase(arabicSongs.get(i).getUrl())) {
                            View v = arabicList.getChildAt(i - arabicLayoutManager.findFirstVisibleItemPosition());
                            if (v != null) {
                                ArabicSongAdapter.ArabicSongViewHolder holder = (ArabicSongAdapter.ArabicSongViewHolder) arabicList.getChildViewHolder(v);
                                arabicAdapter.bindViewHolder(holder,i);
                                break;
                            }else{
                                final int position = i;
                                arabicList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        arabicAdapter.notifyItemChanged(position);
                                    }
                                });
                                break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDownloadStatusChanged(final Downloader.DownloadStatus downloadStatus, final String url, String sDir) {
        try {
            synchronized (url) {
                if (englishList.getVisibility() == View.VISIBLE) {
                    for (int i = englishLayoutManager.findFirstVisibleItemPosition(); i <= englishLayoutManager.findLastVisibleItemPosition(); i++) {
                        if(i != RecyclerView.NO_POSITION) {
                            final String songlink = shownSongs.get(i).getUrl();
                            final String altSonglink = shownSongs.get(i).getAltUrl();
                            if (url.equalsIgnoreCase(songlink) || url.equalsIgnoreCase(altSonglink)) {
                                Log.d(TAG, "onDownloadStatusChanged notifyItemChanged start i=" + i + "; Url=" + url + ";");
                                englishAdapter.notifyItemChanged(i);
                                Log.d(TAG, "onDownloadStatusChanged notifyItemChanged finish i=" + i + "; Url=" + url + ";");
                                break;
                            }
                        }
                    }
                }
                if (arabicList.getVisibility() == View.VISIBLE) {
                    for(int i=arabicLayoutManager.findFirstVisibleItemPosition();i<=arabicLayoutManager.findLastVisibleItemPosition();i++){
                        if (i != RecyclerView.NO_POSITION && url.equalsIgnoreCase(arabicSongs.get(i).getUrl())) {
                            Log.d(TAG,"onDownloadStatusChanged notifyItemChanged start i="+i+"; Url="+url+";");
                            arabicAdapter.notifyItemChanged(i);
                            Log.d(TAG,"onDownloadStatusChanged notifyItemChanged finish i="+i+"; Url="+url+";");
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,"onDownloadStatusChanged Exception e="+e.getMessage());
            if (englishList.getVisibility() == View.VISIBLE)
                englishList.post(new Runnable() {
                    @Override
                    public void run() {
                        englishAdapter.notifyDataSetChanged();
                    }
                });
            if (arabicList.getVisibility() == View.VISIBLE)
                arabicList.post(new Runnable() {
                    @Override
                    public void run() {
                        arabicAdapter.notifyDataSetChanged();
                    }
                });
        }
    }

}
