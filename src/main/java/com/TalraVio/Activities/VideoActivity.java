/*
 * Plays the media at the intent's KEY_MEDIA_URL full screen in a VideoView with standard controls,
 * and reports one view to the server once enough real playback has passed. onCreate wires the
 * player: onPrepared closes the loading dialog, computes the view threshold and starts playback,
 * and the first rendered frame starts progressTicker, which counts seconds and calls
 * sendUpdateView. Seek-bar touches and buffering info events set the flags the ticker checks. The
 * playback position is saved on pause and on state save, and restored on resume and on restore;
 * the activity finishes when the video ends.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.TalraVio.R;
import com.TalraVio.Utilities.AppPreferences;
import com.TalraVio.network.RequestManager;
import com.TalraVio.network.RequestManager.ApiAction;
import com.TalraVio.network.ResponseListener;
import com.TalraVio.network.UrlBuilder;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * This class fetches the video bytes from the url and plays it in the
 * device
 */
public class VideoActivity extends AppCompatActivity
	implements ResponseListener {

    private VideoView videoView;
    private ProgressDialog progressDialog;

    private Context context;
    /**
     * savedPosition is in milliseconds, as returned by getCurrentPosition; elapsedSeconds counts
     * the ticks in which playback was counted.
     */
    private int savedPosition = 0, elapsedSeconds = 0;
    /**
     * Flags read by progressTicker: isSeeking comes from seek-bar touches, isBuffering from info
     * events, and viewReported is set after the single report.
     */
    private boolean isSeeking = false, viewReported = false, isBuffering = false;
    private Handler handler;
    private MediaController mediaController;
    private int videoDurationSeconds;
    /**
     * Set in onPrepared to one twentieth of the duration in whole seconds.
     */
    private int viewThresholdSeconds;

    private void registerResponseListener() {
        RequestManager.getInstance(getApplicationContext()).registerListener(
                ApiAction.UPDATE_VIEW, this);
    }

    /**
     * Sent at most once per activity, because progressTicker sets viewReported right after
     * calling this. "newsfeeds" is "yes" or an empty string, never absent.
     */
    private void sendUpdateView() {
        Map<String, String> params = new HashMap<String, String>();
        if(AppPreferences.getBoolean(context,
                "isUserLoggedIn")) {
            params.put("user_id", AppPreferences.getString(context,
                    "user_id"));
            params.put("mobile_auth_token", AppPreferences.getString(context,
                    "mobile_auth_token"));
        }
        // Both values are read from the launching intent each time this runs; an absent media id
        // is put in as null.
        params.put("media_id", getIntent().getStringExtra("KEY_MEDIA_ID"));
        params.put("newsfeeds", getIntent().getBooleanExtra("KEY_IS_FROM_NEWSFEEDS", false)? "yes" : "");
        RequestManager.getInstance(getApplicationContext()).postRequest(
                ApiAction.UPDATE_VIEW,
                UrlBuilder.buildUrl("update_view"), params);
    }

    /**
     * Replies to the view report are ignored; neither a failure nor a success changes playback or
     * triggers a retry.
     */
    @Override
    public void onError(ApiAction action, VolleyError error) {

    }

    @Override
    public void onResponse(ApiAction action, String response) {
    }

    /**
     * Stores the position before pausing, so resumePlayback and onPrepared can seek back to it.
     */
    public void pausePlayback() {
        if(videoView!=null) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    /**
     * After resuming, seeks to the position saved by pausePlayback; onPrepared seeks there again
     * once the player is ready.
     */
    public void resumePlayback() {
        if(videoView!=null) {
            videoView.resume();
            videoView.seekTo(savedPosition);
        }
    }

    /**
     * Landscape lets the height fill the frame while the width wraps, and portrait does the
     * reverse; both centre the view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int currentOrientation = newConfig.orientation;
        FrameLayout.LayoutParams videoLayoutParams = null;
        if(currentOrientation== Configuration.ORIENTATION_LANDSCAPE) {
            videoLayoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.
                            WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoLayoutParams.gravity = Gravity.CENTER;
            videoView.setLayoutParams(videoLayoutParams);
        } else {
            videoLayoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.
                            MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            videoLayoutParams.gravity = Gravity.CENTER;
            videoView.setLayoutParams(videoLayoutParams);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView below, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = VideoActivity.this;
        setContentView(R.layout.activity_video);
        if (this.mediaController == null) {
            mediaController = new MediaController(VideoActivity.this);
        }
        handler = new Handler();
        // Looks up the framework's own id for the MediaController seek bar; onPrepared uses it to
        // attach the touch listener that sets isSeeking.
        final int resId = getResources().
                getIdentifier("mediacontroller_progress",
                        "id", "android");
        videoView = (VideoView) findViewById(R.id.video_view);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		// The dialog cannot be cancelled and stays up until onPrepared or the error listener
		// dismisses it.
		progressDialog.show();
        registerResponseListener();

		try {
            videoView.setMediaController(mediaController);
            //creates the URI from the url passed to play
            String urlToPlay = getIntent().getStringExtra("KEY_MEDIA_URL");
            videoView.setVideoURI(Uri.parse(urlToPlay));

        } catch (Exception e) {
		    Log.e("Error", e.getMessage());
		    e.printStackTrace();
        }

		videoView.requestFocus();
		videoView.setOnCompletionListener(new MediaPlayer
                .OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                //closes the activity on completion of the video
                finish();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video (ie Closing the Video
            // loading screen)
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();

                // Worked example: a 200,000 ms video gives 200 s and a threshold of 10 s. Any
                // video shorter than 20 s gives a threshold of 0, so the first counted tick
                // already reports the view.
                videoDurationSeconds = videoView.getDuration() / 1000;
                viewThresholdSeconds = videoDurationSeconds / 20;

                videoView.seekTo(savedPosition);
                Log.i("TAG", "#### seekTo called inside onPrepared()");
                if(savedPosition!=0)  {
                    videoView.seekTo(savedPosition);
                }
                videoView.start();
                SeekBar seekbar = ((SeekBar) mediaController.findViewById(resId));
                seekbar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // DOWN and MOVE mark seeking, and UP and CANCEL clear it. These return
                        // false so the seek bar still handles the touch; any other action returns
                        // true and is consumed.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            isSeeking = true;
                            Log.e("TAG", "#### Down");
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            isSeeking = true;
                            Log.e("TAG", "#### Move");
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            isSeeking = false;
                            Log.e("TAG", "#### Up");
                        } else {
                            return true;
                        }
                        return false;
                    }
                });

            }});
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        // Removing first keeps a single ticker chain even if rendering start is
                        // reported more than once; counting begins one second later.
                        handler.removeCallbacks(progressTicker);
                        handler.postDelayed(progressTicker, 1000);
                        return true;
                }
                // Buffering start and end bracket the time the ticker must not count.
                if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
                    isBuffering = true;
                    return true;
                }
                if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                    isBuffering = false;
                    return true;
                }
                // Other info codes return false and are left unhandled.
                return false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer call the completion listener, which finishes
                // the activity.
                progressDialog.dismiss();
                return false;
            }
        });
    }

    /**
     * Counts only seconds of real playback: not while seeking, paused or buffering. It reposts
     * itself every second even after the view has been reported, until the screen is destroyed.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (!isSeeking && videoView.isPlaying() && !viewReported
                    && !isBuffering) {
                elapsedSeconds++;
                // Example: with a threshold of 10, the tenth counted second sends the report;
                // viewReported then stops any further counting.
                if (elapsedSeconds >= viewThresholdSeconds) {
                    sendUpdateView();
                    viewReported = true;
                    Log.i("TAG", "#### video half time crossed");
                }
            }
            handler.postDelayed(this, 1000);
        }
    };


	@Override
	protected void onPause() {
		super.onPause();
		// Saves the position and pauses; paired with resumePlayback in onResume.
		pausePlayback();
	}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The "Position" key is written by onSaveInstanceState below.
        savedPosition = savedInstanceState.getInt("Position");
        videoView.seekTo(savedPosition);
    }

	@Override
	protected void onResume() {
		super.onResume();
		resumePlayback();
	}

	@Override
	protected void onDestroy() {
		// The ticker reposts itself every second, so it has to be removed here, or it would keep
		// running and reading videoView after the activity is gone.
		handler.removeCallbacks(progressTicker);
		RequestManager.getInstance(getApplicationContext()).unregisterListener(ApiAction.UPDATE_VIEW, this);
		super.onDestroy();
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the current position in milliseconds under "Position" for onRestoreInstanceState
        // to read, then pauses.
        savedInstanceState.putInt("Position",videoView.getCurrentPosition());
        videoView.pause();
    }
}
