/*
 * Covers favourites in the Learning list: marking and unmarking rows, storage in FavouriteStore,
 * listing them in the Favourites section (also on a fresh screen), searching within them and
 * playing one. markTwo marks the first two rows, and openFavourites switches section through
 * openSection and idles so the list is bound before it is read. Stored counts are read from a new
 * FavouriteStore each time, so they reflect what was saved rather than the adapter.
 */
package com.syvinor.rhymetime;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.syvinor.rhymetime.activities.MainActivity;
import com.syvinor.rhymetime.activities.VideoViewActivity;
import com.winjit.dm.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FavouriteStore;
import unnamed.FavouriteVideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /** Marks the first two songs of a section, the way a user does. */
    private static MainActivity markTwo() {
        MainActivity main = AppHost.open("Learning");
        AppHost.click(SongsTest.english(main), 0, R.id.row_favourite);
        AppHost.click(SongsTest.english(main), 1, R.id.row_favourite);
        return main;
    }

    private static RecyclerView openFavourites(MainActivity main) {
        // Idling after the switch lets the fragment change and list binding finish before the list
        // is read.
        main.openSection(103, "Favourites");
        AppHost.idle();
        return SongsTest.english(main);
    }

    @Test
    public void favouriteButtonStoresAndRemovesSongs() {
        MainActivity main = markTwo();
        RecyclerView list = SongsTest.english(main);
        assertEquals("Remove favourite", AppHost.text(AppHost.row(list, 0), R.id.row_favourite));
        assertEquals(2, new FavouriteStore(main, FavouriteVideo.class).getFavourites().size());
        // Unmarking row 1 flips its label back and leaves ABC Song, from row 0, as the only stored
        // favourite.
        AppHost.click(list, 1, R.id.row_favourite);
        assertEquals("Add favourite", AppHost.text(AppHost.row(list, 1), R.id.row_favourite));
        assertEquals("ABC Song", new FavouriteStore(main, FavouriteVideo.class).getFavourites().get(0).getName());
        assertEquals(1, new FavouriteStore(main, FavouriteVideo.class).getFavourites().size());
    }

    @Test
    public void favouritesListWhatIsStoredAlsoAfterARestart() {
        RecyclerView list = openFavourites(markTwo());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Colours Song", SongsTest.title(list, 1));
        // Opening Favourites as a new screen reads storage again, showing the two favourites
        // outlast the activity that stored them.
        list = SongsTest.english(AppHost.open("Favourites"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("ABC Song", SongsTest.title(list, 0));
    }

    @Test
    public void emptyFavouritesSayTheListIsEmptyAndOutlastADownload() {
        MainActivity main = AppHost.open("Nursery Rhymes");
        AppHost.chunkDelayMs = 100;
        // A download started before switching to empty favourites must still reach COMPLETE; the
        // final idle lets its last UI callbacks run after the section has changed.
        AppHost.click(SongsTest.english(main), 0, R.id.row_download);
        openFavourites(main);
        AppHost.assertToast("Favorite list is empty.");
        AppHost.waitFor(() -> MainActivity.downloadManager.getStatus(AppHost.url("audio/twinkle.mp3")) == DownloadManager.Status.COMPLETE);
        AppHost.idle();
    }

    @Test
    public void searchNarrowsFavouritesAndTapPlaysTheOneShown() {
        MainActivity main = markTwo();
        openFavourites(main);
        // Of the two stored favourites, "kids choir" matches only Colours Song, and tapping
        // filtered position 0 must play that one rather than the first stored entry.
        SongsTest.search(main, "kids choir");
        assertEquals(1, SongsTest.english(main).getAdapter().getItemCount());
        assertEquals("Colours Song", SongsTest.title(SongsTest.english(main), 0));
        AppHost.click(SongsTest.english(main), 0, 0);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(AppHost.url("video/colours.mp4"), video.getStringExtra("videoUrl"));
        assertEquals("Colours Song", video.getStringExtra("TITLE"));
    }
}
