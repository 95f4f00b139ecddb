/*
 * Plays the video whose path arrives in the FILE_PATH extra, with a bottom panel holding a
 * play/pause button, a seek bar and the played and total times. statusPlayer moves to prepared
 * when onResume sets the path. The prepared callback then sizes the seek bar, seeks to the saved
 * position and calls play, which starts playback and schedules SeekRunner to post position updates
 * every 500 ms. The panel hides itself 5 seconds after being shown.
 */
package asia.proxure.keepdata;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import asia.proxure.keepdata.util.Utility;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.fendelia.R;

public class VideoPlayerActivity extends BaseActivity {

	private static final int STATUS_PALYER_NO_START = 0;
	private static final int STATUS_PALYER_PREPARED = 1;
	private static final int STATUS_PALYER_PLAYED = 2;

	// Thread実行間隔(msec)
	private static final int THREAD_RUNNING_INTERVAL = 500;

	private AtomicInteger statusPlayer = new AtomicInteger();
	private LinearLayout bottomPanel;
	private ImageButton iBtnPlayVideo;
	private TextView tvPlayedTime;
	private TextView tvTotalTime;
	private SeekBar seekBar;
	private Handler mHandler = new Handler();
	private ScheduledExecutorService scheduledEx;
	/**
	 * Position in milliseconds saved in onPause; the next prepared callback seeks back to it.
	 */
	private int stopPosition = 0;
	private String mFilePath = null;
	private VideoView mVideoView = null;

	/**
	 * Each post of this runnable is preceded by removeCallbacks, so at most one hide is pending.
	 */
	private final Runnable mDismissOnScreenControlRunner = new Runnable() {
		@Override
		public void run() {
			bottomPanel.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mFilePath = extras.getString("FILE_PATH");
			TextView txtFileName = (TextView) findViewById(R.id.txtFileName);
			txtFileName.setText(extras.getString("FILE_NAME"));
		} else {
			// Without extras the activity is finished and mFilePath stays null.
			ActivityManager.finishActivty(getClass().getSimpleName(), this);
		}

		statusPlayer.set(STATUS_PALYER_NO_START);
		scheduledEx = Executors.newSingleThreadScheduledExecutor();

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// set the path for the video resource
		mVideoView.setVideoPath(mFilePath);
		// Each resume resets the state to prepared, so the prepared callback resumes from
		// stopPosition and calls play again.
		statusPlayer.set(STATUS_PALYER_PREPARED);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			iBtnPlayVideo.setImageResource(R.drawable.ic_voicememo_play);
		}
		stopPosition = mVideoView.getCurrentPosition();
	}

	@Override
	protected void onDestroy() {
		// shutdownNow stops the periodic SeekRunner; clearing the handler drops a pending hide and
		// queued position updates.
		scheduledEx.shutdownNow();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@SuppressWarnings("static-access")
	private void initView() {
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if (statusPlayer.get() == STATUS_PALYER_PREPARED) {
							// The seek bar counts milliseconds, matching getCurrentPosition in
							// SeekRunner and seekTo in the seek bar listener.
							seekBar.setMax(mVideoView.getDuration());
							tvTotalTime.setText(Utility
									.formatMillisecond(mVideoView.getDuration()));
							mVideoView.seekTo(stopPosition);
							play();
						}
					}
				});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds to the start and keeps the panel shown with no auto-hide.
				mVideoView.seekTo(0);
				iBtnPlayVideo
						.setImageResource(R.drawable.ic_voicememo_play);
				mHandler.removeCallbacks(mDismissOnScreenControlRunner);
				bottomPanel.setVisibility(View.VISIBLE);
			}
		});
		
		// タップで操作パネルの表示/非表示を切り替え
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                    if (bottomPanel.getVisibility() == View.VISIBLE) {
	                    	mHandler.removeCallbacks(mDismissOnScreenControlRunner);
	                        bottomPanel.setVisibility(View.GONE);
	                    } else {
	                        bottomPanel.setVisibility(View.VISIBLE);
	                    	mHandler.removeCallbacks(mDismissOnScreenControlRunner);
	                    	mHandler.postDelayed(mDismissOnScreenControlRunner, 5000);
	                    }
	                }
				 // Returning false leaves the touch to VideoView's own handling.
				 return false;
			}
		});

		bottomPanel = (LinearLayout) findViewById(R.id.BottomPanel);

		tvPlayedTime = (TextView) findViewById(R.id.tvPlayedTime);
		tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// setProgress from SeekRunner reports fromUser false, so updates do not feed back
				// into seekTo.
				if (fromUser) {
					mVideoView.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
		});

		iBtnPlayVideo = (ImageButton) findViewById(R.id.iBtnPlayVideo);
		iBtnPlayVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
	}

	private void play() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			iBtnPlayVideo.setImageResource(R.drawable.ic_voicememo_play);
		} else {
			// If never started, only the path is set; playback then begins from the prepared
			// callback.
			if (statusPlayer.get() == STATUS_PALYER_NO_START) {
				mVideoView.setVideoPath(mFilePath);
				statusPlayer.set(STATUS_PALYER_PREPARED);
				return;
			}

			mVideoView.start();
			iBtnPlayVideo
					.setImageResource(R.drawable.ic_voicememo_pause);
			
			bottomPanel.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(mDismissOnScreenControlRunner);
        	mHandler.postDelayed(mDismissOnScreenControlRunner,5000);
		}

		// Only the first start after preparing schedules the updater and moves the state to
		// played, so later pause/play toggles add none.
		if (statusPlayer.get() == STATUS_PALYER_PREPARED) {
			scheduledEx.scheduleAtFixedRate(new SeekRunner(), 0,
					THREAD_RUNNING_INTERVAL, TimeUnit.MILLISECONDS);
			statusPlayer.set(STATUS_PALYER_PLAYED);
		}
	}

	/** 動画の再生位置の更新をします。 */
	class SeekRunner implements Runnable {
		/**
		 * Runs on the executor thread and posts view updates to the main thread through mHandler.
		 */
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					int currentPosition = mVideoView.getCurrentPosition();
					
					seekBar.setProgress(currentPosition);
					tvPlayedTime.setText(Utility
							.formatMillisecond(currentPosition));
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtnCode = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.finishActivty(getClass().getSimpleName(), this);
			// Back finishes the activity through ActivityManager.finishActivty and returns false
			// instead of passing the key on.
			rtnCode = false;
		} else {
			rtnCode = super.onKeyDown(keyCode, event);
		}
		return rtnCode;
	}
}
