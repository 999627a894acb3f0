/*
 * Tests the widget against Robolectric's shadow AppWidgetManager. place creates a widget and opens
 * WidgetConfigActivity with its id, and openPicker clicks the background button and takes the
 * latest dialog as the colour picker. The widget's views are read back with getViewFor after each
 * update, and the widgetId and config fields hold the latest place call.
 */
package com.dorlavan.alarmclock.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ndedev.alarmclock.free.R;
import com.dorlavan.alarmclock.AlarmDbHelper;
import com.dorlavan.alarmclock.AppTest;
import com.dorlavan.alarmclock.MainActivity;
import com.dorlavan.alarmclock.edit.AlarmEditActivity;
import com.dorlavan.alarmclock.smallclass.Alarm;
import com.dorlavan.shared_lib.AppUtils;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerDialog;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerPanelView;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home-screen widget, and the colour picker as its configure step opens it.
 */
public class WidgetTest extends AppTest {
    private int widgetId;
    private WidgetConfigActivity config;

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    private View widget() {
        return widgets().getViewFor(widgetId);
    }

    /** Places a widget, which opens its configure step. */
    private void place() {
        widgetId = widgets().createWidget(WidgetProvider.class, R.layout.widget_1x2);
        Intent intent = new Intent(app, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        config = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
        idle();
    }

    private ColorPickerDialog openPicker() {
        config.findViewById(R.id.btnBackground).performClick();
        idle();
        // Assumes the picker is the most recent dialog shown.
        return (ColorPickerDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A tap: down and up at one point, 20 ms apart.
     */
    private static void touch(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int color(ColorPickerDialog dialog, int id) {
        return ((ColorPickerPanelView) dialog.findViewById(id)).getColor();
    }

    @Test
    public void pickingColoursInThePicker() {
        place();
        ColorPickerDialog dialog = openPicker();
        // The alpha slider is shown so that the bottom strip tapped below is the alpha bar.
        dialog.setAlphaSliderVisible(true);
        idle();
        ColorPickerView picker = dialog.findViewById(R.id.color_picker_view);
        int w = picker.getWidth(), h = picker.getHeight();
        touch(picker, w - 5, h * 0.5f);
        int picked = color(dialog, R.id.new_color_panel);
        // After the tap near the right edge at mid height, a tap inside the square must change the
        // colour and leave more blue than red.
        touch(picker, w * 0.2f, h * 0.2f);
        assertTrue(picked != color(dialog, R.id.new_color_panel));
        picked = color(dialog, R.id.new_color_panel);
        assertTrue(Color.blue(picked) > Color.red(picked));
        touch(picker, w / 2f, h - 5);
        picked = color(dialog, R.id.new_color_panel);
        // Half way along the alpha bar gives alpha 128, within 2.
        assertEquals(128, Color.alpha(picked), 2);
        // between the square and the hue bar
        touch(picker, w - AppUtils.dpToPx(app, 35), 5);
        assertEquals(picked, color(dialog, R.id.new_color_panel));

        // After setColor with true, the new-colour panel must show the value exactly, alpha 0x40
        // included.
        picker.setColor(0x40123456, true);
        assertEquals(0x40123456, color(dialog, R.id.new_color_panel));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // OK closes the dialog and puts the colour on the config screen's background button.
        assertEquals(0x40123456, ((ColorPickerPanelView) config.findViewById(R.id.btnBackground)).getColor());

        dialog = openPicker();
        picker = dialog.findViewById(R.id.color_picker_view);
        picker.setColor(Color.RED, true);
        dialog.findViewById(R.id.btn_ok).performClick();
        LinearLayout saved = openPicker().findViewById(R.id.layout_saved_colors);
        // Saved colours list the newest first: red at 0, the earlier colour at 1; clicking one
        // loads it into the picker's new-colour panel.
        assertEquals(Color.RED, ((ColorPickerPanelView) saved.getChildAt(0)).getColor());
        assertEquals(0x40123456, ((ColorPickerPanelView) saved.getChildAt(1)).getColor());
        saved.getChildAt(1).performClick();
        assertEquals(0x40123456, color((ColorPickerDialog) ShadowDialog.getLatestDialog(), R.id.new_color_panel));
    }

    @Test
    public void configuringAndUsingAWidget() {
        place();
        // Before configuring, the widget's main layout is hidden.
        assertEquals(View.GONE, widget().findViewById(R.id.layoutMain).getVisibility());
        ListView list = config.findViewById(R.id.listTitles);
        // The first row of the title list shows no delete button.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btnDelete).getVisibility());
        ColorPickerDialog dialog = openPicker();
        ((ColorPickerView) dialog.findViewById(R.id.color_picker_view)).setColor(0x80336699, true);
        dialog.findViewById(R.id.btn_ok).performClick();
        // Choosing row 1 finishes the config step with RESULT_OK and fills the widget with the
        // "work" alarm.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        assertEquals("8:00 AM", ((TextView) widget().findViewById(R.id.timeText)).getText().toString());
        assertEquals("work", ((TextView) widget().findViewById(R.id.nameText)).getText().toString());
        assertEquals("Mon, Tue, Wed, Thu, Fri", ((TextView) widget().findViewById(R.id.summaryText)).getText().toString());
        // The background's 0x80 alpha becomes the image alpha, 128.
        assertEquals(0x80, ((ImageView) widget().findViewById(R.id.imageBackground)).getImageAlpha());

        widget().findViewById(R.id.imageAlarm).performClick();
        idle();
        // After the tap on the alarm image, the stored alarm is on.
        Alarm work = storedAlarms().get(0);
        assertTrue(work.enabled);
        work.name = "gym";
        AlarmDbHelper.saveAlarm(app, work);
        // as AlarmService does after the save
        WidgetProvider.updateAllWidgets(app);
        // An enabled alarm's icon is fully opaque.
        assertEquals(255, ((ImageView) widget().findViewById(R.id.imageAlarm)).getImageAlpha());
        widget().findViewById(R.id.layoutInfo).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmEditActivity.class.getName(), editor.getComponent().getClassName());
        // The info area opens the editor with the renamed alarm as a serialized extra.
        assertEquals("gym", ((Alarm) editor.getSerializableExtra(Alarm.extraKey)).name);
        widget().findViewById(R.id.appNameView).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With every alarm row deleted, an update hides the main layout and the alarm icon.
        AlarmDbHelper.getDatabase(app).delete("alarms", null, null);
        WidgetProvider.updateAllWidgets(app);
        assertEquals(View.GONE, widget().findViewById(R.id.layoutMain).getVisibility());
        assertEquals(View.GONE, widget().findViewById(R.id.imageAlarm).getVisibility());
        new WidgetProvider().onDeleted(app, new int[]{widgetId});
        // onDeleted drops the widget's id + "_id" entry from "widget_preference".
        assertFalse(app.getSharedPreferences("widget_preference", 0).contains(widgetId + "_id"));

        // Placing a widget with no alarms ends the config step at once with RESULT_CANCELED.
        place();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
    }
}
