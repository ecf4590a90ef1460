/*
 * Covers screens reached from the lists: video playback that waits for a dialog, VideoViewActivity
 * with remote and local sources, and the About Us section. playedAfterTheAd asserts a dialog is
 * showing, idles the main looper until it closes, then returns the started activity, so a video
 * counts as started only after the dialog is gone. The About test follows the rating link into
 * RateDialog and clicks its store button.
 */
package com.syvinor.rhymetime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.syvinor.rhymetime.activities.MainActivity;
import com.syvinor.rhymetime.activities.VideoViewActivity;
import com.winjit.rateus.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import unnamed.CategoryRepository;
import unnamed.FavouriteVideo;
import unnamed.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static Intent playedAfterTheAd(MainActivity main) {
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        AppHost.idle();
        assertFalse(wait.isShowing());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void playWaitsForTheInterstitialThenOpensTheVideo() {
        MainActivity main = AppHost.open("Learning");
        // The ll_adview container is hidden on this screen.
        assertEquals(View.GONE, main.findViewById(R.id.ll_adview).getVisibility());
        ArrayList<Song> songs = CategoryRepository.getInstance().getAllSongs();
        // playVideo at index 5 must send that same song's URL, not another entry's.
        main.playVideo(5, "", songs);
        assertEquals(songs.get(5).getUrl(), playedAfterTheAd(main).getStringExtra("videoUrl"));
        ArrayList<FavouriteVideo> favourites = new ArrayList<>();
        favourites.add(new FavouriteVideo("ABC Song", "Charles Bradlee", AppHost.url("video/abc.mp4"), ""));
        // playFavouriteVideo takes both the URL and the title from the FavouriteVideo at the given
        // index.
        main.playFavouriteVideo(0, "", favourites);
        Intent video = playedAfterTheAd(main);
        assertEquals(AppHost.url("video/abc.mp4"), video.getStringExtra("videoUrl"));
        assertEquals("ABC Song", video.getStringExtra("TITLE"));
    }

    @Test
    public void videoScreenPlaysTheUrlSharesAndFinishes() {
        MainActivity main = AppHost.open("Learning");
        // startVideoActivity starts the screen at once, without the wait dialog; entry 4 of the
        // full song list carries the video/abc.mp4 URL.
        main.startVideoActivity(4, "", CategoryRepository.getInstance().getAllSongs());
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        VideoView view = video.findViewById(R.id.VideoView);
        // A URL extra is handed to the VideoView as a URI, while the plain path below goes through
        // setVideoPath.
        assertEquals(AppHost.url("video/abc.mp4"), shadowOf(view).getVideoURIString());
        shadowOf(video).clickMenuItem(R.id.action_share_app);
        Intent share = shadowOf(video).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out this cool video ABC Song"));
        shadowOf(video).clickMenuItem(R.id.action_home);
        assertTrue(video.isFinishing());

        intent.putExtra("videoUrl", "/sdcard/abc.mp4");
        video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        view = video.findViewById(R.id.VideoView);
        assertEquals("/sdcard/abc.mp4", shadowOf(view).getVideoPath());
        // Completion does not finish the screen at once; the finish is posted and happens only
        // after the looper is idled.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertFalse(video.isFinishing());
        AppHost.idle();
        assertTrue(video.isFinishing());
    }

    @Test
    public void aboutShowsTheTextLinksAndRating() {
        MainActivity main = AppHost.open("About Us");
        assertTrue(((TextView) main.findViewById(R.id.xtxtAboutText)).getText().toString().contains("English and Arabic"));
        assertEquals(View.GONE, main.findViewById(R.id.searchViewToolbar).getVisibility());
        main.findViewById(R.id.ximgvwBrandLogo).performClick();
        assertEquals("https://www.example.com/brand", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.ximgvwClientLogo).performClick();
        assertEquals("https://www.example.com/client", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.xtxtvwRateus).performClick();
        Activity rate = AppHost.follow(main, RateDialog.class);
        // The second child of the dialog's first layout is the button that opens the store page.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) rate.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) layout.getChildAt(1)).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.syvinor.rhymetime",
                shadowOf(rate).getNextStartedActivity().getDataString());
    }
}
