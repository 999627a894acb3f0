/*
 * Runs the main screen, which shows a digital clock and a list of alarms held in an AlarmList and
 * shown by AlarmAdapter. The list is reloaded from the database each time the activity resumes.
 * Row taps open AlarmEditActivity, and row buttons toggle or delete an alarm through
 * AlarmDbHelper; in each case the Alarm is read from the tag on the row's timeText view. A long
 * press offers a copy action that inserts a disabled duplicate right after its source. As a
 * BaseActivity callback it supplies menu item ids and reacts to the 24-hour and language
 * preferences.
 */
package com.dorlavan.alarmclock;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.internal.logs.Logger;
import com.ndedev.alarmclock.free.R;
import com.dorlavan.alarmclock.edit.AlarmEditActivity;
import com.dorlavan.alarmclock.service.AlarmService;
import com.dorlavan.alarmclock.smallclass.Alarm;
import com.dorlavan.alarmclock.smallclass.AlarmList;
import com.dorlavan.shared_lib.AppUtils;
import com.dorlavan.shared_lib.BaseActivity;
import com.dorlavan.shared_lib.preference.SettingsPreferenceActivity;
import com.dorlavan.shared_lib.smallclass.DigitalClock;

public class MainActivity extends BaseActivity implements BaseActivity.BaseActivityCallback {
    private AlarmAdapter alarmAdapter;
    private ListView alarmListView;
    /**
     * The adapter is built over this same object, so it has to be refilled in place rather than
     * replaced.
     */
    private AlarmList alarms = new AlarmList();
    private DigitalClock clockView;
    /**
     * Id of the alarm whose context menu was opened most recently; -1 means none.
     */
    private long selectedAlarmId = -1;

    /**
     * The three getters below tell BaseActivity which menu items carry its remove-ads, rate and
     * about actions.
     */
    @Override
    public int getRemoveAdsItemId() {
        return R.id.menu_billing_admob;
    }

    @Override
    public int getRateItemId() {
        return R.id.menu_gplay;
    }

    @Override
    public int getAboutItemId() {
        return R.id.menu_about;
    }

    @Override
    @TargetApi(11)
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.a(this);
        setContentView(R.layout.act_main);
        tintActionBar(this, findViewById(R.id.mainLayout));
        refreshAdState();
        billing.initialize();
        this.clockView = findViewById(R.id.digitalClock);
        // The clock format is read once here and then changed only through onPrefChanged.
        this.clockView.setFormat(SettingsPreferenceActivity.is24HourFormat(this));
        this.alarmListView = findViewById(R.id.listView);
        this.alarmAdapter = new AlarmAdapter(this, R.layout.record_row, this.alarms);
        this.alarmListView.setAdapter(this.alarmAdapter);
        // Needed so that a long press on a row calls onCreateContextMenu.
        registerForContextMenu(this.alarmListView);
        this.alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's timeText view must carry its Alarm as a tag, or the cast below fails.
                TextView textView = (TextView) view.findViewById(R.id.timeText);
                Intent intent = new Intent(MainActivity.this, AlarmEditActivity.class);
                intent.putExtra(Alarm.extraKey, (Alarm) textView.getTag());
                MainActivity.this.startActivity(intent);
            }
        });
        AlarmService.start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets changes made in AlarmEditActivity appear when the user
        // returns.
        this.alarms.loadFromDatabase(this);
        this.alarmAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(this, PreferencesActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        if (view == this.alarmListView) {
            // The id is remembered here because onContextItemSelected receives only the menu item,
            // not the row.
            this.selectedAlarmId = ((Alarm) this.alarmListView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) contextMenuInfo).position)).id;
            contextMenu.setHeaderTitle(R.string.app_name);
            // The single item is later matched by its title text, not by an item id.
            contextMenu.add(android.R.string.copy);
        }
    }

    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean handled = false;
        // When no alarm was selected, the method returns false and the base class is not called.
        if (this.selectedAlarmId != -1) {
            String title = menuItem.getTitle().toString();
            Alarm source = this.alarms.findById(this.selectedAlarmId);
            if (title.equals(getString(android.R.string.copy))) {
                // The copy is disabled so that it does not ring until the user turns it on.
                Alarm alarm = new Alarm(source);
                alarm.enabled = false;
                // saveAlarm inserts when the alarm's id is -1 and updates the row with that id
                // otherwise.
                AlarmDbHelper.saveAlarm(this, alarm);
                // Placed right after its source, so a copy of the alarm at index 2 appears at
                // index 3.
                this.alarms.add(this.alarms.indexOf(source) + 1, alarm);
            }
            this.alarmAdapter.notifyDataSetChanged();
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    public void btnAddClick(View view) {
        startActivity(new Intent(this, AlarmEditActivity.class));
    }

    public void onBtnDelTitleClick(final View view) {
        // Nothing is deleted unless the user confirms the dialog.
        AppUtils.showConfirmDialog(this, getString(R.string.question_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The clicked view sits inside a row whose timeText view holds the Alarm.
                        View parent = (View) view.getParent();
                        Alarm alarm = (Alarm) ((TextView) parent.findViewById(R.id.timeText)).getTag();
                        // The row is removed from the database first, then from the in-memory list
                        // the adapter shows.
                        AlarmDbHelper.deleteAlarm(MainActivity.this, alarm.id);
                        MainActivity.this.alarms.remove(alarm);
                        MainActivity.this.alarmAdapter.notifyDataSetChanged();
                    }
                }
        );
    }

    public void onIconAlarmClick(View view) {
        Alarm alarm = (Alarm) ((TextView) ((View) view.getParent()).findViewById(R.id.timeText)).getTag();
        alarm.enabled = !alarm.enabled;
        // saveAlarm recomputes the trigger time, so turning an alarm back on stores a fresh time.
        AlarmDbHelper.saveAlarm(this, alarm);
        // The time-until message is shown only when the alarm has just been turned on.
        if (alarm.enabled) {
            AlarmService.showTimeUntilAlarm(this, alarm);
        }
        this.alarmAdapter.notifyDataSetChanged();
    }

    @Override
    public void inflateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
    }

    public String getPayloadSecret() {
        return "000";
    }

    @Override
    public void onPrefChanged(String key) {
        if (key.equals("pref_use_24hourformat")) {
            this.clockView.setFormat(SettingsPreferenceActivity.is24HourFormat(this));
        }
        // A missing value counts as "default", and choosing "default" does not restart the screen.
        if (key.equals("pref_language") && !defaultPrefs.getString(key, "default").equals("default")) {
            // Restart the activity so the new language is applied
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP clears activities above any MainActivity already in the task
            // before the new one is shown.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
