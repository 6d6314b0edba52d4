/*
 * Plays a fixed local video and moves on to WelcomeActivity when the video ends or the jump text
 * is clicked. A background thread polls HmdCtrl.getVideoState() every two seconds through
 * isScreenLight. When the state goes from 0 back to 1, the video is rewound on the UI thread. The
 * volatile isStop flag is shared between that thread, the completion callback and onDestroy, and
 * ends the loop.
 */
package com.branetix.vrvedioyule.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.branetix.vrvedioyule.R;
import com.haijing.highglass.HmdCtrl;

public class VideoPlayerActivity extends Activity
{

	private VideoView videoview;
	private volatile boolean isStop = false;
	private TextView tv;
	/**
	 * Last value read from HmdCtrl.getVideoState(). Only 0 and 1 change behaviour here, and -1 is
	 * just logged.
	 */
	private byte video_state;
	/**
	 * Set on a 0 state and cleared after the rewind, so a rewind happens only on a 0-to-1 change.
	 * For example, polled states 1, 0, 0, 1 rewind once, at the last poll.
	 */
	private boolean isdark = false;
	public static final String PLAYERPATH = "/storage/emulated/0/广告/影片60秒.mp4";
	public static final String TAG = VideoPlayerActivity.class.getSimpleName();
	private Thread screenThread;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoplayer_layout);
		init();
		screenThread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				while (!isStop)
				{
					try
					{
						// The sleep comes before each check, so the first poll runs about two
						// seconds after creation, and a set isStop is seen at most one pass later.
						Thread.sleep(2000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					isScreenLight();
				}

			}
		});
		screenThread.start();
	}

	private void init()
	{
		videoview = (VideoView) findViewById(R.id.videoview);
		videoview.setMediaController(new MediaController(this));
		videoview.setVideoPath(PLAYERPATH);
		videoview.start();
		tv = (TextView) findViewById(R.id.jumptv);
		tv.requestFocus();
		tv.setFocusable(true);
		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{

			@Override
			public void onCompletion(MediaPlayer mp)
			{
				Intent intent = new Intent(VideoPlayerActivity.this, WelcomeActivity.class);
				startActivity(intent);
				finish();
				// Ends the polling loop here; the click path below leaves that to onDestroy.
				isStop = true;
			}
		});
		tv.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(VideoPlayerActivity.this, WelcomeActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	public void isScreenLight()
	{
		video_state = HmdCtrl.getVideoState();
		if (video_state == -1)
		{
			Log.e(TAG, "错误的状态");
		}
		else if (video_state == 0)
		{
			Log.e(TAG, "灭");
			isdark = true;
		}
		else if (video_state == 1)
		{
			Log.e("屏幕", "亮");
			if (isdark)
			{
				// The seek is posted to the UI thread because this method runs on screenThread,
				// not on the thread that owns the VideoView.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						videoview.seekTo(0);
					}
				});
				isdark = false;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.e(TAG, "线程销毁");
		// stop the polling loop; the interrupt alone is swallowed by the sleep
		isStop = true;
		if (screenThread != null)
		{
			screenThread.interrupt();
		}
	}

}
