/*
 * Robolectric tests of the settings screen and of the shared library's parts of the main screen:
 * list and seek-bar preferences, the options menu entries, the 24-hour and language settings, the
 * theme colour and the help page. Most tests open PreferencesActivity through settings, or follow
 * the Intent an action starts into a newly built activity. Tests that change process-wide state,
 * the default Locale and the test purchase flag, restore it in a finally block so later tests are
 * unaffected.
 */
package com.dorlavan.alarmclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ndedev.alarmclock.free.R;
import com.dorlavan.alarmclock.edit.SeekBarPreference;
import com.dorlavan.shared_lib.AboutActivity;
import com.dorlavan.shared_lib.BaseActivity;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerDialog;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerPanelView;
import com.dorlavan.shared_lib.smallclass.NotWorkAlarmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import appstore.StoreBilling;

/**
 * The settings screen and the shared library's parts of the main screen.
 */
public class SettingsTest extends AppTest {

    /**
     * setupActivity runs the activity up to resumed, so its preferences are inflated and
     * findPreference works at once.
     */
    private PreferencesActivity settings() {
        return Robolectric.setupActivity(PreferencesActivity.class);
    }

    private Intent started(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls step through
        // the started activities in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void durationListsShowTheirLabelsAndTheChoice() {
        PreferencesActivity settings = settings();
        ListPreference smoothness = (ListPreference) settings.findPreference("pref_time_of_smoothness");
        // Before any choice the summaries show the defaults, 2 min for smoothness and 1 min for
        // snooze.
        assertArrayEquals(new String[]{"30 s", "45 s", "60 s", "90 s", "2 min", "5 min"}, smoothness.getEntries());
        assertEquals("2 min", smoothness.getSummary());
        assertEquals("1 min", settings.findPreference("pref_snooze_auto").getSummary());

        ListPreference disable = (ListPreference) settings.findPreference("pref_disable_auto");
        // Entry 0 is the Not selected choice and entry 9 is 60 min.
        assertEquals("Not selected", disable.getEntries()[0]);
        assertEquals("60 min", disable.getEntries()[9]);
        // setValue both changes the summary to the chosen label, 5 s, and writes the value string
        // "5" to the default preferences.
        disable.setValue("5");
        assertEquals("5 s", settings.findPreference("pref_disable_auto").getSummary());
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_disable_auto", null));
    }

