/*
 * Shows an About screen built in code: the app name, a version line and a button. The button opens
 * a mail composer addressed to the feedback address. The version comes from the package manager
 * and is also used in the mail subject. sendFeedbackEmail is static and public, so other screens
 * can start the same mail.
 */
package com.dorlavan.shared_lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavan.shared_lib.preference.ThemePreference;

/**
 * The app's name, its version and a button that writes to the developer.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before any views are created, so the views are built in the chosen
        // theme.
        ThemePreference.applyTheme(this);
        setTitle(R.string.about);

        TextView nameView = new TextView(this);
        nameView.setText(R.string.app_name);
        nameView.setTextSize(22);
        TextView versionView = new TextView(this);
        // If the version cannot be found, the version argument is an empty string.
        versionView.setText(getString(R.string.version, getVersionName(this)));
        Button button = new Button(this);
        button.setText(R.string.write_to_developer);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackEmail(AboutActivity.this);
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(nameView);
        layout.addView(versionView);
        layout.addView(button);
        setContentView(layout);
        // The action bar is tinted after the content view is set. tintActionBar does nothing if
        // there is no action bar.
        BaseActivity.tintActionBar(this);
    }

    private static String getVersionName(Activity activity) {
        try {
            // The flags value 0 asks for the basic package info only, which is enough to read
            // versionName.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version leaves the version line and the mail subject without a number.
            return "";
        }
    }

    /**
     * Opens a mail composer to the address in feedback_email, with the app's name and version as
     * subject.
     */
    public static void sendFeedbackEmail(Activity activity) {
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + getVersionName(activity));
        activity.startActivity(intent);
    }
}
