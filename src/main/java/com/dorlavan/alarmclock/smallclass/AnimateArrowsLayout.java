/*
 * Shows a row of twenty arrow images and lights them one after another in a loop. The animator
 * first runs on a low-priority thread, then reschedules itself every 50 ms through a Handler bound
 * to the thread that built the layout. Each step dims the previous arrow to alpha 100 and
 * brightens the current one to 255, posting the change to the view. Detaching from the window
 * removes the pending step, which ends the loop.
 */
package com.dorlavan.alarmclock.smallclass;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ndedev.alarmclock.free.R;

public class AnimateArrowsLayout extends LinearLayout {

	private int currentArrow = 0;
	private ArrowAnimator animator;

	public AnimateArrowsLayout(Context context) {
		super(context);
		initArrows(context);
	}

	public AnimateArrowsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initArrows(context);
	}

	public AnimateArrowsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initArrows(context);
	}

	private void initArrows(Context context) {
		for (int i = 0; i < 20; i++) {
			ImageView newArrow = new ImageView(context);
			newArrow.setImageResource(R.drawable.arrow);
			newArrow.setAlpha(100);
			addView(newArrow);
		}
		animator = new ArrowAnimator();
		Thread animationThread = new Thread(animator);
		animationThread.setPriority(Thread.MIN_PRIORITY);
		animationThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		animator.stop();
	}

	// animation runnable
	public class ArrowAnimator implements Runnable {
		private final Handler handler = new Handler();

		@Override
		public void run() {
			if (currentArrow > getChildCount()-1)
				currentArrow = 0;
			// Dims the arrow lit before, which after a wrap is the last one.
			fadeTo((ImageView) getChildAt((currentArrow + getChildCount() - 1) % getChildCount()), 100);
			fadeTo((ImageView)getChildAt(currentArrow), 255);
			currentArrow++;
			// At 50 ms per step, one sweep over the 20 arrows takes one second.
			handler.postDelayed(this, 50);
		}

		public void fadeTo(final ImageView view, final int alpha) {
			view.post(new Runnable() {
				@Override
				public void run() {
					view.setAlpha(alpha);
				}
			});
		}

		public void stop() {
			handler.removeCallbacks(this);
		}
	}

}
