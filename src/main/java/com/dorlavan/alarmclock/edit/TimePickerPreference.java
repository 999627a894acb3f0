/*
 * Shows an inline TimePicker as a preference row and reports each change through the preference
 * change listener as a two-element {hour, minute} array. Nothing is persisted here: the owner must
 * call setTime before the view is created, or the picker starts at 0:00.
 */
package com.dorlavan.alarmclock.edit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.dorlavan.shared_lib.AppUtils;
import com.dorlavan.shared_lib.preference.SettingsPreferenceActivity;

public class TimePickerPreference extends Preference implements OnTimeChangedListener {

	//gui
	private TimePicker picker;
	// uses int tab[2] hour:minute
	private int[] time = new int[2];
	private Context context;
	
	public TimePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout container = new LinearLayout(context);
		int padding = AppUtils.dpToPx(context, 10);
		container.setPadding(padding, padding, padding, padding);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		container.setOrientation(LinearLayout.HORIZONTAL);
		
		//gui time picker
		if(Build.VERSION.SDK_INT > 19)
		{
			// Above API 19 the picker is built with a Holo-themed context, so it takes that
			// theme's look rather than the activity's.
			picker = new TimePicker(new ContextThemeWrapper(context, android.R.style.Theme_Holo));
		}
		else
		{
			picker = new TimePicker(context);
		}
		//does time show 24 or 12 hour
		picker.setIs24HourView(SettingsPreferenceActivity.is24HourFormat(context));
		//set time
		picker.setCurrentHour(time[0]);
		picker.setCurrentMinute(time[1]);
		picker.setOnTimeChangedListener(this);
		//add picker to the view
		container.addView(picker);
		
		return container;
	}
	
	/**
	 * Read only when the view is built; after that, the picker's callbacks overwrite these values.
	 */
	void setTime(int hours, int minutes) {
		time[0] = hours;
		time[1] = minutes;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		setTime(hourOfDay, minute);
		// The listener receives this preference's own array, not a copy, so later picker changes
		// alter an array it keeps; its return value is ignored.
		callChangeListener(time);
	}
}
