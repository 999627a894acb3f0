/*
 * Full-screen ringing screen: it wakes the device, shows over the keyguard, loads the first stored
 * alarm, and plays its tone and vibration on the alarm stream. The alarm ends through the sliding
 * top button (dismiss) or bottom button (snooze), the volume keys, a shake, or a timed task. Every
 * path goes through dismiss or snooze, then updateAlarm, whose handled flag lets the database be
 * written once, then stopAndFinish. stopAndFinish stops the media, restores the stream volume,
 * drops pending tasks and finishes. onDestroy also calls dismiss, so leaving the screen counts as
 * a dismissal.
 */
package com.dorlavan.alarmclock.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ndedev.alarmclock.free.R;
import com.dorlavan.alarmclock.AlarmDbHelper;
import com.dorlavan.alarmclock.smallclass.Alarm;
import com.dorlavan.alarmclock.smallclass.AlarmList;
import com.dorlavan.shared_lib.BaseActivity;
import com.dorlavan.shared_lib.preference.SettingsPreferenceActivity;
import com.dorlavan.shared_lib.preference.ThemePreference;
import com.dorlavan.shared_lib.smallclass.DigitalClock;
import com.dorlavan.shared_lib.smallclass.WakeLockManager;

import java.util.Calendar;

public class AlarmActivity extends AppCompatActivity implements View.OnTouchListener
{

	/**
	 * Null when the database holds no alarm; then no sound plays and snooze does nothing.
	 */
	private Alarm alarm;
	// media
	private MediaPlayer player;
	private Vibrator vibrator;

	// gui
	private SharedPreferences prefs;

	private ImageView topButton;
	private ImageView bottomButton;
	private ImageView topGhost;
	private ImageView bottomGhost;

	private int initialLeftMargin; // refers only to leftMargin!
	/**
	 * Distance from the finger's raw X to the button's left margin at touch-down, so the button
	 * keeps its spot under the finger while dragged.
	 */
	private int touchOffset; // refers only to touchOffset.x!

	// flags
	private int savedVolume;

	// shake phone
	private SensorManager sensorManager = null;

