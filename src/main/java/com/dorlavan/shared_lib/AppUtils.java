/*
 * Small helpers shared by the screens: dp to pixel conversion, an OK/Cancel dialog, a plural day
 * count and a long toast.
 */
package com.dorlavan.shared_lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class AppUtils {

    public static int dpToPx(Context context, int dp) {
        // At a density of 1.5, 10 dp gives 15 px. The result is rounded to the nearest pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The confirming button calls the listener; the cancelling one only closes the dialog.
     */
    public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // A null listener on Cancel means that button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static String formatDays(Context context, int days) {
        // The quantity picks the plural form and is also the format argument, so 1 and 5 can use
        // different words.
        return context.getResources().getQuantityString(R.plurals.days, days, days);
    }

    public static void showInfoToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
