/*
 * Applies the light or dark color scheme to an activity's bars by comparing Settings.theme with
 * R.style.AppTheme, and converts dp to pixels. changeSystemColor colors the action bar, toolbar
 * title and first menu icon, then calls setStatusBarColor. That method does nothing below
 * Lollipop, uses a fallback color before Marshmallow, and from Marshmallow also switches the
 * status bar icons between light and dark.
 */
package com.draviria.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.draviria.lib.R;
import com.draviria.lib.chart.Settings;

public class AndroidUtils {
    public static void changeSystemColor(AppCompatActivity context, Toolbar toolbar, Menu menu) {
        int actionBarColor;
        int actionBarTitleColor;
        // Any theme other than R.style.AppTheme takes the dark branch.
        if (Settings.theme == R.style.AppTheme) {
            actionBarColor = ContextCompat.getColor(context, R.color.colorPrimary);
            actionBarTitleColor = ContextCompat.getColor(context, R.color.toolbarTextColor);
            // The menu must already hold at least one item, whose icon is swapped to match the
            // theme.
            menu.getItem(0).setIcon(ContextCompat.getDrawable(context, R.drawable.ic_brightness_2_gray_36dp));
        } else {
            actionBarColor = ContextCompat.getColor(context, R.color.darkColorPrimary);
            actionBarTitleColor = ContextCompat.getColor(context, R.color.darkToolbarTextColor);
            menu.getItem(0).setIcon(ContextCompat.getDrawable(context, R.drawable.ic_brightness_2_white_36dp));
        }
        setStatusBarColor(context);
        // The bar background and toolbar title change only when the activity has a support action
        // bar.
        if (context.getSupportActionBar() != null) {
            context.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setTitleTextColor(actionBarTitleColor);
            }
        }
    }

    public static void setStatusBarColor(Activity activity) {
        int statusBarColor;
        int notSupportedStatusBarColor;
        if (Settings.theme == R.style.AppTheme) {
            statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimaryDark);
            notSupportedStatusBarColor = ContextCompat.getColor(activity, R.color.colorPrimaryDarkSupported);
        } else {
            statusBarColor = ContextCompat.getColor(activity, R.color.darkColorPrimaryDark);
            notSupportedStatusBarColor = ContextCompat.getColor(activity, R.color.darkColorPrimaryDarkSupported);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status must be cleared and bar backgrounds drawn, or setStatusBarColor
            // has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The light status bar flag exists only from Marshmallow, so older versions get the
            // separate fallback color.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                window.setStatusBarColor(statusBarColor);

                // Adds or clears only the light status bar bit, keeping the other visibility
                // flags.
                if (Settings.theme == R.style.AppTheme) {
                    window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } else {
                window.setStatusBarColor(notSupportedStatusBarColor);
            }
        }
    }

    /**
     * Multiplies by display density, e.g. 8 dp at density 2.0 gives 16 px.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
