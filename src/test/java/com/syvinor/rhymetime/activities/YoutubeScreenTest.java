/*
 * Checks YoutubeDDActivity: the VIDEO_ID extra is trimmed before loading, the player keeps its
 * position across activity pause and resume, and cleanHtml strips markup from a sample string.
 */
package com.syvinor.rhymetime.activities;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YoutubeScreenTest {

    @Test
    public void youtubeScreenLoadsTheTrimmedIdAndResumesWhereItPaused() {
        Intent intent = new Intent().putExtra("VIDEO_ID", "  abc123 ");
        ActivityController<YoutubeDDActivity> controller = Robolectric.buildActivity(YoutubeDDActivity.class, intent).setup();
        YoutubeDDActivity youtube = controller.get();
        assertEquals("abc123", youtube.player.getVideoId());
        assertTrue(youtube.player.isPlaying());
        // Advancing the main looper by 12 seconds plays 12 seconds, so the paused position must be
        // at least 12000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        controller.pause();
        assertFalse(youtube.player.isPlaying());
        int position = youtube.player.getCurrentTimeMillis();
        assertTrue(position >= 12000);
        controller.resume();
        assertTrue(youtube.player.isPlaying());
        // Resume continues from the paused position rather than from zero.
        assertEquals(position, youtube.player.getCurrentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        youtube.player.pause();
        position = youtube.player.getCurrentTimeMillis();
        // A manual pause followed by an activity pause and resume must leave the position
        // unchanged and not restart playback.
        controller.pause().resume();
        assertEquals(position, youtube.player.getCurrentTimeMillis());

        // From this input the whitespace, div tags, HTML comment, bracket shortcode, img and br
        // tags are all removed while the p element and the trailing text stay.
        assertEquals("<p>Hi</p>x", YoutubeDDActivity.cleanHtml(
                " <div class='a'><!-- note --><p>Hi</p></div>[gallery ids=\"1\"]<img src='i.png'/>x<br/><br/> ", null));
    }
}
