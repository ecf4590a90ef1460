/*
 * Plays one YouTube video, identified by the VIDEO_ID intent extra, in a YouTubePlayerFragment
 * taken from the layout. onCreate reads and trims the id. initPlayerFragment then initializes the
 * fragment with the developer key, and onInitializationSuccess loads the video and keeps the
 * player. onPause records the current time and pauses, and onResume reloads from that time or
 * repeats initialization if no player exists yet. A static cleanHtml helper strips selected tags
 * and markup with regular expressions.
 */
package com.syvinor.rhymetime.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.syvinor.rhymetime.R;

import unnamed.AppPreferences;
import unnamed.Constants;

public class YoutubeDDActivity extends AppCompatActivity implements
		YouTubePlayer.OnInitializedListener {

	AppPreferences appHelper;
	String videoId = "", label = "", note = "";
	LinearLayout container;

	YouTubePlayerFragment playerFragment;
	YouTubePlayer player;

	/**
	 * Written in onPause and passed to loadVideo in onResume so playback resumes at the same
	 * millisecond.
	 */
	private int playbackPositionMs = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube_deshdoot);

		appHelper = new AppPreferences(this);
		MainActivity.adShown2 = false;

		applyStatusBarStyle();

		try {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				// getString returns null when the extra is absent, so videoId can be null here;
				// trimming is skipped in that case.
				videoId = bundle.getString("VIDEO_ID");
				if (videoId != null)
					videoId = videoId.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		initPlayerFragment();

	}

	/**
	 * Applies each pattern in turn and trims; for example "<div class=\"a\">Hi<br/><br/></div>"
	 * loses both div tags and then the double break, giving "Hi". A null input throws inside the
	 * try, so null is returned.
	 */
	public static String cleanHtml(String html, String cleanUp) {
		try {

			html = html.replaceAll("<!--(.*?)-->", "");
			html = html.replaceAll("\\[gallery(.*?)]", "");

			html = html.replaceAll("</?div[^>]*>", "");

			html = html.replaceAll("</?iframe[^>]*>", "");

			// Without the DOTALL flag, . does not match line breaks, so a script spanning lines is
			// not removed here; the later script-tag pattern strips only its tags.
			html = html.replaceAll("<script(.*?)<\\/script>", "");

			html = html.replaceAll("</?img[^>]*>", "");

			html = html.replaceAll("</?h4[^>]*>", "");

			html = html.replaceAll("</?noscript[^>]*>", "");

			html = html.replaceAll("</?script[^>]*>", "");

			html = html.replaceAll("<br /><br />", "");

			html = html.replaceAll("<br/><br/>", "");
			html = html.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return html;
	}

	private void applyStatusBarStyle() {
		// setStatusBarColor exists from Lollipop on, and the bar color is drawn only with
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle arrow click here

		onBackPressed();
		// Every menu item, not only the up arrow, triggers onBackPressed before the superclass
		// call.
		return super.onOptionsItemSelected(item);
	}



	@SuppressLint("NewApi")
	void initPlayerFragment() {
		playerFragment = (YouTubePlayerFragment) getFragmentManager()
				.findFragmentById(R.id.youtube_fragment);

		if (playerFragment != null)
			playerFragment.initialize(Constants.youtubeDeveloperKey, this);

	}


	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer youTubePlayer, boolean wasRestored) {

		// A restored player resumes its own state, so the video is loaded and the player stored
		// only on a fresh initialization.
		if (!wasRestored) {
			try {
				youTubePlayer.loadVideo(videoId);

				player = youTubePlayer;

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult err) {

		if (err.isUserRecoverableError()) {
			// Request code 1 identifies the recovery dialog's result; errors that are not
			// user-recoverable show nothing.
			err.getErrorDialog(this, 1).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is saved whether the video is playing or paused.
		if (player != null) {
			playbackPositionMs = player.getCurrentTimeMillis();
			player.pause();
		}
	}

	@Override
	protected void onResume() {
		if (player == null) {
			// No player yet means initialization has not succeeded, so it is requested again and
			// onInitializationSuccess will load the video.
			playerFragment.initialize(Constants.youtubeDeveloperKey, this);
		} else {
			player.loadVideo(videoId, playbackPositionMs);
			player.play();
		}
		
		super.onResume();
	}
}
