/*
 * Exercises the song-list download flow through a running MainActivity: a tap on a row's download
 * button, the row's status text and button visibility as the transfer runs, a byte-for-byte check
 * of the saved file against AppHost.media(), and playback of the local copy. The private helpers
 * read a row's status or a child view's visibility through AppHost.row, build expected paths in
 * StorageHelper's download directory, and wait for a row to reach "Downloaded". The tests share
 * static state on AppHost (chunkDelayMs, missing, lastRange) and on MainActivity (downloadManager,
 * downloadCounts, mediaPlayer), so a test sets the values it relies on before it clicks.
 */
package com.syvinor.rhymetime;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvinor.rhymetime.activities.AudioPlayerActivity;
import com.syvinor.rhymetime.activities.MainActivity;
import com.winjit.dm.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import unnamed.StorageHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private static String status(RecyclerView list, int position) {
        return AppHost.text(AppHost.row(list, position), R.id.row_status);
    }

    private static int visibility(RecyclerView list, int position, int id) {
        return AppHost.row(list, position).findViewById(id).getVisibility();
    }

    /**
     * The finished file and its in-progress copy share this directory; the copy uses the same name
     * plus ".part", as the cancel and resume tests show.
     */
    private static File download(MainActivity main, String name) {
        return new File(new StorageHelper(main).getDownloadPath(), name);
    }

    /**
     * The status text is waited on first, then the download button must be gone, so a row that
     * reads "Downloaded" but still offers a download fails here.
     */
    private static void waitForDownloaded(final RecyclerView list, final int position) {
        AppHost.waitFor(() -> "Downloaded".equals(status(list, position)));
        assertEquals(View.GONE, visibility(list, position, R.id.row_download));
    }

    /**
     * Registers 60000 ms of media info for the local path so the shadow player can prepare that
     * source; the last assertion proves the player opened the downloaded file rather than the
     * remote URL.
     */
    private static void assertPlaysLocal(MainActivity main, RecyclerView list, int position, String name, String title) {
        String path = download(main, name).getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A view id of 0 clicks the row itself rather than one of its buttons, which is how
        // playback is started throughout these tests.
        AppHost.click(list, position, 0);
        Activity player = AppHost.follow(main, AudioPlayerActivity.class);
        assertEquals(title, AppHost.text(player.getWindow().getDecorView(), R.id.audio_title));
        assertEquals(DataSource.toDataSource(path), shadowOf(MainActivity.mediaPlayer).getDataSource());
    }

    @Test
    public void downloadShowsProgressThenPlaysTheLocalFile() throws Exception {
        MainActivity main = AppHost.open("Nursery Rhymes");
        RecyclerView list = SongsTest.english(main);
        // A 100 ms delay per chunk keeps the transfer running long enough for the "Downloading"
        // status and the visible cancel button to be seen before it finishes.
        AppHost.chunkDelayMs = 100;
        AppHost.click(list, 0, R.id.row_download);
        AppHost.waitFor(() -> status(SongsTest.english(main), 0).startsWith("Downloading"));
        assertEquals(View.VISIBLE, visibility(list, 0, R.id.row_cancel));
        waitForDownloaded(list, 0);
        assertArrayEquals(AppHost.media(), Files.readAllBytes(download(main, "twinkle.mp3").toPath()));
        assertPlaysLocal(main, list, 0, "twinkle.mp3", "Twinkle Twinkle Little Star");

        // The same flow is repeated on the Arabic list at position 2, so downloads are checked
        // outside the English list too.
        main.findViewById(R.id.main_iv_arabic).performClick();
        RecyclerView arabic = SongsTest.arabic(main);
        AppHost.click(arabic, 2, R.id.row_download);
        waitForDownloaded(arabic, 2);
        assertPlaysLocal(main, arabic, 2, "colours.mp3", "Arabic Colours Song");

        // In the Learning section a downloaded row opens a video screen instead of the audio
        // player, with the local absolute path in "videoUrl" and "isLocal" set to true.
        MainActivity preSchool = AppHost.open("Learning");
        list = SongsTest.english(preSchool);
        AppHost.click(list, 0, R.id.row_download);
        waitForDownloaded(list, 0);
        AppHost.click(list, 0, 0);
        Intent video = shadowOf(preSchool).getNextStartedActivity();
        assertEquals(download(preSchool, "abc.mp4").getAbsolutePath(), video.getStringExtra("videoUrl"));
        assertTrue(video.getBooleanExtra("isLocal", false));
    }

    @Test
    public void progressAndStatusReachTheRowShownAfterASearch() {
        MainActivity main = AppHost.open("Nursery Rhymes");
        SongsTest.search(main, "baa");
        RecyclerView list = SongsTest.english(main);
        // With 300 ms chunks and 1100 ms of idling, the status must move on to a later
        // "Downloading" text after the search, which proves progress updates reach the filtered
        // row at position 0 and not the song's position in the full list.
        AppHost.chunkDelayMs = 300;
        AppHost.click(list, 0, R.id.row_download);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        String shown = status(list, 0);
        AppHost.waitFor(() -> status(list, 0).startsWith("Downloading") && !status(list, 0).equals(shown));
        waitForDownloaded(list, 0);

        SongsTest.search(main, "wheels");
        // Marking this path as missing makes the transfer fail: the cancel button shows while it
        // runs, then the download button comes back.
        AppHost.missing = "audio/wheels.mp3";
        AppHost.click(list, 0, R.id.row_download);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, visibility(list, 0, R.id.row_cancel));
        AppHost.waitFor(() -> visibility(list, 0, R.id.row_download) == View.VISIBLE);
    }

    @Test
    public void cancelStopsTheDownloadAndDropsThePartialFile() {
        MainActivity main = AppHost.open("Nursery Rhymes");
        RecyclerView list = SongsTest.english(main);
        String url = AppHost.url("audio/twinkle.mp3");
        File part = download(main, "twinkle.mp3.part");
        AppHost.chunkDelayMs = 500;
        AppHost.click(list, 0, R.id.row_download);
        // Waits until the URL is counted in downloadCounts and the .part file exists, so the
        // cancel hits a transfer that has already written data.
        AppHost.waitFor(() -> MainActivity.downloadCounts.containsKey(url) && part.exists());
        AppHost.click(list, 0, R.id.row_cancel);
        AppHost.assertToast("Download cancelled");
        assertFalse(part.exists());
        // After a cancel the manager reports the URL as NOT_STARTED again, and the row offers
        // download, not cancel.
        assertEquals(DownloadManager.Status.NOT_STARTED, MainActivity.downloadManager.getStatus(url));
        assertEquals(View.VISIBLE, visibility(list, 0, R.id.row_download));
        assertEquals(View.GONE, visibility(list, 0, R.id.row_cancel));
    }

    @Test
    public void refusesASixthDownloadAndADownloadedSong() {
        MainActivity main = AppHost.open("Nursery Rhymes");
        RecyclerView list = SongsTest.english(main);
        // commit() writes the preference synchronously, so the very next click sees
        // DOWNLOAD_ALLOWED as false and is refused with a toast.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("DOWNLOAD_ALLOWED", false).commit();
        AppHost.click(list, 0, R.id.row_download);
        AppHost.assertToast("Downloading is not allowed on this network.");
        assertEquals(DownloadManager.Status.NOT_STARTED, MainActivity.downloadManager.getStatus(AppHost.url("audio/twinkle.mp3")));
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("DOWNLOAD_ALLOWED", true).commit();
        AppHost.click(list, 0, R.id.row_download);
        waitForDownloaded(list, 0);
        // Calling startItemDownload directly on a URL that has finished downloading is refused
        // with a toast.
        main.startItemDownload(0, AppHost.url("audio/twinkle.mp3"));
        AppHost.assertToast("Song Already Downloaded..");

        AppHost.chunkDelayMs = 1000;
        // The loop runs i = 0 to 5, six requests; with 1000 ms chunks none of the first five
        // finishes, so slow/5.mp3 is refused, leaving 5 active and slow/5.mp3 NOT_STARTED.
        for (int i = 0; i <= 5; i++) main.startItemDownload(0, AppHost.url("slow/" + i + ".mp3"));
        AppHost.assertToast("we cannot add more than 5 files for downloading.");
        assertEquals(5, MainActivity.downloadManager.getActiveDownloads().size());
        assertEquals(DownloadManager.Status.NOT_STARTED, MainActivity.downloadManager.getStatus(AppHost.url("slow/5.mp3")));
        // MainActivity.downloadManager is static, so the five running transfers are cancelled
        // before the test ends.
        for (int i = 0; i < 5; i++) MainActivity.downloadManager.cancelDownload(AppHost.url("slow/" + i + ".mp3"));
    }

    @Test
    public void failedDownloadEndsIncompleteAndOffersDownloadAgain() {
        MainActivity main = AppHost.open("Nursery Rhymes");
        RecyclerView list = SongsTest.english(main);
        AppHost.missing = "audio/baa.mp3";
        AppHost.click(list, 1, R.id.row_download);
        // A missing file ends as INCOMPLETE; idling afterwards lets the row's UI update run before
        // its buttons are checked.
        AppHost.waitFor(() -> MainActivity.downloadManager.getStatus(AppHost.url("audio/baa.mp3")) == DownloadManager.Status.INCOMPLETE);
        AppHost.idle();
        assertEquals(View.VISIBLE, visibility(list, 1, R.id.row_download));
        assertEquals(View.GONE, visibility(list, 1, R.id.row_cancel));
    }

    @Test
    public void resumesAPartialFileWithARangeRequest() throws Exception {
        MainActivity main = AppHost.open("Nursery Rhymes");
        RecyclerView list = SongsTest.english(main);
        // Seeds a .part file holding the first 16384 bytes of the media, so the download must
        // request "bytes=16384-" and append the rest to produce the whole file.
        Files.write(download(main, "twinkle.mp3.part").toPath(), Arrays.copyOf(AppHost.media(), 16384));
        AppHost.click(list, 0, R.id.row_download);
        waitForDownloaded(list, 0);
        assertEquals("bytes=16384-", AppHost.lastRange);
        assertArrayEquals(AppHost.media(), Files.readAllBytes(download(main, "twinkle.mp3").toPath()));
    }
}
