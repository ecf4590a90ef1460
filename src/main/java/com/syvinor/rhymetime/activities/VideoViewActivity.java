/*
 * Plays one video or audio clip, chosen by intent extras, in a VideoView with media controls, then
 * shows an interstitial ad and closes once playback ends. onCreate reads the extras and wires the
 * prepared, completion and error listeners. startVideoPlayback then picks a bundled resource, an
 * http URI or a local path. The static savedPosition carries the playback point across onPause and
 * onResume and is cleared on completion and destroy. A loading indicator from AppPreferences is
 * shown during setup and hidden when the player is prepared, fails, pauses or is destroyed, while
 * Constants.isVideoScreenVisible is true only while the screen is in front.
 */
package com.syvinor.rhymetime.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvinor.rhymetime.R;
import com.winjit.rateus.AnalyticsHelper;

import unnamed.AppPreferences;
import unnamed.Constants;

public class VideoViewActivity extends Activity {

	AppPreferences appHelper;
	Handler handler;
	MediaController mediaController;

	ImageView audioArt;

	/**
	 * Selects the source in startVideoPlayback: true plays the bundled resource videoResId, false
	 * plays videoUrl.
	 */
	Boolean isRaw;
	int playbackState, videoResId;
	String videoUrl = "";
	Context appContext;
	boolean isAudio = false;
	int retryAttempts = 0;
    public String title = "";
	private VideoView videoView;
	// Pauses playback once it reaches 30 seconds, otherwise checks again later
	public Handler positionHandler = new Handler() {
		// Only message code 0, posted by schedulePositionCheck, is handled; each check that finds
		// the position below 30000 ms posts another, so the loop ends on its own once playback is
		// paused.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				if (videoView != null) {
					int currentPosition = videoView.getCurrentPosition();
					if (currentPosition >= 30000) {
						videoView.pause();
					} else {
						schedulePositionCheck();
					}
					break;
				}

			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view);
        initLayout();

		initializeVideo();
	}

	/**
	 * Static, so one value is shared by every instance of this activity; onPause writes it,
	 * onResume seeks to it when non-zero, and completion and onDestroy reset it to 0 so the next
	 * video starts from the beginning.
	 */
	static int savedPosition;

	private void initializeVideo() {
		appContext = this;
		appHelper = new AppPreferences(VideoViewActivity.this);

		Constants.isVideoScreenVisible = true;
		// These calls go through getExtras(), so the launching intent must carry a bundle; a
		// missing "israw" reads as false and a missing "id" as 0.
		videoUrl = getIntent().getExtras().getString("videoUrl");
		isAudio = getIntent().getBooleanExtra("isaudio", false);

		videoResId = getIntent().getExtras().getInt("id");

		isRaw = getIntent().getExtras().getBoolean("israw");
		title = getIntent().getExtras().getString("TITLE");
		

		// Stays visible until onPrepared, onError, the catch in startVideoPlayback or onPause
		// hides it.
		appHelper.showLoading();

		audioArt = (ImageView) findViewById(R.id.imageView1);
		if (isAudio) {
			audioArt.setVisibility(View.VISIBLE);
		}

		
		videoView = (VideoView) findViewById(R.id.VideoView);

		mediaController = new MediaController(appContext);
		// A timeout of 0 keeps the controller on screen until hide is called.
		mediaController.show(0);
		videoView.setMediaController(mediaController);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				// The source is ready only in this callback, so the indicator is hidden and
				// playback starts here rather than right after the URI is set.
				appHelper.hideLoading();

				videoView.requestFocus();
				videoView.start();
			}

		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion leads to showInterstitialAd, whose listener finishes the activity
				// when the ad closes or fails to load.
				resetPlayback();
			}

		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				appHelper.hideLoading();

				// Returning false leaves handling of the error to VideoView instead of reporting
				// it as consumed.
				return false;
			}

		});

		startVideoPlayback();

	}

	public void resetPlayback() {
		showInterstitialAd();
		
		savedPosition = 0;

		
	}



	private void showInterstitialAd() {
		// Posted to the UI thread because the listener callbacks create a Toast and a Handler,
		// which need the main looper.
		VideoViewActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final InterstitialAd interstitial = new InterstitialAd(
						VideoViewActivity.this);
				// The ad unit id comes from preferences under this key, falling back to
				// Constants.admobInterstitialId when none is stored.
				interstitial.setAdUnitId(appHelper.getString("ADMOB_INTERSTITIALS_ID", Constants.admobInterstitialId));

				AdRequest adRequest = new AdRequest.Builder()
						.tagForChildDirectedTreatment(true).build();

				// Begin loading your interstitial.
				interstitial.loadAd(adRequest);
				// Set the AdListener.
				interstitial.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						Toast.makeText(getApplicationContext(),
								"Loading Ad.", Toast.LENGTH_SHORT).show();
						Handler handler = new Handler();
						// The ad is shown one second after it loads, together with the analytics
						// events.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								interstitial.show();
								AnalyticsHelper
										.getInstance(VideoViewActivity.this)
										.TrackEvent(
												"Home Screen Interstitial Ads",
												"Home Screen Interstitial AdLoaded",
												"Admob Interstitial AdLoaded",
												null);
								Bundle params = new Bundle();
								params.putString(
										FirebaseAnalytics.Param.ITEM_NAME,
										"VideoScreen Interstitial Ad Loaded");
								// Builds a fresh AppPreferences from appContext. This shadows the
								// field of the same name.
								AppPreferences appHelper = new AppPreferences(
										appContext);

								appHelper
										.getFirebaseAnalytics()
										.logEvent(
												"VideoPlayer_Interstitial_adloaded",
												params);
							}
						}, 1000);

					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();

						AnalyticsHelper
								.getInstance(VideoViewActivity.this).TrackEvent(
										"Home Screen Interstitial Ads",
										"Home Screen Interstitial AdOpened",
										"Admob Interstitial AdOpened",
										null);
						Bundle params = new Bundle();
						params.putString(
								FirebaseAnalytics.Param.ITEM_NAME,
								"VideoScreen Interstitial Ad Loaded");
						AppPreferences appHelper = new AppPreferences(
								appContext);

						appHelper
								.getFirebaseAnalytics()
								.logEvent(
										"VideoPlayer_Interstitial_adopened",
										params);

					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						// A failed load ends the screen at once, so after completion the activity
						// closes whether or not an ad could be shown.
						VideoViewActivity.this.finish();

						AnalyticsHelper.getInstance(
								VideoViewActivity.this)
                                .TrackEvent(
										"Home Screen Interstitial Ads",
										"Home Screen Interstitial AdFailedToLoad",
										"Admob Interstitial AdFailedToLoad",
										null);
						Bundle params = new Bundle();
						params.putString(
								FirebaseAnalytics.Param.ITEM_NAME,
								"VideoScreen Interstitial Ad Loaded");
						AppPreferences appHelper = new AppPreferences(
								appContext);

						appHelper
								.getFirebaseAnalytics()
								.logEvent(
										"VideoPlayer_Interstitial_adfailed"
												+ errorCode,
										params);
					}

					@Override
					public void onAdClosed() {
						VideoViewActivity.this.finish();
						AnalyticsHelper.getInstance(
								VideoViewActivity.this)
                                .TrackEvent(
										"Home Screen Interstitial Ads",
										"Home Screen Interstitial AdClosed",
										"Admob Interstitial AdClosed",
										null);
						Bundle params = new Bundle();
						params.putString(
								FirebaseAnalytics.Param.ITEM_NAME,
								"VideoScreen Interstitial Ad Closed");
						AppPreferences appHelper = new AppPreferences(
								appContext);

						appHelper
								.getFirebaseAnalytics()
								.logEvent(
										"VideoPlayer_Interstitial_adclosed",
										params);
					}

				});
			}
		});
	}

	


	private void startVideoPlayback() {

		try {
			if (isRaw) {
				Uri myVideoUri = Uri.parse("android.resource://"
						+ getPackageName() + "/" + videoResId);
				videoView.setVideoURI(myVideoUri);
				AnalyticsHelper.getInstance(VideoViewActivity.this).TrackEvent("Video View",
                        "Video Playing : "+myVideoUri,
                        "Video Playing : "+myVideoUri,
						null);
			} else {

				// Any string containing "http", including https links, is treated as a URI;
				// everything else, such as "/sdcard/a.mp4", is passed as a file path.
				if (videoUrl.contains("http")) {

					videoView
							.setVideoURI(Uri
									.parse(videoUrl));
					AnalyticsHelper.getInstance(VideoViewActivity.this).TrackEvent("Video View",
							"Video Playing : "+videoUrl,
                            "Video Playing : "+videoUrl,
							null);
				} else {
					videoView.setVideoPath(videoUrl);
				}
			}
		} catch (Exception e) {

			// A failure while setting the source leaves no prepare callback to hide the indicator,
			// so it is hidden here and the view is stopped.
			appHelper.hideLoading();

			if (videoView != null) {
				videoView.stopPlayback();
			}
		}
	}

	@Override
	protected void onPause() {
		Constants.isVideoScreenVisible = false;
		appHelper.hideLoading();
		if (videoView != null) {
			// The position is read before pausing so onResume can seek back to it.
			savedPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		Constants.isVideoScreenVisible = true;
		if (videoView != null) {
			videoView.requestFocus();

			// A position of 0 means nothing was saved, so no seek is made and playback continues
			// from where the view is.
			if (savedPosition != 0) {
				videoView.seekTo(savedPosition);
			}

			videoView.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {

			Constants.isVideoScreenVisible = false;
			if (videoView != null) {
				videoView.stopPlayback();
				// Clearing the reference makes the null checks in positionHandler and the
				// lifecycle methods skip the released view.
				videoView = null;
				savedPosition = 0;
				appHelper.hideLoading();
			}
			super.onDestroy();

		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}




	void schedulePositionCheck() {
		
		// Sends code 0 to positionHandler after 1000 ms, which then either pauses the view or
		// schedules the next check.
		positionHandler.sendEmptyMessageDelayed(0, 1000);
		
	}

	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.aboutus, menu);
		return super.onCreateOptionsMenu(menu);
	}



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home finishes the activity and still falls through to the superclass, while share
            // returns true to consume the event.
            case R.id.action_home:
                finish();
                break;
            case R.id.action_share_app:
                shareVideo(title);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    private void shareVideo(String title) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // For the title "Twinkle", the text reads "Check out this cool video Twinkle" followed by
        // the client name and link from string resources.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out this cool video "+title+"\n by '"+getString(R.string.client_name)+"' available at Google Playstore \n"+getString(R.string.bitly_link));
        sharingIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, "Share via..."));
    }

    private void initLayout() {
    }
}
