/*
 * Unit and formatting helpers shared by the widget code: dp to pixels, color resources,
 * LinearLayout params, dp margins, and turning ASCII digits into Persian ones. Each Context helper
 * reads the display density or resources of the context it is called on. faNum formats a number,
 * trims it and passes the result through fa.
 */
package ir.melmeno.app.ui.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

/**
 * The result is rounded to whole pixels; at density 2.75, dp(6) is 16.5 and rounds to 17.
 */
fun Context.dp(v: Int): Int = (v * resources.displayMetrics.density).roundToInt()
@JvmName("dpOf") fun dp(ctx: Context, v: Int): Int = ctx.dp(v)

/**
 * Unlike dp, the result is not rounded, for stroke widths and other float sizes.
 */
fun Context.dpf(v: Float): Float = v * resources.displayMetrics.density
@JvmName("dpfOf") fun dpf(ctx: Context, v: Float): Float = ctx.dpf(v)

fun Context.col(res: Int): Int = ContextCompat.getColor(this, res)
@JvmName("colOf") fun col(ctx: Context, res: Int): Int = ctx.col(res)

fun lp(w: Int = ViewGroup.LayoutParams.MATCH_PARENT, h: Int = ViewGroup.LayoutParams.WRAP_CONTENT, weight: Float = 0f) =
    LinearLayout.LayoutParams(w, h, weight)

/** dp margins on the view's current params (or a fresh [lp]). */
fun <T : View> T.margins(start: Int = 0, top: Int = 0, end: Int = 0, bottom: Int = 0): T {
    // Params that aren't MarginLayoutParams are replaced with a fresh lp(), so their width and
    // height become MATCH_PARENT by WRAP_CONTENT.
    val p = layoutParams as? ViewGroup.MarginLayoutParams ?: lp()
    val c = context
    // All four margins are set, so any side not passed is reset to 0.
    p.marginStart = c.dp(start); p.topMargin = c.dp(top); p.marginEnd = c.dp(end); p.bottomMargin = c.dp(bottom)
    layoutParams = p
    return this
}

/** ASCII digits → Persian digits; null → "". */
fun fa(v: Any?): String = (v?.toString() ?: "").map { if (it in '0'..'9') '۰' + (it - '0') else it }.joinToString("")
@JvmName("faExt") fun Any?.fa(): String = fa(this)

/** Rounded to [decimals], trailing zeros trimmed: 72.0 → "۷۲", 1.5 → "۱٫۵". */
fun faNum(v: Double, decimals: Int = 1): String {
    // Locale.US makes the decimal separator '.', which the trimming and replacement below rely on.
    var s = String.format(java.util.Locale.US, "%.${decimals}f", v)
    // Zeros are trimmed only when there is a '.', so with decimals 0 the value 100 stays "100".
    if (s.contains('.')) s = s.trimEnd('0').trimEnd('.')
    // A small negative value such as -0.04 gives "-0.0", which is trimmed to "-0" and shown as
    // "0".
    if (s == "-0") s = "0"
    return fa(s.replace('.', '٫'))
}
@JvmName("faNumExt") fun Double.faNum(): String = faNum(this)
