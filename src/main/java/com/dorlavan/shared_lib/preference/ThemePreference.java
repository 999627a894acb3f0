/*
 * Stores the user's theme colour as an int under one fixed key and reads it back, falling back to
 * the theme_default colour resource when nothing is stored. Clicking the entry opens a
 * ColorPickerDialog preset to the current colour. A pick writes the new int and refreshes the
 * entry, and screens opened later read it through getActionBarColor.
 */
package com.dorlavan.shared_lib.preference;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.dorlavan.shared_lib.R;
import com.dorlavan.shared_lib.colorpickerdialog.ColorPickerDialog;

/**
 * Lets the user pick the theme colour, which tints the action bars of the screens opened after it.
 */
public class ThemePreference extends Preference {
    static final String KEY = "pref_theme_color";

    public ThemePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Forcing the key ties persistInt to the key getActionBarColor reads, whatever key the
        // layout declares.
        setKey(KEY);
    }

    public static int getActionBarColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(KEY, context.getResources().getColor(R.color.theme_default));
    }

    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    @Override
    protected void onClick() {
        ColorPickerDialog dialog = new ColorPickerDialog(getContext(), getActionBarColor(getContext()));
        dialog.setColorListener(new ColorPickerDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color) {
                persistInt(color);
                notifyChanged();
            }
        });
        dialog.show();
    }
}
