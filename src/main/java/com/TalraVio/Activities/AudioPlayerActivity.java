/*
 * Plays an audio stream from the intent's media URL with a MediaPlayer, driven by a
 * MediaController that stays on screen and uses this activity as its player. onCreate shows a
 * loading dialog, registers for UPDATE_VIEW results and starts asynchronous preparation.
 * onPrepared dismisses the dialog, starts playback if the screen is resumed, computes half the
 * track length in seconds and starts a once-per-second ticker. The ticker counts seconds played
 * while the user is not seeking and posts a single update_view request when that count reaches
 * half the track. onDestroy stops the ticker, releases the player and unregisters the listener,
 * while responses to the request are ignored.
 */
package com.TalraVio.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AudioPlayerActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, ResponseListener {
	private Handler handler;
	private ImageView thumbView;
	private MediaPlayer mediaPlayer;
	private MediaController mediaController;
	private ProgressDialog loadingDialog;
	private Context context;
	/**
	 * halfDuration is in whole seconds and is set in onPrepared. playedSeconds counts ticker
	 * seconds rather than reading the playback position, so a seek forward adds nothing to it.
	 */
	private int halfDuration, playedSeconds = 0;
    /**
     * userSeeking is driven by the seek bar's touch listener. halfTimeReached latches to true
     * after the view report, so the report is sent at most once per activity instance.
     */
    private boolean userSeeking = false, halfTimeReached = false;

	private void registerListener() {
		RequestManager.getInstance(this.getApplicationContext()).registerListener(RequestManager.ApiAction.UPDATE_VIEW, this);
	}

	/**
	 * The user id and token are added only for a logged-in user. The newsfeeds flag becomes "yes"
	 * when the intent marks the media as coming from newsfeeds, and an empty value otherwise.
	 */
	private void sendUpdateView() {
		Map<String, String> params = new HashMap<>();
		if (AppPreferences.getBoolean(context, "isUserLoggedIn")) {
			params.put("user_id", AppPreferences.getString(context, "user_id"));
			params.put("mobile_auth_token", AppPreferences.getString(context, "mobile_auth_token"));
		}
		params.put("media_id", getIntent().getStringExtra("KEY_MEDIA_ID"));
		params.put("newsfeeds", getIntent().getBooleanExtra("KEY_IS_FROM_NEWSFEEDS", false) ? "yes" : "");

		RequestManager.getInstance(getApplicationContext()).postRequest(RequestManager.ApiAction.UPDATE_VIEW, UrlBuilder.buildUrl("update_view"), params);
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		// A fixed 0 is reported for both the audio session and the buffering percentage.
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		// The controller polls this method. Any exception, for example from a released or
		// unprepared player, is logged and 0 is returned instead of crashing the UI.
		try {
			return mediaPlayer.getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public int getDuration() {
		try {
			return mediaPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public boolean isPlaying() {
		try {
			return mediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onError(RequestManager.ApiAction api, VolleyError error) {}

	@Override
	public void onResponse(RequestManager.ApiAction api, String response) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;
		setContentView(R.layout.activity_audio_player);

		if (mediaController == null) {
			// The back key stops playback and finishes the activity. Every key event is consumed
			// because the method returns true, so other keys do nothing while the controller has
			// focus.
			mediaController = new MediaController(this) {
				@Override
				public boolean dispatchKeyEvent(KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						try {
							mediaPlayer.stop();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						((Activity) getContext()).finish();
					}
					return true;
				}

				// Keeps the controller visible at all times
				@Override
				public void hide() {
					super.show();
				}
			};
		}
		mediaController.show();
		handler = new Handler();
		thumbView = (ImageView) findViewById(R.id.iv_thumb);
		// A fixed server image is loaded as the thumbnail, whatever media is playing.
		Picasso.with(context).load(UrlBuilder.buildFileUrl("assets/images/slider_images/img7.jpg")).fit().centerCrop().placeholder(R.drawable.img_placeholder).into(thumbView);
		mediaPlayer = new MediaPlayer();

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle("");
		loadingDialog.setMessage("Loading...");
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		registerListener();

		try {
			mediaPlayer.setOnPreparedListener(this);
			try {
				mediaPlayer.setDataSource(context, Uri.parse(getIntent().getStringExtra("KEY_MEDIA_URL")));
				// Preparation runs asynchronously and ends in onPrepared. Only an IOException from
				// setDataSource dismisses the loading dialog here. When playback completes, the
				// activity finishes.
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnCompletionListener(m -> finish());
			} catch (IOException e) {
				Log.e("TAG", "Could not open file for playback.", e);
				loadingDialog.dismiss();
			}

		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}

		// Returning false tells MediaPlayer the error was not handled, so it then calls the
		// completion listener, which finishes the activity.
		mediaPlayer.setOnErrorListener((player, what, extra) -> {
            loadingDialog.dismiss();
            return false;
        });
	}

	@Override
	protected void onDestroy() {
		Log.d("activity", "onDestroy");
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		// The ticker is removed before release, so it cannot touch the player after it is
		// released.
		handler.removeCallbacks(progressTicker);
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		RequestManager.getInstance(this.getApplicationContext()).unregisterListener(RequestManager.ApiAction.UPDATE_VIEW, this);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.d("activity", "onPause");
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}

		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d("TAG", "onPrepared");
		// The controller is attached only after preparation, so it never queries a player that is
		// not ready.
		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(findViewById(R.id.main_audio_view));

		loadingDialog.dismiss();
		// A screen left while the stream was buffering stays paused, as onPause leaves it.
		if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
			mp.start();

		// Example: a 125000 ms track gives 125 / 2 = 62 seconds, using integer division.
		halfDuration = (mp.getDuration() / 1000) / 2;

		handler.postDelayed(progressTicker, 1000);

		// The controller's internal seek bar is looked up through the platform's own
		// "mediacontroller_progress" id.
		int id = getResources().getIdentifier("mediacontroller_progress","id", "android");
		SeekBar seekbar = (SeekBar) mediaController.findViewById(id);
		// Pauses the played-time count while the user drags the seek bar
		seekbar.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				userSeeking = true;
				Log.e("TAG", "#### Down");
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				userSeeking = true;
				Log.e("TAG", "#### Move");
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                userSeeking = false;
				Log.e("TAG", "#### Up");
			} else {
				// Other touch actions are consumed. Returning false for down, move, up and cancel
				// lets the SeekBar still handle the drag itself.
				return true;
			}
			return false;
		});
	}

	@Override
	protected void onStop() {
		Log.d("activity", "onStop");

		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the screen shows the controller again, and the event is not consumed.
		mediaController.show();
		return false;
	}

	@Override
	public void pause() {
		mediaPlayer.pause();
	}

	@Override
	public void seekTo(int pos) {
		mediaPlayer.seekTo(pos);
	}

	@Override
	public void start() {
		try {
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	// Counts played seconds once per second and reports a view once half of the track was played
	private Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			// Each tick re-enables and shows the controller as well as counting seconds.
			mediaController.setEnabled(true);
			mediaController.show();

			try {
				if (!userSeeking && mediaPlayer.isPlaying() && !halfTimeReached) {
					playedSeconds++;
					if (playedSeconds >= halfDuration) {
						sendUpdateView();
						halfTimeReached = true;
						Log.i("TAG", "#### video half time crossed");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            // The ticker reposts itself every time, even after the report. Only removeCallbacks in
            // onDestroy stops it.
            handler.postDelayed(this, 1000);
		}
	};
}
