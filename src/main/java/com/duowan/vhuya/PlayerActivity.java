/*
 * Player screen built directly on PlayerSurfaceView. It cycles through a list of URLs with a
 * shared iterator and shows the position, total length and download speed. state changes only in
 * the player event listener; the buttons and onResume read it to decide whether to pause, resume
 * or start the next URL. A Handler message refreshes the speed text every second until onDestroy
 * clears it.
 */
package com.duowan.vhuya;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.d.player.PlayerSurfaceView;
import com.d.player.PlayerEvent;
import com.d.player.PlayerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 播放器Activity
 */
public class PlayerActivity extends Activity {

	private String TAG = "YYPlayerActivity";

	private final int STATE_PLAYING = 1;
	private final int STATE_PAUSED = 2;
	private final int STATE_STOPPED = 3;

	private PlayerSurfaceView player = null;
	/**
	 * Starts as stopped, so the first onResume call to onClickPlay starts the first URL.
	 */
	private int state = STATE_STOPPED;

	private Button playButton = null;
	private SeekBar seekBar = null;
	private TextView currentDurationView = null;
	private TextView totalDurationView = null;

	/**
	 * onClickPlay and onClickNext both rewind the iterator when it runs out, so playback cycles.
	 * With one URL, each end of playback replays that same URL.
	 */
	private List<String> urls = new ArrayList<String>();
	private Iterator<String> urlIterator = urls.iterator();
	private TextView urlText = null;
	private TextView speedText = null;

	@SuppressWarnings("unused")
	private boolean seeking = false;

