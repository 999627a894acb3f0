package com.dorlavan.alarmclock.smallclass;

import android.content.Context;

import com.ndedev.alarmclock.free.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bits 0 to 6 stand for Monday to Sunday. 0 means no weekly repeat.
 */
public class RepeatDays implements Serializable {
	int days = 0;

	RepeatDays() {
		this(0);
	}
	public RepeatDays(int days) {
		this.days = days;
	}

	public String describe(Context context) {
		StringBuilder sb = new StringBuilder();
		if (this.days == 0) {
			return context.getText(R.string.no_repeat).toString();
		} else if (this.days == 127) { // all seven days set
			return context.getText(R.string.everyday).toString();
		} else {
			// Counts set bits so a single day gets its full name and several days get short names.
			int count = 0;
			for (int i = days; i > 0; i >>= 1) {
				if ((i & 0x0001) == 1)
					count++;
			}

			Calendar cal = Calendar.getInstance();
			// Anchors on Monday of the current week. Adding i gives the day for bit i, and it is
			// undone after each append. Example: days 5 (bits 0 and 2) gives "Mon, Wed".
			cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			SimpleDateFormat f = count>1 ? new SimpleDateFormat("EE", Locale.getDefault()):new SimpleDateFormat("EEEE", Locale.getDefault());
			for (int i = 0; i < 7; i++) {
				if ((days & (0x0001 << i)) != 0) {
					cal.add(Calendar.DAY_OF_WEEK, i);
					sb.append(f.format(cal.getTime()));
					// A separator is added after every day except the last set one.
					if (--count > 0) {
						sb.append(", ");
					}
					cal.add(Calendar.DAY_OF_WEEK, -i);
				}
			}
			return sb.toString();
		}
	}

	/**
	 * @param day
	 *          (0-6 mon - sun)
	 *
	 * @return day is set
	 */
	public boolean isDaySet(int day) {
		return (days & (0x0001 << day)) > 0;
	}

	/**
	 * @param day
	 *          (0-6 mon - sun)
	 */
	public void setDay(int day, boolean set) {
		if (set) {
			days |= (0x0001 << day);
		} else {
			days &= ~(0x0001 << day);
		}
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	/**
	 * @return is it repeating alarm
	 */
	public boolean isRepeating() {
		return days != 0;
	}

	/**
	 * make sure alarm only trigger one day
	 */
	public void normalizeDays() {
		// Keeps only the lowest set bit. Example: 20 (Wednesday and Friday) becomes 4 (Wednesday).
		// An empty mask becomes Monday.
		if (isRepeating()) { // keep only the first set day of the week
			boolean found = false;
			for (int i = 0; i < 7; i++) {
				if (!found && isDaySet(i)) {
					found = true;
					setDay(i, true);
				} else {
					setDay(i, false);
				}
			}
		} else { // no repeat: set monday only
			setDays(0x0001);
		}
	}

	/**
	 * get number of day until next repeat.
	 * <br>
	 * if return 0 repeat on the same day
	 * <br>
	 * if return 1 next repeat next day
	 * <br>
	 * if return 2 next repeat day after tomorrow
	 * <br>
	 * etc.
	 * <br>
	 * if no day is set return -1
	 *
	 * @param calendar
	 * @return number of day until next repeat.
	 */
	public int daysUntilNext(Calendar calendar) {
		if (days == 0) {
			return -1;
		} else {
			// Calendar numbers Sunday 1 to Saturday 7. (d + 5) % 7 maps Monday 2 to 0 and Sunday 1
			// to 6, matching the bit order.
			int targetDay = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			for (int i = 0; i < 7; i++) {
				int day = (targetDay + i) % 7;
				if ((days & (0x1 << day)) > 0)
					return i;
			}

		}
		// Reached only when days is nonzero but has no bit in 0 to 6.
		return 7;
	}

}
