/*
 * Builds a preference row with a label, an icon and a SeekBar, and keeps the three in step. Values
 * come from styled XML attributes. When the user releases the bar or taps the icon, the value goes
 * to saveProgress, which notifies the change listener and, only if persistence is enabled, writes
 * it to the preference key. The icon works as a mute toggle: it remembers the last nonzero
 * position and restores it. updateDisplay reads the live SeekBar, so it may only run after
 * onCreateView has built the views.
 */
package com.dorlavan.alarmclock.edit;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dorlavan.alarmclock.Styles;
import com.dorlavan.shared_lib.AppUtils;

public class SeekBarPreference extends Preference implements OnClickListener, OnSeekBarChangeListener {

	//xml attributes
	private String prefix;
	private String suffix;
	private int maxValue; //max value of SeekBar
	private Drawable icon; //icon for this SeekBar
	/**
	 * Set from XML, then by onSetInitialValue and by saveProgress; onCreateView copies it into the
	 * SeekBar only when the view is built.
	 */
	protected int progress; //default progress
	/**
	 * When false, saveProgress only notifies the listener: nothing is written and progress is left
	 * unchanged.
	 */
	private boolean persistent = false; //should we store the value
	//values
	private int lastProgress;
	private Context context;
	//views
	private ImageView iconView;
	protected LinearLayout seekRow;
	private SeekBar seekBar;
	private TextView valueText;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		//obtein attributes
		TypedArray a = context.obtainStyledAttributes(attrs, Styles.StyleAttrs.SeekBarPreferenceAttrs);  
		// Attributes are read by position in the array: index 0 is the max (default 100), 1 the
		// start progress (default 50), 2 and 3 the label texts, 4 the icon and 5 the persistence
		// flag.
		maxValue = a.getInt(0, 100);
		progress = a.getInt(1, 50);
		icon = a.getDrawable(4);
		persistent = a.getBoolean(5, false);
		
        prefix = a.getString(2);
        suffix = a.getString(3);
        // The label is shown before the value, so "Volume" becomes "Volume: ".
        prefix+=": ";
		//free array
		a.recycle();
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
		// When restoring, a missing stored value falls back to 50; otherwise the XML default is
		// used.
		setProgress(restoreValue ? getPersistedInt(50) : (Integer)defaultValue);
    }
	
	/**
	 * Creates main views for preference
	 */
	@Override
	protected View onCreateView(ViewGroup parent) {
		// Builds a vertical stack with the value text on top and, below it, a row holding the icon
		// and the bar; the views must exist before updateDisplay runs.
		LinearLayout container = new LinearLayout(context);
		int padding = AppUtils.dpToPx(context, 16);
		container.setPadding(padding, padding, padding, padding);
		container.setOrientation(LinearLayout.VERTICAL);
		
		//create iconView
		iconView = new ImageView(context);
		iconView.setImageDrawable(icon);
		iconView.setAdjustViewBounds(true);
		iconView.setOnClickListener(this);
		iconView.setPadding(0, 0, AppUtils.dpToPx(context, 5), 0);
		//set minimum size
		int dap = AppUtils.dpToPx(context, 35);
		iconView.setMinimumHeight(dap);
		iconView.setMinimumWidth(dap);
		iconView.setMaxWidth(dap);
		iconView.setMaxHeight(dap);
		
		//create seekBar
		seekBar = new SeekBar(context);
		seekBar.setMax(maxValue);
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(this);
		// Starting at the max means the first icon tap on a bar sitting at 0 jumps to full.
		lastProgress = maxValue;
		// The weight of 1 lets the bar take all the row width the icon leaves free.
		seekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		
		//create seekRow
		seekRow = new LinearLayout(context);
		seekRow.setGravity(Gravity.CENTER_VERTICAL);
		seekRow.setOrientation(LinearLayout.HORIZONTAL);
		
		seekRow.addView(iconView);
		seekRow.addView(seekBar);
		
		valueText = new TextView(context);
		valueText.setPadding(0, 0, 0, AppUtils.dpToPx(context, 5));
		
		container.addView(valueText);
		container.addView(seekRow);
		
		//after all updates gui
		updateDisplay();
		
		return container;
	}
	
	/**
	 * Only stores the value and does not move an already built SeekBar; subclasses override it to
	 * react to saved values.
	 */
	void setProgress(int progress) {
		this.progress = progress;
	}
	
	@Override
	public void onClick(View w) {
		// Mute toggle, for example with max 100 at 70: a tap stores 70 and drops to 0, and the
		// next tap restores 70.
		if(w == iconView) {
			if(seekBar.getProgress() == 0) {
				seekBar.setProgress(lastProgress);
			}
			else {
				lastProgress = seekBar.getProgress();
				seekBar.setProgress(0);
			}
			// Programmatic changes never reach onStopTrackingTouch, so the display refresh and the
			// save are done here.
			updateDisplay();
			
			saveProgress(seekBar.getProgress());
		}
	}
	
	private void saveProgress(int progress) {
		// The listener's return value is ignored, so a listener cannot veto the save.
		callChangeListener(progress);
		if(persistent) {
			Editor edit = getEditor();
			// commit writes synchronously, before the in-memory progress is updated.
			edit.putInt(getKey(), progress).commit();
			
			setProgress(progress);
		}
	}
	
	/**
	 * Updates all views on the screen with values corresponding to the seekBar value
	 */
	private void updateDisplay() {
		//change transparency
		iconView.setAlpha(seekBar.getProgress() > 0 ? 255 : 80);
		//set value text
        if(seekBar.getProgress() == 0 && suffix!=null) {
            // At zero, the suffix replaces "0%" when one was given; without a suffix the
            // percentage branch runs.
            valueText.setText(prefix+suffix);
        }
        else {
            // Integer percent of the max, truncated: 30 of 60 gives 30*100/60 = 50, so "50%", and
            // 1 of 3 gives 33%.
            valueText.setText(prefix+seekBar.getProgress()*100/maxValue+"%");
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The value is saved once when the drag ends, not on every progress change. A drag to 0
		// keeps the last nonzero progress for the icon to restore.
		if(seekBar.getProgress() > 0)
			lastProgress = seekBar.getProgress();
		
		saveProgress(seekBar.getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for user drags and for programmatic setProgress alike, so the text and icon alpha
		// follow the bar while dragging.
		updateDisplay();
	}
}