    @Test
    public void theBrightnessBarStoresAndAppliesItsValue() {
        PreferencesActivity settings = settings();
        SeekBarPreference brightness = (SeekBarPreference) settings.findPreference("pref_brightness");
        // getView builds the row: child 0 is the label and child 1 a layout whose second child is
        // the SeekBar.
        ViewGroup view = (ViewGroup) brightness.getView(null, settings.getListView());
        TextView label = (TextView) view.getChildAt(0);
        SeekBar bar = (SeekBar) ((LinearLayout) view.getChildAt(1)).getChildAt(1);
        assertEquals("Brightness: system", label.getText().toString());
        // Max 255 maps onto window brightness: 51 / 255 = 0.2, shown as 20%.
        assertEquals(255, bar.getMax());
        bar.setProgress(51);
        // setProgress alone does not end a drag, so onStopTrackingTouch is called directly to
        // store and apply the value.
        brightness.onStopTrackingTouch(bar);
        assertEquals("Brightness: 20%", label.getText().toString());
        assertEquals(51, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_brightness", 0));
        assertEquals(0.2f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
        bar.setProgress(0);
        brightness.onStopTrackingTouch(bar);
        // Progress 0 means the system setting: screenBrightness becomes -1, the value Android
        // reads as no override.
        assertEquals(-1f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void theMainMenu() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // RoboMenu lets the test create the options menu without showing it and look up items by
        // id.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
        assertEquals(PreferencesActivity.class.getName(), started(main).getComponent().getClassName());
        // Rating opens the app's store details page with ACTION_VIEW.
        main.onOptionsItemSelected(menu.findItem(R.id.menu_gplay));
        Intent rate = started(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.ndedev.alarmclock.free", rate.getDataString());

        main.onOptionsItemSelected(menu.findItem(R.id.menu_about));
        // The about screen is built from the intent the menu started, so it sees exactly the
        // extras the menu set.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(main)).setup().get();
        // The about layout's children are the title, the version and then a mail entry.
        ViewGroup aboutLayout = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Alarm Clock", ((TextView) aboutLayout.getChildAt(0)).getText().toString());
        assertEquals("Version 1.0", ((TextView) aboutLayout.getChildAt(1)).getText().toString());
        // The mail entry sends ACTION_SENDTO to a mailto address, with name and version as the
        // subject.
        aboutLayout.getChildAt(2).performClick();
        Intent mail = started(about);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Alarm Clock 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Before any purchase, the remove-ads entry leaves the banner visible.
        main.onOptionsItemSelected(menu.findItem(R.id.menu_billing_admob));
        assertEquals(View.VISIBLE, main.findViewById(R.id.adBanner).getVisibility());
        // Once the item counts as purchased, the same entry hides its menu item and sets the
        // banner to GONE.
        StoreBilling.setPurchasedInTest(BaseActivity.REMOVE_ADS_ITEM, true);
        try {
            main.onOptionsItemSelected(menu.findItem(R.id.menu_billing_admob));
            assertFalse(menu.findItem(R.id.menu_billing_admob).isVisible());
            assertEquals(View.GONE, main.findViewById(R.id.adBanner).getVisibility());
        } finally {
            // Reset in finally so a failing assertion cannot leave the purchase set for later
            // tests.
            StoreBilling.setPurchasedInTest(BaseActivity.REMOVE_ADS_ITEM, false);
        }
    }

    /** Records the keys that reach onPrefChanged. */
    public static class RecordingMainActivity extends MainActivity {
        /**
         * Keys are kept in arrival order; only keys that reach onPrefChanged appear.
         */
        final List<String> changed = new ArrayList<>();

        @Override
        public void onPrefChanged(String key) {
            changed.add(key);
            // Calling super keeps the screen's normal handling so its clock and list still change.
            super.onPrefChanged(key);
        }
    }

    @Test
    public void the24HourSettingChangesTheClockAndTheList() {
        // The main screen is paused before the settings change, as when the user leaves it for
        // settings.
        ActivityController<RecordingMainActivity> controller = Robolectric.buildActivity(RecordingMainActivity.class).setup();
        RecordingMainActivity main = controller.get();
        controller.pause();
        PreferencesActivity settings = settings();
        // The 24-hour entry is toggled by a click, then pref_shake_phone is changed as a second
        // key.
        clickPreference(settings, "pref_use_24hourformat");
        ((ListPreference) settings.findPreference("pref_shake_phone")).setValue("2");
        idle();
        assertTrue(main.changed.contains("pref_use_24hourformat"));
        // pref_shake_phone changed as well but never reached onPrefChanged, so not every key is
        // forwarded.
        assertFalse(main.changed.contains("pref_shake_phone"));
        controller.resume();
        // After resume, advancing the looper by a second runs the clock's delayed updates.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TextView clock = (TextView) ((ViewGroup) main.findViewById(R.id.digitalClock)).getChildAt(0);
        // A 24-hour reading has five characters, such as 14:05, and the clock's second child is
        // left empty.
        assertEquals(5, clock.getText().length());
        assertEquals("", ((TextView) ((ViewGroup) main.findViewById(R.id.digitalClock)).getChildAt(1)).getText().toString());
        ListView list = main.findViewById(R.id.listView);
        // The noon alarm now reads 12:00 instead of 12:00 PM.
        assertEquals("12:00", ((TextView) list.getChildAt(0).findViewById(R.id.timeText)).getText().toString());
    }

    @Test
    public void aLanguageChoiceRestartsTheMainScreenInIt() {
        // The language setting changes the process-wide default locale, so it is saved here and
        // restored in finally.
        Locale before = Locale.getDefault();
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            ListPreference language = (ListPreference) settings().findPreference("pref_language");
            assertArrayEquals(new String[]{"System language", "English", "Deutsch"}, language.getEntries());
            // default follows the system; en and de are locale codes.
            assertArrayEquals(new String[]{"default", "en", "de"}, language.getEntryValues());
            language.setValue("de");
            // Choosing a language finishes the main screen, which starts itself again with the
            // intent read next.
            assertTrue(main.isFinishing());
            // The restarted screen is built from that intent, and its button and weekday labels
            // appear in German.
            MainActivity restarted = Robolectric.buildActivity(MainActivity.class, started(main)).setup().get();
            idle();
            assertEquals("Wecker hinzufügen", ((Button) restarted.findViewById(R.id.btnAdd)).getText().toString());
            ListView list = restarted.findViewById(R.id.listView);
            assertEquals("Mo., Di., Mi., Do., Fr.", ((TextView) list.getChildAt(1).findViewById(R.id.summaryText)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aThemeColourTintsTheScreensOpenedAfter() {
        clickPreference(settings(), "pref_theme_color");
        // Clicking the entry opens a ColorPickerDialog; the test sets its new colour panel to
        // 0xff336600.
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ((ColorPickerPanelView) dialog.findViewById(R.id.new_color_panel)).setColor(0xff336600);
        // OK stores the chosen colour under the preference key.
        dialog.findViewById(R.id.btn_ok).performClick();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A main screen opened afterwards paints its main layout with the stored colour.
        assertEquals(0xff336600, ((ColorDrawable) main.findViewById(R.id.mainLayout).getBackground()).getColor());
    }

    @Test
    public void theAlarmDoesNotWorkEntry() {
        PreferencesActivity settings = settings();
        // The entry starts NotWorkAlarmActivity, which is built from that intent.
        clickPreference(settings, "pref_not_work_alarm");
        NotWorkAlarmActivity help = Robolectric.buildActivity(NotWorkAlarmActivity.class, started(settings)).setup().get();
        assertEquals("Alarm does not work?", help.getTitle().toString());
        // The help layout is a ScrollView holding a LinearLayout: first the help text, then a mail
        // entry.
        LinearLayout layout = (LinearLayout) ((ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.pref_not_work_alarm), ((TextView) layout.getChildAt(0)).getText().toString());
        // The mail entry starts an ACTION_SENDTO intent.
        layout.getChildAt(1).performClick();
        assertEquals(Intent.ACTION_SENDTO, started(help).getAction());
    }
}
