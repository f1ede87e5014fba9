/*
 * Loads the bold Vazirmatn font on API 26 and above, and returns null on older versions or if
 * loading throws.
 */
package ir.melmeno.app.ui.pomodoro

import android.graphics.Typeface
import android.os.Build
import android.view.View
import ir.melmeno.app.R

fun View.boldFont(): Typeface? =
    if (Build.VERSION.SDK_INT >= 26)
        try { resources.getFont(R.font.vazirmatn_bold) } catch (_: Exception) { null }
    else null
