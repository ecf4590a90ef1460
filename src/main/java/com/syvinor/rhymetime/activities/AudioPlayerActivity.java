/*
 * Plays one song through a single player kept in MainActivity.mediaPlayer, and releases any
 * earlier player first so only one plays at a time. onCreate picks the song whose title is shown.
 * It plays the local file when the download manager reports the URL extra as complete, and
 * otherwise the URL itself. It prepares the player asynchronously, and the prepared callback
 * starts playback and relabels the button. The play/pause button toggles that same shared player
 * and relabels itself from its state.
 */
package com.syvinor.rhymetime.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvinor.rhymetime.R;
import com.winjit.dm.DownloadManager;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.CategoryRepository;
import unnamed.Song;

/**
 * Plays one song through MainActivity.mediaPlayer: the downloaded file when there is one, else
 * the url. Extras: Language (0 English from playlist, 1 Arabic from the catalogue), index, URL.
 */
public class AudioPlayerActivity extends AppCompatActivity {
    public static ArrayList<Song> playlist;
    private Button playPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        int index = getIntent().getIntExtra("index", 0);
        // Language 0 indexes the static playlist, which must be filled before this screen starts.
        // Any other value indexes the catalogue's Arabic list. Only the title comes from this
        // song; what plays comes from the URL extra.
        Song song = getIntent().getIntExtra("Language", 0) == 0 ? playlist.get(index)
                : CategoryRepository.getInstance().getArabicSongs().get(index);
        ((TextView) findViewById(R.id.audio_title)).setText(song.getTitle());
        playPause = (Button) findViewById(R.id.audio_play_pause);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.mediaPlayer == null) return;
                if (MainActivity.mediaPlayer.isPlaying()) {
                    MainActivity.mediaPlayer.pause();
                } else {
                    MainActivity.mediaPlayer.start();
                }
                showState();
            }
        });
        String url = getIntent().getStringExtra("URL");
        String source = MainActivity.downloadManager.getStatus(url) == DownloadManager.Status.COMPLETE
                ? MainActivity.downloadManager.getLocalPath(url) : url;
        // The old player is released before the field is replaced, so its playback stops and its
        // resources are freed instead of being left without a reference.
        if (MainActivity.mediaPlayer != null) {
            MainActivity.mediaPlayer.release();
        }
        MainActivity.mediaPlayer = new MediaPlayer();
        MainActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                showState();
            }
        });
        try {
            MainActivity.mediaPlayer.setDataSource(source);
            MainActivity.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // If setDataSource throws, only a toast is shown and prepareAsync is never reached, so
            // nothing plays.
            new AppPreferences(this).showMessage("This song cannot be played.");
        }
    }

    private void showState() {
        playPause.setText(MainActivity.mediaPlayer.isPlaying() ? "Pause" : "Play");
    }
}
