package com.dorlavan.alarmclock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ndedev.alarmclock.free.R;
import com.dorlavan.alarmclock.smallclass.Alarm;
import com.dorlavan.alarmclock.smallclass.AlarmList;

/**
 * One row an alarm. The row's timeText carries its Alarm as tag.
 */
public class AlarmAdapter extends ArrayAdapter<Alarm> {
    private final int rowLayout;
    private boolean widgetMode = false;

    public AlarmAdapter(Context context, int rowLayout, AlarmList alarms) {
        super(context, rowLayout, alarms);
        this.rowLayout = rowLayout;
    }

    /**
     * In widget mode the rows have no delete button.
     */
    public void setWidgetMode(boolean widgetMode) {
        this.widgetMode = widgetMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        Alarm alarm = getItem(position);
        TextView timeText = (TextView) row.findViewById(R.id.timeText);
        timeText.setText(alarm.formatTimeText(getContext()));
        timeText.setTag(alarm);
        ((TextView) row.findViewById(R.id.nameText)).setText(alarm.name);
        ((TextView) row.findViewById(R.id.summaryText)).setText(buildSummary(getContext(), alarm));
        // Full opacity when enabled, dimmed to 80 when disabled, as on the widget.
        ((ImageView) row.findViewById(R.id.imageAlarm)).setAlpha(alarm.enabled ? 255 : 80);
        row.findViewById(R.id.btnDelete).setVisibility(widgetMode ? View.GONE : View.VISIBLE);
        return row;
    }

    /**
     * The interval of an alarm that repeats every N days, else its weekdays.
     */
    public static String buildSummary(Context context, Alarm alarm) {
        if (alarm.repeatDays > 0) {
            return context.getResources().getQuantityString(R.plurals.every_n_days, alarm.repeatDays, alarm.repeatDays);
        }
        return alarm.repeat.describe(context);
    }
}
