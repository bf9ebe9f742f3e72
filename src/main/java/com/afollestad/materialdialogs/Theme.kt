package com.afollestad.materialdialogs

import android.content.Context
import androidx.annotation.StyleRes
import com.afollestad.materialdialogs.utils.MDUtil

enum class Theme(@StyleRes val styleRes: Int) {
  LIGHT(R.style.MD_Light),
  DARK(R.style.MD_Dark);

  companion object {

    /** A dark primary text color means a light background, so the light theme is used. */
    fun inferTheme(context: Context): Theme {
      // The decision follows the textColorPrimary attribute resolved from this context's theme,
      // not a fixed setting.
      return if (with(MDUtil) {
              resolveColor(
                      context, attr = android.R.attr.textColorPrimary
              ).isColorDark()
          }) {
        LIGHT
      } else {
        DARK
      }
    }
  }
}
