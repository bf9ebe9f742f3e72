/*
 * Holds the app-wide theme style resource as a mutable static.
 */
package com.draviria.lib.chart;

import com.draviria.lib.R;

public class Settings {
    public static int theme = R.style.AppTheme;
}
