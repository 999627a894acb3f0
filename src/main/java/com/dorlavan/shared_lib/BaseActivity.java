/*
 * Common base for the main screen. In onCreate it applies the theme and any chosen language before
 * super.onCreate, then listens for preference changes until onDestroy. The subclass must also
 * implement BaseActivityCallback. It is cast to that interface to supply menu item ids, to fill
 * the menu and to receive changes of tracked keys. refreshAdState uses the billing state to show
 * or hide both the ad banner and the remove-ads menu item.
 */
package com.dorlavan.shared_lib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorlavan.shared_lib.preference.SettingsPreferenceActivity;
import com.dorlavan.shared_lib.preference.ThemePreference;

import java.util.Locale;

import appstore.StoreBilling;

/**
 * Base of the app's main screen: theme, language, options menu, ad state and tracked settings.
 * A subclass implements BaseActivityCallback.
 */
public abstract class BaseActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The product id that is bought and checked to turn ads off.
     */
    public static final String REMOVE_ADS_ITEM = "remove_ads";

    protected SharedPreferences defaultPrefs;
    /**
     * Each activity instance creates its own billing object in onCreate.
     */
    protected StoreBilling billing;
    private Menu optionsMenu;

    /**
     * The activity itself is cast to this interface, so a subclass that does not implement it
     * throws ClassCastException on first use.
     */
    public interface BaseActivityCallback {
        int getRemoveAdsItemId();

        int getRateItemId();

        int getAboutItemId();

        void inflateOptionsMenu(Menu menu);

        void onPrefChanged(String key);

        String getPayloadSecret();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preferences, theme and locale are set up before super.onCreate, so the window and
        // views are built with them.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        billing = new StoreBilling();
        ThemePreference.applyTheme(this);
        String language = defaultPrefs.getString("pref_language", "default");
        // The value "default" keeps the system language. A code such as "de" becomes both the JVM
        // default locale and the resources' locale.
        if (!language.equals("default")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = getResources().getConfiguration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister in onDestroy.
        defaultPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only keys in SettingsPreferenceActivity's shared tracked set reach the subclass.
        if (SettingsPreferenceActivity.isTracked(key)) {
            ((BaseActivityCallback) this).onPrefChanged(key);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ((BaseActivityCallback) this).inflateOptionsMenu(menu);
        // The menu is kept so that refreshAdState can change the remove-ads item later. Until this
        // runs, the menu is null and that step is skipped.
        optionsMenu = menu;
        refreshAdState();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BaseActivityCallback callback = (BaseActivityCallback) this;
        int id = item.getItemId();
        if (id == callback.getRemoveAdsItemId()) {
            // The ad state is refreshed right after the purchase call, and it shows whatever
            // isPurchased reports at that moment.
            billing.purchase(REMOVE_ADS_ITEM, callback.getPayloadSecret());
            refreshAdState();
        } else if (id == callback.getRateItemId()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } else if (id == callback.getAboutItemId()) {
            startActivity(new Intent(this, AboutActivity.class));
        } else {
            // Items not handled here go to the superclass, and its result is returned.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The ad banner and the remove-ads item show until the remove-ads item is bought.
     */
    protected void refreshAdState() {
        boolean showAds = !billing.isPurchased(REMOVE_ADS_ITEM);
        // The banner may be missing from the layout, so it is only shown or hidden when it exists.
        View banner = findViewById(R.id.adBanner);
        if (banner != null) {
            banner.setVisibility(showAds ? View.VISIBLE : View.GONE);
        }
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(((BaseActivityCallback) this).getRemoveAdsItemId());
            if (item != null) {
                item.setVisible(showAds);
            }
        }
    }

    public static void tintActionBar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Themes without an action bar give null, and then nothing is tinted.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ThemePreference.getActionBarColor(activity)));
        }
    }

    public static void tintActionBar(AppCompatActivity activity, View view) {
        tintActionBar(activity);
        // The extra view gets the same colour as the action bar.
        view.setBackgroundColor(ThemePreference.getActionBarColor(activity));
    }
}