	/**
	 * Created as a field on the thread that builds the activity, so it can update views. Message
	 * what 1 comes from the one-second runnable posted in onCreate.
	 */
	final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case 1: // timer to update speed
	            if (player != null) {
	                speedText.setText("current speed:" + player.getSpeed() + "KB/s");
	            }
	            break;
	        case 2: // start playing
	            onClickPlay(null);
	            break;
	        default:
	            break;
	        }
	        super.handleMessage(msg);
	    }
	};
	
	private Bundle _savedBundle = null;
	
	@Override
   protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.vhuya_player_activity);

	    playButton = (Button) findViewById(R.id.vhuya_btn_play);
	    seekBar = (SeekBar) findViewById(R.id.vhuya_seek);
	    currentDurationView = (TextView) findViewById(R.id.vhuya_txt_current_duration);
	    totalDurationView = (TextView) findViewById(R.id.vhuya_txt_total_duration);

	    urlText = (TextView) findViewById(R.id.vhuya_text_url);
	    speedText = (TextView) findViewById(R.id.vhuya_text_speed);

	    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	            // Only user drags cause a seek. The progress values set from player events also
	            // fire this callback, but with fromUser false, so they are ignored.
	            if (fromUser && player != null) {
	                player.seekTo(progress);
	            }
	        }

	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }

	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    });

	    // Must be stored before setupPlayer runs, because setupPlayer passes it to the
	    // PlayerSurfaceView constructor.
	    _savedBundle = savedInstanceState;
	    setupPlayer();

	    urls.add("http://video.example/sample_h264.mp4");
	    // the list changed, so the old iterator is stale
	    urlIterator = urls.iterator();
	    
	    // The runnable sends what 1 and then reposts itself every 1000 ms, so the speed label
	    // updates once a second until onDestroy removes it.
	    handler.postDelayed(new Runnable() {
	        public void run() {
	            Message msg = new Message();
	            msg.what = 1;
	            handler.sendMessage(msg);
	            handler.postDelayed(this, 1000);
	        }
	    }, 1000);
		
    }

	private void setupPlayer() {
		// The player's video view goes into the frame container. The listener below maps each
		// player event type onto state, the button text and the progress views.
		player = new PlayerSurfaceView(this, _savedBundle);
		((FrameLayout)findViewById(R.id.vhuya_video_view)).addView(player.getVideoView());
		player.configure(1, 0L, "4", 0, null);
		player.setEnabled(true);
		
		player.setEventListener(new PlayerListener() {
           @Override
           public void onPlayerEvent(PlayerEvent evt) {
               switch (evt.type) {
               case 7:
                   Log.d(TAG, "play error");
                   break;
               case 2:
                   state = STATE_STOPPED;
                   playButton.setText("play");
                   Log.d(TAG, "play stopped");
                   break;
               case 6:
                   state = STATE_STOPPED;
                   playButton.setText("play");
                   seekBar.setProgress(0);
                   Log.d(TAG, "play reach end, current play time:" + evt.longValue);
                   // After the end event, state is stopped, so onClickPlay moves on to the next
                   // URL and rewinds the iterator if needed.
                   onClickPlay(null);
                   break;
               case 4:
                   state = STATE_PAUSED;
                   playButton.setText("play");
                   break;
               case 3: // progress update
                   seekBar.setProgress((int) evt.longValue);
                   seekBar.setSecondaryProgress((int) evt.longValue2);

                   // The position is treated as milliseconds. For example, 125000 gives m = 2 and
                   // s = 5, shown as 2:5 with no zero padding.
                   int m = (int) (evt.longValue / 1000 / 60);
                   int s = (int) (evt.longValue / 1000 % 60);
                   currentDurationView.setText(String.valueOf(m) + ":" + String.valueOf(s));
                   break;
               case 1: // playback started
                   long du = player.getLength();
                   int tm = (int) (du / 1000 / 60);
                   int ts = (int) (du / 1000 % 60);
                   totalDurationView.setText(String.valueOf(tm) + ":" + String.valueOf(ts));
                   // The bar's max equals the length, so progress values and seekTo arguments use
                   // the same units as the player's positions.
                   seekBar.setMax((int) player.getLength());
                   playButton.setText("pause");
                   state = STATE_PLAYING;
                   break;
               default:
                   break;
               }
           }
           
		});	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the repeating runnable and any queued messages before player is released and set
		// to null.
		handler.removeCallbacksAndMessages(null);
		player.release();
		player = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if ((state == STATE_PLAYING || state == STATE_PAUSED)
				&& player != null) {
			player.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume call");
		// Reuses the play button's logic. Resuming therefore starts the next URL when stopped,
		// resumes when paused and pauses when playing.
		onClickPlay(null);
	}
	
	@Override
   public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
    }

	// ----------------- event handle -----------------
	String currentUrl;

	/**
	 * Acts on state but never sets it; the new state arrives later through the player listener.
	 * When stopped, the first hasNext check rewinds a used-up iterator and the second one detects
	 * an empty list.
	 */
	public void onClickPlay(View view) {
		if (state == STATE_PLAYING) {
			if (player != null) {
				player.pause();
			}
		} else if (state == STATE_STOPPED) {
			if (!urlIterator.hasNext()) {
				urlIterator = urls.iterator();
			}
			if (!urlIterator.hasNext()) {
				Log.e("", "no urls\n");
			} else {
				currentUrl = urlIterator.next();
				player.stop();
				player.release();
				player.playUrl(currentUrl);
				urlText.setText(currentUrl);
			}
		} else if (state == STATE_PAUSED){
			if (player != null) {
				player.play();
			}
		}
	}

	public void onClickStop(View view) {
		if (state == STATE_PLAYING || state == STATE_PAUSED) {
			player.stop();
		}
	}

	public void onClickSeekTest(View view) {
		if (state == STATE_PLAYING) {
			// Jumps to 95% of the length, e.g. 190000 for a length of 200000. The cast drops any
			// fraction of the double product.
			player.seekTo((int) (player.getLength() * 0.95));
		}
	}

	/**
	 * Works only while playing. It plays the next URL without calling stop first, and the iterator
	 * wraps to the start after the last URL.
	 */
	public void onClickNext(View view) {
		if (state == STATE_PLAYING) {
			if (!urlIterator.hasNext()) {
				urlIterator = urls.iterator();
			}
			currentUrl = urlIterator.next();
			player.playUrl(currentUrl);
			urlText.setText(currentUrl);
		}
	}

}
