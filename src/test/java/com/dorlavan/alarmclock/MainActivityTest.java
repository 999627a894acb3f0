/*
 * Robolectric tests of the main screen. Each test opens MainActivity through open, which drains
 * the looper so the list has laid out its rows, and then acts on rows by position. A fresh
 * database shows two alarms, a 12:00 PM one-off at row 0 and an 8:00 AM weekday alarm named work
 * at row 1, so the positions and counts below depend on that order. Saved state is checked by
 * reading alarms back from the database, not from the list.
 */
package com.dorlavan.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ndedev.alarmclock.free.R;
import com.dorlavan.alarmclock.edit.AlarmEditActivity;
import com.dorlavan.alarmclock.smallclass.Alarm;
import com.dorlavan.alarmclock.smallclass.AlarmList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class MainActivityTest extends AppTest {

    private MainActivity main;
    private ListView list;

    private void open() {
        main = Robolectric.setupActivity(MainActivity.class);
        list = main.findViewById(R.id.listView);
        // Without draining the looper, getChildAt would find no rows yet.
        idle();
    }

    private View row(int position) {
        // A child index matches the adapter position only while the list is scrolled to the top,
        // as it is throughout these tests.
        return list.getChildAt(position);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheClockAndTheSeededAlarms() {
        String before = DateFormat.format("h:mm", Calendar.getInstance()).toString();
        open();
        // The first child of the digitalClock group holds the hours and minutes text.
        TextView clockText = (TextView) ((android.view.ViewGroup) main.findViewById(R.id.digitalClock)).getChildAt(0);
        String shown = clockText.getText().toString();
        // A minute may turn while the screen opens.
        assertTrue(shown, shown.equals(before) || shown.equals(DateFormat.format("h:mm", Calendar.getInstance()).toString()));
        // Row 0 is the noon one-off labelled Once; row 1 is the weekday alarm named work.
        assertEquals(2, list.getChildCount());
        assertEquals("12:00 PM", text(row(0), R.id.timeText));
        assertEquals("Once", text(row(0), R.id.summaryText));
        assertEquals("8:00 AM", text(row(1), R.id.timeText));
        assertEquals("work", text(row(1), R.id.nameText));
        assertEquals("Mon, Tue, Wed, Thu, Fri", text(row(1), R.id.summaryText));
    }

    @Test
    public void addAndRowTapOpenTheEditor() {
        open();
        // Add starts AlarmEditActivity with no Alarm.extraKey extra, whereas a row tap passes that
        // row's Alarm under the key.
        main.findViewById(R.id.btnAdd).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmEditActivity.class.getName(), add.getComponent().getClassName());
        assertNull(add.getSerializableExtra(Alarm.extraKey));

        list.performItemClick(row(1), 1, list.getItemIdAtPosition(1));
        Alarm opened = (Alarm) shadowOf(main).getNextStartedActivity().getSerializableExtra(Alarm.extraKey);
        assertEquals("work", opened.name);
        assertEquals(8, opened.hour);
    }

    @Test
    public void theBellTurnsAnAlarmOnAndOffAndSavesIt() {
        open();
        // The bell starts at alpha 80 while the alarm is off and turns to 255 once it is switched
        // on.
        ImageView bell = row(1).findViewById(R.id.imageAlarm);
        assertEquals(80, bell.getImageAlpha());
        bell.performClick();
        idle();
        // The row's Alarm is read from the tag on its time text to learn its stored id.
        Alarm work = (Alarm) ((TextView) row(1).findViewById(R.id.timeText)).getTag();
        assertTrue(stored(work.id).enabled);
        assertEquals(255, ((ImageView) row(1).findViewById(R.id.imageAlarm)).getImageAlpha());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This alarm will ring in "));
        // The database returns work first while the screen shows it second, so stored order and
        // screen order differ.
        assertEquals("work", storedAlarms().get(0).name);

        ((ImageView) row(1).findViewById(R.id.imageAlarm)).performClick();
        // A second click turns the alarm off again and saves that too.
        assertFalse(stored(work.id).enabled);
    }

    @Test
    public void deleteAsksFirst() {
        open();
        // The negative button cancels, so both alarms remain stored.
        row(0).findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this alarm?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, storedAlarms().size());

        // The positive button deletes row 0, the noon alarm, leaving work.
        row(0).findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The list view loses the row as well, not only the database.
        assertEquals(1, list.getChildCount());
        AlarmList left = storedAlarms();
        assertEquals(1, left.size());
        assertEquals("work", left.get(0).name);
    }

    @Test
    public void copyFromTheRowMenuAddsADisabledCopyAfterIt() {
        open();
        // The row's long-press menu appears as an AlertDialog whose list holds MenuItems; the
        // first is titled with the platform's Copy string.
        list.showContextMenuForChild(row(0));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        idle();
        assertEquals(main.getString(android.R.string.copy), ((MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle();
        // The copy is inserted right after its source at position 1, pushing work to 2, and starts
        // disabled.
        assertEquals(3, list.getCount());
        Alarm copy = (Alarm) list.getItemAtPosition(1);
        assertEquals(12, copy.hour);
        assertFalse(copy.enabled);
        assertEquals("work", ((Alarm) list.getItemAtPosition(2)).name);
        // The disabled copy is also saved, giving three stored alarms.
        assertFalse(stored(copy.id).enabled);
        assertEquals(3, storedAlarms().size());
    }
}
