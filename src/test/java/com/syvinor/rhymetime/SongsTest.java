/*
 * Covers the song lists of Nursery Rhymes and Learning: the English/Arabic toggle, search, and
 * what tapping a row starts. The static helpers english, arabic, title and search are also used by
 * the other test classes, so changing them changes those tests. search sets the query without
 * submitting it and idles so the filter has run before the list is read.
 */
package com.syvinor.rhymetime;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvinor.rhymetime.activities.AudioPlayerActivity;
import com.syvinor.rhymetime.activities.MainActivity;
import com.syvinor.rhymetime.activities.VideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongsTest {

    static RecyclerView english(MainActivity main) {
        return main.findViewById(R.id.rv_english);
    }

    static RecyclerView arabic(MainActivity main) {
        return main.findViewById(R.id.rv_arabic);
    }

    static String title(RecyclerView list, int position) {
        return AppHost.text(AppHost.row(list, position), R.id.row_title);
    }

    static void search(MainActivity main, String query) {
        ((SearchView) main.findViewById(R.id.searchViewToolbar)).setQuery(query, false);
        AppHost.idle();
    }

    private static int image(MainActivity main, int id) {
        // Returns the resource id the drawable was created from, which tells the selected icon
        // from the plain one.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * English starts selected; clicking Arabic shows the three-song Arabic list, hides the English
     * one and swaps both icons, and clicking English swaps them back.
     */
    private static void assertToggles(MainActivity main) {
        assertEquals(R.drawable.ic_english_sel, image(main, R.id.main_iv_english));
        main.findViewById(R.id.main_iv_arabic).performClick();
        assertEquals(View.VISIBLE, arabic(main).getVisibility());
        assertEquals(View.GONE, english(main).getVisibility());
        assertEquals(R.drawable.ic_arabic_sel, image(main, R.id.main_iv_arabic));
        assertEquals(R.drawable.ic_english, image(main, R.id.main_iv_english));
        assertEquals(3, arabic(main).getAdapter().getItemCount());
        assertEquals("Arabic Alphabet Song", title(arabic(main), 0));
        main.findViewById(R.id.main_iv_english).performClick();
        assertEquals(View.VISIBLE, english(main).getVisibility());
        assertEquals(R.drawable.ic_arabic, image(main, R.id.main_iv_arabic));
    }

    @Test
    public void allSongsListsTheTitlesSongsAndTogglesLanguage() {
        MainActivity main = AppHost.open("Nursery Rhymes");
        // Each section lists four English songs.
        assertEquals(4, english(main).getAdapter().getItemCount());
        assertEquals("The Wheels on the Bus", title(english(main), 2));
        assertEquals("Head Shoulders Knees and Toes", title(english(main), 3));
        assertEquals("Verna Hills", AppHost.text(AppHost.row(english(main), 2), R.id.row_artist));
        assertToggles(main);
    }

    @Test
    public void preSchoolListsByCategoryOrSubcategoryAndTogglesLanguage() {
        MainActivity main = AppHost.open("Learning");
        assertEquals(4, english(main).getAdapter().getItemCount());
        assertEquals("Ten Little Fingers", title(english(main), 2));
        assertEquals("One Two Buckle My Shoe", title(english(main), 3));
        assertToggles(main);
    }

    @Test
    public void searchNarrowsByTitleArtistOrDescription() {
        MainActivity main = AppHost.open("Nursery Rhymes");
        // "JANE" is not in any title yet finds Twinkle Twinkle Little Star, and being upper case
        // shows matching ignores case; an empty query restores all four rows.
        search(main, "JANE");
        assertEquals(1, english(main).getAdapter().getItemCount());
        assertEquals("Twinkle Twinkle Little Star", title(english(main), 0));
        search(main, "black");
        assertEquals("Baa Baa Black Sheep", title(english(main), 0));
        search(main, "");
        assertEquals(4, english(main).getAdapter().getItemCount());

        main = AppHost.open("Learning");
        search(main, "rainbow");
        assertEquals(1, english(main).getAdapter().getItemCount());
        assertEquals("Colours Song", title(english(main), 0));
        search(main, "");
        assertEquals(4, english(main).getAdapter().getItemCount());
    }

    @Test
    public void englishSongPlaysInTheAudioPlayer() {
        MainActivity main = AppHost.open("Nursery Rhymes");
        String url = AppHost.url("audio/baa.mp3");
        // Registers 60000 ms of media info for the remote URL so the shadow player can prepare it;
        // the player starts on open and the play/pause button pauses it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        search(main, "baa");
        AppHost.click(english(main), 0, 0);
        AudioPlayerActivity player = (AudioPlayerActivity) AppHost.follow(main, AudioPlayerActivity.class);
        assertEquals("Baa Baa Black Sheep", ((TextView) player.findViewById(R.id.audio_title)).getText().toString());
        assertEquals(DataSource.toDataSource(url), shadowOf(MainActivity.mediaPlayer).getDataSource());
        assertTrue(MainActivity.mediaPlayer.isPlaying());
        player.findViewById(R.id.audio_play_pause).performClick();
        assertTrue(!MainActivity.mediaPlayer.isPlaying());
    }

    @Test
    public void arabicSongNeedsADownloadFirst() {
        MainActivity main = AppHost.open("Nursery Rhymes");
        main.findViewById(R.id.main_iv_arabic).performClick();
        // An Arabic row that has not been downloaded shows a toast and starts no activity.
        AppHost.click(arabic(main), 1, 0);
        AppHost.assertToast("Please select the downloaded song!!!");
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void preSchoolSongOpensTheVideoScreenAlsoAfterASearch() {
        MainActivity main = AppHost.open("Learning");
        // After the search, position 0 maps to Colours Song, so the video screen gets that song's
        // URL and title.
        search(main, "colours");
        AppHost.click(english(main), 0, 0);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(AppHost.url("video/colours.mp4"), video.getStringExtra("videoUrl"));
        assertEquals("Colours Song", video.getStringExtra("TITLE"));
    }
}