	private Handler handler;
	/**
	 * dismiss can be reached several times, for example by a gesture and again from onDestroy;
	 * this flag lets the alarm be saved only once.
	 */
	private boolean handled = false;
	/**
	 * The timed tasks are posted in onCreate and cancelled together in stopAndFinish.
	 */
	private Runnable autoDismissTask = new Runnable()
	{
		@Override
		public void run()
		{
			dismiss();
		}
	};
	private Runnable autoSnoozeTask = new Runnable()
	{
		@Override
		public void run()
		{
			snooze();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Released in onDestroy.
		WakeLockManager.acquireWakeLock(this);
		
		//applyUserTheme
		ThemePreference.applyTheme(this);
		getSupportActionBar().hide();
		// set windows flags
			getWindow().addFlags(	WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | 
								  	WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
								  	WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
								  	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_alarm);
		BaseActivity.tintActionBar(this, findViewById(R.id.mainLayout));
		// Volume keys that are not mapped to dismiss or snooze then adjust the alarm stream.
		setVolumeControlStream(AudioManager.STREAM_ALARM);

		// get shared preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// change brightness of alarm activity
		int brightness = prefs.getInt("pref_brightness",0);
		// 0 keeps the system brightness; other values scale 0–255 to the window's 0–1 range, so
		// 128 gives about 0.50.
		if (brightness > 0)
		{
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = (float) brightness / 255;
			getWindow().setAttributes(lp);
		}

		// set time format
		DigitalClock digitalClock = (DigitalClock) findViewById(R.id.digitalClock);
		digitalClock.setFormat(SettingsPreferenceActivity.is24HourFormat(this));

		topGhost = (ImageView) findViewById(R.id.btn_top_chost);
		bottomGhost = (ImageView) findViewById(R.id.btn_bottom_chost);
		topGhost.setAlpha(80);
		bottomGhost.setAlpha(80);

		topButton = (ImageView) findViewById(R.id.btn_top);
		bottomButton = (ImageView) findViewById(R.id.btn_bottom);
		
		//get primal left margin
		initialLeftMargin  = ((RelativeLayout.LayoutParams)topButton.getLayoutParams()).leftMargin;
		
		// Each button gets the same handler; onTouch tells top (dismiss) from bottom (snooze) by
		// comparing views.
		topButton.setOnTouchListener(this);
		bottomButton.setOnTouchListener(this);

		handler = new Handler();
		// set disable and snooze handlers
		int disableAuto = Integer.parseInt(prefs.getString("pref_disable_auto", "0"));
		int snoozeAuto = Integer.parseInt(prefs.getString("pref_snooze_auto", "60"));
		// Both values are in seconds, and 0 turns a timeout off; the shorter nonzero one wins,
		// with ties going to snooze. Disable 30 and snooze 60 dismiss after 30 s; disable 120 and
		// snooze 60 snooze after 60 s; both 0 schedule nothing.
		if (disableAuto != 0 && (snoozeAuto == 0 || disableAuto < snoozeAuto))
		{
			handler.postDelayed(autoDismissTask, disableAuto*1000);
		} else if (snoozeAuto != 0)
		{
			handler.postDelayed(autoSnoozeTask, snoozeAuto * 1000);
		}

		// get alarms from the database
		AlarmList tempList = new AlarmList();
		tempList.loadFromDatabase(this);
		if (!tempList.isEmpty())
		{
			// Only the first alarm loaded is used for title, sound and saving.
			this.alarm = tempList.get(0);
			// show alarm title
			showTitle(alarm.name);
			// start sounding an alarm
			startAlarmSound();
		}
	}

	/**
	 * Display alarm title
	 * 
	 * @param title
	 *            Alarm title.
	 */
	private void showTitle(String title)
	{
		// The title view is made visible only for a non-empty name.
		if (title != null && title.length() > 0)
		{
			TextView tv = (TextView) findViewById(R.id.titleAlarm);
			tv.setText(title);
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Registers or unregisters the shake listener
	 * 
	 * @param enable
	 *            true to register, false to unregister.
	 */
	private void enableShake(boolean enable)
	{
		// Check if hardware sensor exists
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER))
		{
			// Fetched on first use and kept, so the later unregister call uses the same manager.
			if (sensorManager == null)
			{
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			}
			if (enable)
			{
				// Registered on each onResume and unregistered only in onDestroy.
				sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
			} else
			{
				sensorManager.unregisterListener(shakeListener);
			}
		}
	}

	// shake phone
	private final SensorEventListener shakeListener = new SensorEventListener()
	{

		/**
		 * The last x position.
		 */
		private float lastX = 0;

		/**
		 * The last y position.
		 */
		private float lastY = 0;

		/**
		 * The last z position.
		 */
		private float lastZ = 0;
		
		// Starting at 0 lets the first reading pass the 200 ms gate.
		private long last_update = 0;
		// Counts sampled readings since the last trigger.
		private long shake_count = 0;
		/**
		 * Minimum movement force to consider.
		 */
		private static final int MIN_FORCE = 50;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}

		@Override
		public void onSensorChanged(SensorEvent event)
		{
			//gets current time
			Calendar calendar = Calendar.getInstance();
			long currentTime = calendar.getTimeInMillis();
			/*current durations*/
			long duration = currentTime - last_update;
			// Readings less than 200 ms after the last sampled one are skipped entirely, baseline
			// included.
			if(duration>200)
			{
				last_update = currentTime;
				shake_count++;
				// get the three components of acceleration
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];

				// The change in the summed axes, per second: a change of 15 over 250 ms gives
				// 15/250*1000 = 60, above the threshold.
				float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / duration * 1000;

				// The count must exceed 2, so the first samples, compared against a zero baseline,
				// cannot trigger.
				if (speed > MIN_FORCE && shake_count > 2)
				{
					// 1 dismisses, 2 snoozes, and any other value ignores the shake.
					int shakePhone = Integer.parseInt(prefs.getString("pref_shake_phone", "0"));
					if (shakePhone == 1)
					{
						dismiss();
					} else if (shakePhone == 2)
					{
						snooze();
					}
					// After a trigger, three new samples are needed before the next one.
					shake_count = 0;
				}
				// The baseline moves on every sampled reading, whether or not it triggered.
				lastX = x;
				lastY = y;
				lastZ = z;
			}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		enableShake(true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// If a gesture already handled the alarm, updateAlarm does nothing and stopAndFinish only
		// finds released media.
		dismiss();
		
		WakeLockManager.releaseWakeLock();
		enableShake(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))
		{
			// Default 1 dismisses; 2 snoozes.
			int sideButtons = Integer.parseInt(prefs.getString("pref_side_buttons", "1"));
			if (sideButtons == 1)
			{
				dismiss();
				return true;
			} else if (sideButtons == 2)
			{
				snooze();
				return true;
			}
			// Other values let the system handle the key as a volume change.
			return super.onKeyDown(keyCode, event);
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * start alarm sound
	 */
	private void startAlarmSound()
	{
		if (alarm.tonePath != "")
		{
			player = new MediaPlayer();
			if (alarm.vibrate)
			{
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// Waits 1000 ms, vibrates 200 ms, pauses 200 ms, vibrates 200 ms.
				long pattern[] = { 1000, 200, 200, 200 };
				// Repeats from index 0 until stopAndFinish cancels it; vibration starts before the
				// tone, so it keeps going even if playback fails.
				vibrator.vibrate(pattern, 0);
			}
			// start alarm music
			try
			{
				AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
				int maxsystemvolume = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
				// The user's stream volume is saved before being forced to maximum, and
				// stopAndFinish restores it.
				savedVolume = am.getStreamVolume(AudioManager.STREAM_ALARM);
				am.setStreamVolume(AudioManager.STREAM_ALARM, maxsystemvolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				player.setDataSource(this, Uri.parse(alarm.tonePath));
				player.setAudioStreamType(AudioManager.STREAM_ALARM);
				player.setLooping(true);
				player.prepare();

				player.start();
				// The alarm's 0–100 volume becomes the player's 0–1 scale, so 70 gives 0.7.
				float volume = (float) alarm.volume * 1.0f / 100;

				if (alarm.smooth)
				{
					// Starts silent and lets fadeIn raise the volume.
					player.setVolume(0, 0);
					fadeIn(volume);
				} else
				{
					player.setVolume(volume, volume);
				}
			} catch (Exception e)
			{
				// Nulled so stopAndFinish skips stopping the player, so the saved volume is restored here.
				player.release();
				player = null;
				((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
			}
		}
	}

	private void fadeIn(final float maxVolume)
	{
		// Fade length in seconds, 120 by default.
		int time = Integer.parseInt(prefs.getString("pref_time_of_smoothness", "120"));
		// The tick interval splits the fade into steps of 0.04: 120 s to reach 0.8 gives 20 steps
		// of 6000 ms, about 20 × 0.04 = 0.8.
		CountDownTimer timer = new CountDownTimer(time * 1000, (int) (((float) time / (maxVolume / 0.04f)) * 1000))
		{

			float volume = 0;

			@Override
			public void onTick(long millisUntilFinished)
			{
				// Ticks after stopAndFinish has nulled the player do nothing.
				if (player != null && player.isPlaying())
				{
					volume += 0.04f;
					player.setVolume(volume, volume);
				}
			}

			@Override
			public void onFinish()
			{
			}
		};
		timer.start();
	}

	/**
	 * Moves buttons with finger and dismisses or snoozes the alarm when a
	 * button reaches the end of its ghost
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		final int X = (int) event.getRawX();
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
			touchOffset = X - lParams.leftMargin;
			// Reports a click for accessibility services; the drag still goes on.
			view.performClick();
			break;
		case MotionEvent.ACTION_MOVE:
			lParams.leftMargin = X - touchOffset;
			view.setLayoutParams(lParams);
			// falls through: a moved button may already have reached the end
		case MotionEvent.ACTION_UP:
			// A button counts as done once its right edge is within 30 px of its ghost's right
			// edge.
			if (view == topButton && topButton.getRight() > topGhost.getRight() - 30)
			{// top
				dismiss();
			} else if (view == bottomButton && bottomButton.getRight() > bottomGhost.getRight() - 30)
			{// bottom
				snooze();
			} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
			{
				// comeback to left margin
				lParams.leftMargin = initialLeftMargin;
				// If released short of the end, the button snaps back; both buttons use the top
				// button's starting margin.
				view.setLayoutParams(lParams);
			}
			break;
		}
		// Consumes every event, so the drag is never passed to the view.
		return true;
	}

	private void dismiss()
	{
		updateAlarm(false);
		stopAndFinish();
	}

	private void snooze()
	{
		if (alarm != null)
		{
			// A snooze length under one minute is treated as a dismissal.
			if (alarm.snoozeMinutes < 1)
			{
				dismiss();
			} else
			{
				// Saves as snoozed, shows a toast with the time left to the next alarm, then
				// closes.
				updateAlarm(true);
				// show message with time which pass to next alarm
				AlarmService.showTimeUntilAlarm(this, alarm);
				stopAndFinish();
			}
		}
	}

	private void stopAndFinish()
	{
		try
		{
			// Vibrator and player are cleaned up in separate try blocks, so a failure in one does
			// not skip the other.
			if (vibrator != null)
			{
				vibrator.cancel();
				vibrator = null;
			}
		} catch (Exception e)
		{
		}
		try
		{
			if (player != null)
			{
				player.stop();
				player.release();
				player = null;
				AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Restored only when a player existed; otherwise the volume was never changed or
				// the start-up catch already restored it.
				audio.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
			}
		} catch (Exception e)
		{
		}
		// Drops both timed tasks, so neither fires after the screen closes.
		handler.removeCallbacksAndMessages(null);
		finish();// it needed
	}

	/**
	 * Updates all alarms in the database
	 * 
	 * @param snooze
	 *            is alarm only snoozed
	 */
	private void updateAlarm(boolean snooze)
	{
		if (!handled && alarm != null)
		{
			// Marked as belled before saving; the snooze flag is passed on to the database helper.
			alarm.belled = true;
			// updates all alarms in the database
			AlarmDbHelper.saveAlarmWithReset(this, alarm, snooze);

			handled = true;
		}
	}
}
