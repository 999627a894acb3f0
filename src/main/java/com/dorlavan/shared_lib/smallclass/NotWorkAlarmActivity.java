/*
 * Builds in code a scrolling screen that shows a fixed explanation text and a button that opens a
 * feedback email. The title comes from an optional intent extra. The text and button are stacked
 * and centred in a vertical layout inside a ScrollView, and the action bar home item acts as back.
 */
package com.dorlavan.shared_lib.smallclass;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorlavan.shared_lib.AboutActivity;
import com.dorlavan.shared_lib.AppResources;
import com.dorlavan.shared_lib.AppUtils;
import com.dorlavan.shared_lib.BaseActivity;
import com.dorlavan.shared_lib.preference.ThemePreference;

public class NotWorkAlarmActivity extends AppCompatActivity {

    /**
     * Intent extra key for the title; callers put a String under this key.
     */
    public static String extraBeforeText = "extra_before_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view is built or set as content.
        ThemePreference.applyTheme(this);

        Bundle extras = getIntent().getExtras();
        // With no extras, or no value under the key, the title falls back to an empty string.
        String beforeText = (extras != null && extras.containsKey(extraBeforeText)) ? extras.getString(extraBeforeText) : "";
        setTitle(beforeText);

        // 5 dp converted to pixels for the screen density, used as padding on all four sides of
        // the text.
        int padding = AppUtils.dpToPx(this, 5);

        TextView textView = new TextView(this);
        textView.setText(AppResources.string.pref_not_work_alarm);
        textView.setPadding(padding, padding, padding, padding);
        // setTextAppearance(int) exists only from API 23; older versions need the overload that
        // takes a Context.
        if (Build.VERSION.SDK_INT < 23) {
            //noinspection deprecation
            textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        } else {
            textView.setTextAppearance(android.R.style.TextAppearance_Medium);
        }

        Button button = new Button(this);
        button.setTextColor(Color.WHITE);
        button.setText(AppResources.string.write_to_developer);
        // Filled with the theme's action bar colour, with white text on top.
        button.setBackgroundColor(ThemePreference.getActionBarColor(this));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.sendFeedbackEmail(NotWorkAlarmActivity.this);
            }
        });


        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(textView);
        linearLayout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The ScrollView keeps the text and button reachable when they are taller than the screen.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(linearLayout);

        setContentView(scrollView);
        BaseActivity.tintActionBar(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue = true;

        // The home item goes back and reports the event as handled; other items go to the
        // superclass, whose result is returned.
        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }
}
