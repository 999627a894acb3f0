/*
 * Extends the seek bar preference with a play/pause button that previews a tone at the bar's
 * volume on the alarm stream. attach must be called first, to route the activity's volume keys to
 * the alarm stream and to set the tone URI. Saved progress values are turned into player volume
 * through the setProgress override. Playback state lives in the playing flag and the player field.
 * stopPlayback releases the player and is public, so the owner can stop a preview still playing.
 */
package com.dorlavan.alarmclock.edit;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlavan.shared_lib.AppUtils;

import java.lang.ref.WeakReference;

public class VolumeBarPreference extends SeekBarPreference {

	//media
	private String uri = "";
	private MediaPlayer player;
	//region gui
	private ImageView volumeIcon;
	/**
	 * A weak reference does not keep the activity from being garbage collected.
	 */
	private WeakReference<Activity> activityRef;
	//flags
	private boolean playing = false;
	
	public VolumeBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Initialized necessary data
	 * 
	 * @param activity
	 * 		Needed for managing AudioManager.
	 * @param uri
	 * 		Sets source for tunes
	 */
	public void attach(Activity activity, String uri) {
		this.activityRef = new WeakReference<Activity>(activity);
		// Needs a live activity: get() is used right away, and from then on that activity's
		// hardware volume keys change the alarm stream.
		activityRef.get().setVolumeControlStream(AudioManager.STREAM_ALARM);
		setUri(uri);
	}
	
	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The superclass creates seekRow, so it must run first; the play button then goes after
		// the bar, giving icon, bar, play button.
		LinearLayout v = (LinearLayout)super.onCreateView(parent);
		
		//beaty gui
		volumeIcon = new ImageView(getContext());
		volumeIcon.setOnClickListener(this);
		volumeIcon.setPadding(AppUtils.dpToPx(getContext(), 5), 0, 0, 0);
		//Add volumeIcon to the seekRow
		seekRow.addView(volumeIcon);
		updateIcon();
		//seekBar is created in SeekBarPreference.onCreateView()
		
		return v;
	}
	
	private void updateIcon() {
		if(playing) {
			volumeIcon.setImageResource(android.R.drawable.ic_media_pause);
		} else {
			volumeIcon.setImageResource(android.R.drawable.ic_media_play);
		}
	}
	
	/**
	 * Reached from onSetInitialValue and from saveProgress only when persistence is on, so a
	 * playing preview follows the bar only in that case.
	 */
	@Override
	void setProgress(int progress) {
		//set progress in super class
		super.setProgress(progress);
		//calculate volume to fit 0-1 range
		float volume = (float)progress*1.0f/100;
		// Divides by 100 to get MediaPlayer's 0–1 scale, so 50 becomes 0.5.
		if(player != null)
			player.setVolume(volume, volume);
	}
	
	@Override
	public void onClick(View w) {
		//update seekbar
		super.onClick(w);
		
		// super.onClick reacts only to the mute icon, so the play button is handled here.
		if(w == volumeIcon) {
			// Toggled before playback is attempted; the catch block sets it back if starting
			// fails.
			playing = !playing;
			updateIcon();
			
			try{
				if(playing) {
					//set alarm stream to max
					AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
					int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
					// The stream is forced to its maximum, so the preview's loudness depends only
					// on the player volume taken from the bar.
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					
					float volume = (float)progress*1.0f/100;
					//start tun;
					player = new MediaPlayer();
					player.setDataSource(getContext(), Uri.parse(uri));
					player.setAudioStreamType(AudioManager.STREAM_ALARM);
					// Loops until stopPlayback or the next tap stops it.
					player.setLooping(true);
					player.prepare();
					player.start();
					player.setVolume(volume, volume);
				}
				else {
					stopPlayback();
				}
			}
			catch(Exception ex) {
				// Any failure while starting frees the player and shows the play icon again.
				player.release();
				player = null;
				playing = false;
				updateIcon();
			}
		}
	}

	/**
	 * stop and release sit in separate try blocks, so release still runs if stop throws; the
	 * player is nulled only after release succeeds, and the playing flag is left to onClick.
	 */
	public void stopPlayback() {
		if(player != null) {
			try{ player.stop(); }
			catch(Exception ex) {}
			try{ player.release(); player = null; }
			catch(Exception ex) { }
		}
	}
}
