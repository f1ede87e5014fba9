package ir.melmeno.app.ui.base

import android.content.Context
import android.content.res.Configuration
import android.view.ContextThemeWrapper

/** App appearance: 0 follows the system, 1 light, 2 dark (prefs "quantum_ui"). */
object ThemePrefs {
    private const val KEY = "theme_mode"

    private fun prefs(ctx: Context) = ctx.getSharedPreferences("quantum_ui", Context.MODE_PRIVATE)

    fun get(ctx: Context): Int = prefs(ctx).getInt(KEY, 0)

    /** Stores the mode; the caller recreates the activity to show it. */
    fun set(ctx: Context, mode: Int) { prefs(ctx).edit().putInt(KEY, mode).apply() }

    fun isNight(ctx: Context): Boolean = when (get(ctx)) {
        1 -> false
        2 -> true
        else -> (ctx.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    /** Sets the activity's night bits from the stored mode; call from attachBaseContext, before resources load. */
    fun apply(ctx: Context) {
        val night = when (get(ctx)) { 1 -> Configuration.UI_MODE_NIGHT_NO; 2 -> Configuration.UI_MODE_NIGHT_YES; else -> return }
        (ctx as? ContextThemeWrapper)?.applyOverrideConfiguration(Configuration().apply { uiMode = night })
    }
}
