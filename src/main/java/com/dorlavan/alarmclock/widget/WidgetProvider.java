/*
 * Draws each home screen widget for the one alarm chosen for it on the configuration screen.
 * updateWidget looks up the widget's stored alarm id and background color in the
 * "widget_preference" file, reloads all alarms from the database to find that alarm, and pushes a
 * RemoteViews built from it. Taps open the main screen, open the alarm editor, or send
 * BroadcastReceiverBellClick to toggle the alarm. onDeleted drops the stored keys of removed
 * widgets, and onUpdate and updateAllWidgets both redraw through updateWidget.
 */
package com.dorlavan.alarmclock.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.ndedev.alarmclock.free.R;
import com.dorlavan.alarmclock.AlarmAdapter;
import com.dorlavan.alarmclock.MainActivity;
import com.dorlavan.alarmclock.edit.AlarmEditActivity;
import com.dorlavan.alarmclock.smallclass.Alarm;
import com.dorlavan.alarmclock.smallclass.AlarmList;

public class WidgetProvider extends AppWidgetProvider {

    public static void updateAllWidgets(Context context) {
        // Get all ids
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Lists every widget instance of this provider, and each one is redrawn from its own
        // preference keys.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }

    }

    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("widget_preference", Context.MODE_PRIVATE);
        // This is -1 when no alarm is stored for this widget.
        long alarmId = prefs.getLong(appWidgetId +"_id", -1);
        AlarmList alarms = new AlarmList();
        alarms.loadFromDatabase(context);
        Alarm alarm = alarms.findById(alarmId);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_1x2);

        if (alarm != null) {
            Intent intent = new Intent(context, MainActivity.class);
            // Request codes are offset from the widget id for each target, so the pending intents
            // of one widget's three tap targets stay separate.
            views.setOnClickPendingIntent(R.id.appNameView, PendingIntent.getActivity(context, appWidgetId+1, intent, 0));

            intent = new Intent(context, AlarmEditActivity.class);
            intent.putExtra(Alarm.extraKey, alarm);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so
            // the extra carries the alarm as loaded now.
            views.setOnClickPendingIntent(R.id.layoutInfo, PendingIntent.getActivity(context, appWidgetId+2, intent, PendingIntent.FLAG_CANCEL_CURRENT));

            intent = new Intent(context, BroadcastReceiverBellClick.class);
            intent.putExtra(Alarm.extraKey, alarm);
            views.setOnClickPendingIntent(R.id.imageAlarm, PendingIntent.getBroadcast(context, appWidgetId+3, intent, PendingIntent.FLAG_CANCEL_CURRENT));
            // A disabled alarm shows a dimmed icon, at alpha 80 out of 255.
            if (alarm.enabled)
                views.setInt(R.id.imageAlarm, "setAlpha", 255);
            else
                views.setInt(R.id.imageAlarm, "setAlpha", 80);

            views.setTextViewText(R.id.timeText, alarm.formatTimeText(context));
            views.setTextViewText(R.id.nameText, alarm.name);
            views.setTextViewText(R.id.summaryText, AlarmAdapter.buildSummary(context, alarm));
        } else {
            // When the alarm was deleted or never chosen, the text block and the icon are hidden,
            // leaving only the background.
            views.setViewVisibility(R.id.layoutMain, View.GONE);
            views.setViewVisibility(R.id.imageAlarm, View.GONE);
        }

        int bgcolor = prefs.getInt(appWidgetId + "_bgcolor", Color.BLACK);
        views.setImageViewResource(R.id.imageBackground, R.drawable.rounded_corners);
        // The rounded background is tinted with the saved color and takes that color's alpha
        // channel as image alpha. For example, 0x80000000 gives black at alpha 128.
        views.setInt(R.id.imageBackground,"setColorFilter", bgcolor);
        views.setInt(R.id.imageBackground,"setAlpha", Color.alpha(bgcolor));
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences prefs = context.getSharedPreferences("widget_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        for (int id : appWidgetIds) {
            // Drops both keys written for each removed widget. apply saves the change in the
            // background.
            edit.remove(id+"_id");
            edit.remove(id+"_bgcolor");
        }
        edit.apply();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }


}
