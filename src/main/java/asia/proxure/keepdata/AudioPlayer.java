/*
 * Plays one audio file whose path and title arrive as Intent extras "PATH" and "TITLE". The screen
 * has a play/pause button, a seek bar, and elapsed and total time labels. onCreate builds and
 * synchronously prepares the MediaPlayer, wires its listeners, then starts a background thread
 * that posts onSeekChanged to the UI thread every 500 ms while playback runs. That thread waits on
 * the activity's monitor when the player is stopped, and playback() notifies the same monitor
 * after start(), so both must keep using this one lock. onDestroy stops the thread before
 * releasing the player.
 */
package asia.proxure.keepdata;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.AndroidRuntimeException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import asia.proxure.keepdata.util.Log;
import asia.proxure.keepdata.util.Utility;

import java.io.IOException;

import jp.co.fendelia.R;

/**
 * 音声ファイルの再生画面
 */
public class AudioPlayer extends BaseActivity {
	/**
	 * ファイルパス
	 */
	private String pathToFile;
	private String title;
	/**
	 * Created and prepared in onCreate and released in onDestroy; the listeners, the seek thread
	 * and onSeekChanged all read this field.
	 */
	private MediaPlayer mp;
	/**
	 * Set only by onPrepared; until then, user drags on the seek bar do not move playback.
	 */
	private boolean canSeek = false;
	private SeekBar seekBar;

	private Thread seekThread = new SeekThread();
	private Handler handler  = new Handler();
	/**
	 * Runs on the UI thread through handler.post and copies the current position in milliseconds
	 * to both the bar and the elapsed label; an exception from the player is logged instead of
	 * crashing the screen.
	 */
	private Runnable onSeekChanged = new Runnable() {
		@Override
		public void run() {
			try {
				seekBar.setProgress(mp.getCurrentPosition());
				playedTime.setText(Utility.formatMillisecond(mp.getCurrentPosition()));
			} catch (Exception ex) {
				Log.e("AudioPlayer", "onSeekChanged was interrupted." + ex.getMessage());
			}
		}
		
	};
	
	private ImageButton iBtnPlayVoice;
	private TextView playedTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.audio_player);
		// ActionBarセットアップ
		MyActionBar actionBar = new MyActionBar(window);
		actionBar.dispActionBar(R.string.audioplayer_title, false);
		
		// Intentがnullの場合はエラー
		final Intent intent = getIntent();
		if (intent == null) {
			throw new IllegalArgumentException("Intent is invalid.");
		}
		// Must be read before createMediaPlayer, which uses pathToFile as its data source.
		pathToFile = intent.getStringExtra("PATH");
		title = intent.getStringExtra("TITLE");
		
		/// セットアップ
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(title);
		
		mp = createMediaPlayer();
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
			
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// reset, then setDataSource and prepare, returns the player to a prepared state on
				// the same file; returning true marks the error handled, so onCompletion is not
				// called for it.
				try {
					mp.reset();
					mp.setDataSource(pathToFile);
					mp.prepare();
				} catch (Exception ex) {
					Log.e("AudioPlayer", "onError could not prepare the player." + ex.getMessage());
				}
				return true;
			}
			
		});
		// When playback finishes, the button shows the play icon again and the bar and label are
		// forced to the full duration, e.g. 185000 ms, so they end flush even if the last 500 ms
		// tick came earlier.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				iBtnPlayVoice.setImageResource(R.drawable.ic_voicememo_play);
				seekBar.setProgress(mp.getDuration());
				playedTime.setText(Utility.formatMillisecond(mp.getDuration()));
				Toast.makeText(AudioPlayer.this, getString(R.string.audioplayer_end, title), Toast.LENGTH_SHORT).show();
			}
		});
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				canSeek = true;
				iBtnPlayVoice.setEnabled(true);
			}
		});
		
		iBtnPlayVoice = (ImageButton) findViewById(R.id.iBtnPlayVoice);
		iBtnPlayVoice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                try {
                    playback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		});
		
		playedTime = (TextView) findViewById(R.id.playedTime);
		// prepare in createMediaPlayer was synchronous, so position and duration are already valid
		// here; the bar's max is the duration in milliseconds, matching the positions
		// onSeekChanged writes.
		playedTime.setText(Utility.formatMillisecond(mp.getCurrentPosition()));
		TextView totalTime = (TextView) findViewById(R.id.totalTime);
		totalTime.setText(Utility.formatMillisecond(mp.getDuration()));

		// SeekBar の設定
		seekBar = (SeekBar) findViewById(R.id.seek);
		seekBar.setMax(mp.getDuration());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser excludes the setProgress calls made by onSeekChanged and onCompletion,
				// so only touches seek the player.
				if (fromUser && canSeek) {
					mp.seekTo(progress);
				}
			}		
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {/* No process */}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {/* No process */}
		});
		
		seekThread = new Thread(new Runnable(){
			public void run() {
				try {
					while(true){
						// The isPlaying check and the wait share AudioPlayer.this with the notify
						// in playback, so a start between them cannot be missed; an interrupt from
						// onDestroy ends either wait or sleep and leaves the loop.
						synchronized(AudioPlayer.this){
							if(!mp.isPlaying()){
								AudioPlayer.this.wait();
							}
						}
						handler.post(onSeekChanged);
						Thread.sleep(500);
					}
				} catch (InterruptedException e){
					/* Finish */
				}
			}
		});
		seekThread.start();
		
	}

	@Override
	protected void onDestroy() {
		// Interrupt and join first so the thread no longer touches mp once it is released; if join
		// itself is interrupted, the flag is set again for the caller.
		seekThread.interrupt();
		try {
			seekThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mp.release();				// 音声再生の解放
		super.onDestroy();
	}
	
	/**
	 * Assigns the field as well as returning it; any setup failure is rethrown unchecked, so
	 * onCreate aborts rather than showing a player with no source.
	 */
	private MediaPlayer createMediaPlayer() {
		try {
			mp = new MediaPlayer();
			mp.setDataSource(pathToFile);
			mp.prepare();
		} catch (IllegalArgumentException ex) {
			throw new AndroidRuntimeException(ex);
		} catch (IllegalStateException ex) {
			throw new AndroidRuntimeException(ex);
		} catch (IOException ex) {
			throw new AndroidRuntimeException(ex);
		}
		return mp;
	}
	
	/**
	 * 再生を制御（再生⇔一時停止）
	 * @throws Exception
	 */
	private void playback() throws Exception {
	    // After completion, start() plays again from the beginning; the notify wakes the seek
	    // thread waiting in onCreate's loop.
	    if (mp.isPlaying()) {
	        // 現在再生中ならば一時停止
	    	mp.pause();
			iBtnPlayVoice.setImageResource(R.drawable.ic_voicememo_play);
	    	
	    } else {
	    	mp.start();
			iBtnPlayVoice.setImageResource(R.drawable.ic_voicememo_pause);
			synchronized(this){
				this.notify();
			}
	    }
	}

	/**
	 * ハードウェアーキー対応
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean flagSub = true;
		
		//戻るボタン
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.finishActivty(getClass().getSimpleName(), this);  
			flagSub = false;
		} else { 
			flagSub = super.onKeyDown(keyCode, event);
		}
		
		return flagSub;
	}
	
	private class SeekThread extends Thread {
		@Override
		public synchronized void run() {
			try {
				while(true){
					handler.post(onSeekChanged);
					if(!mp.isPlaying()){
						wait();
					}
					Thread.sleep(500);
				}
			} catch (InterruptedException e){
				/* Finish */
			}
		}
	}
}
