/*
 * Lets the user set up a newly placed home screen widget by picking one alarm from the list and a
 * background color. Both choices are stored in the "widget_preference" file under keys prefixed
 * with the widget id, and WidgetProvider reads them when drawing. The activity reports RESULT_OK
 * only after an alarm is picked; otherwise the canceled result set in onCreate stays.
 */
package com.dorlavan.alarmclock.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ndedev.alarmclock.free.R;
import com.dorlavan.alarmclock.AlarmAdapter;
import com.dorlavan.alarmclock.smallclass.Alarm;
import com.dorlavan.alarmclock.smallclass.AlarmList;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerDialog;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerPanelView;

public class WidgetConfigActivity extends AppCompatActivity {
    private AlarmAdapter alarmAdapter;
    private AlarmList alarms = new AlarmList();
    private ListView listView;
    private ColorPickerPanelView colorPanel;
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    Intent resultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)                 {
            widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a valid id there is nothing to configure. finish only schedules closing, so the
        // rest of onCreate still runs.
        if (widgetId  == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Set before any choice, so backing out reports a cancel and the widget host does not keep
        // the widget.
        setResult(RESULT_CANCELED, resultIntent);
        setContentView(R.layout.widget_config);


        SharedPreferences prefs = getSharedPreferences("widget_preference", Context.MODE_PRIVATE);
        colorPanel = (ColorPickerPanelView) findViewById(R.id.btnBackground);
        // Starts from the color saved for this widget id, or black when none is saved.
        colorPanel.setColor(prefs.getInt(widgetId + "_bgcolor", Color.BLACK));

        alarmAdapter = new AlarmAdapter(this, R.layout.record_row, alarms);
        alarmAdapter.setWidgetMode(true);
        listView = (ListView) findViewById(R.id.listTitles);
        listView.setAdapter(alarmAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long el) {
                final TextView timeText = (TextView) view.findViewById(R.id.timeText);
                // The row's timeText view carries its Alarm as the tag, which maps the tapped row
                // to an alarm.
                Alarm alarm = (Alarm) timeText.getTag();
                saveWidgetSettings(alarm);

                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        alarms.loadFromDatabase(this);
        alarmAdapter.notifyDataSetChanged();
        // With no alarms to choose from, the activity closes with the canceled result.
        if (alarms.isEmpty())
            finish();
    }

    private void saveWidgetSettings(Alarm alarm) {
        SharedPreferences prefs = getSharedPreferences("widget_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(widgetId +"_id", alarm.id);
        editor.putInt(widgetId + "_bgcolor", colorPanel.getColor());
        // commit writes synchronously, so updateWidget below already reads the new id and color
        // from the same preferences.
        editor.commit();

        WidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this), widgetId);
    }


    public void onIconAlarmClick(View view) {
    }

    public void btnBackgroundClick(View view) {
        ColorPickerDialog dialog = new ColorPickerDialog(this, colorPanel.getColor()); // Create AlerDialog itself.
        // The picked color may include alpha, which WidgetProvider applies as the background's
        // transparency. The color is saved only once an alarm is chosen.
        dialog.setAlphaSliderVisible(true);
        dialog.setColorListener(new ColorPickerDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(int pickedColor) {
                colorPanel.setColor(pickedColor);
            }
        });
        dialog.show();

    }
}
