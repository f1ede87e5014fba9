/*
 * Builds TextViews in the app's font and text colors. text() creates a view and styled() applies
 * the text, size, color and typeface, falling back to system typefaces when the font resource
 * can't be loaded. The rest are presets over text: titles, muted and secondary text, section
 * headers, group labels and pills, with fixed sizes and dp padding.
 */
package ir.melmeno.app.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import ir.melmeno.app.R

internal fun Context.font(bold: Boolean): Typeface? =
    try { resources.getFont(if (bold) R.font.vazirmatn_bold else R.font.vazirmatn_regular) } catch (_: Exception) { null }

/**
 * color is a color resource id, resolved with col, not a color value.
 */
fun Context.text(s: String, size: Float = 14f, color: Int = R.color.colorTextPrimary, bold: Boolean = false): TextView =
    TextView(this).styled(s, size, color, bold)
/**
 * The JvmName keeps this Java entry point apart from the extension, since both would compile to
 * the same JVM signature.
 */
@JvmName("textOf") fun text(ctx: Context, s: String, size: Float = 14f, color: Int = R.color.colorTextPrimary, bold: Boolean = false) =
    ctx.text(s, size, color, bold)

/** Gives [s] to this view in the app's font, at [size] sp, in [color]. */
internal fun <T : TextView> T.styled(s: String, size: Float, color: Int, bold: Boolean): T = apply {
    text = s
    // TextView.textSize is in sp.
    textSize = size
    setTextColor(context.col(color))
    // A null font picks the system bold or regular typeface to match bold.
    typeface = context.font(bold) ?: if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
}

fun Context.title(s: String, size: Float = 16f): TextView = text(s, size, R.color.colorTextPrimary, bold = true)
@JvmName("titleOf") fun title(ctx: Context, s: String, size: Float = 16f) = ctx.title(s, size)

fun Context.muted(s: String, size: Float = 12.5f): TextView = text(s, size, R.color.colorTextMuted)
@JvmName("mutedOf") fun muted(ctx: Context, s: String, size: Float = 12.5f) = ctx.muted(s, size)

fun Context.secondary(s: String, size: Float = 13.5f): TextView = text(s, size, R.color.colorTextSecondary)
@JvmName("secondaryOf") fun secondary(ctx: Context, s: String, size: Float = 13.5f) = ctx.secondary(s, size)

fun Context.sectionTitle(s: String): TextView =
    text(s, 16f, bold = true).apply { setPadding(dp(4), dp(14), dp(4), dp(8)) }

fun sectionHeader(ctx: Context, title: String, trailing: String? = null): View =
    ctx.hbox().apply {
        setPadding(ctx.dp(4), ctx.dp(16), ctx.dp(4), ctx.dp(8))
        // The weighted title takes the free width, so the trailing label sits at the end of the
        // row.
        addView(ctx.title(title).apply { layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) })
        // With a null trailing label only the title is added.
        if (trailing != null) addView(ctx.muted(trailing).apply { layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT) })
    }

fun groupLabel(ctx: Context, s: String): TextView =
    ctx.muted(s, 12f).apply { setPadding(ctx.dp(8), ctx.dp(14), ctx.dp(8), ctx.dp(6)) }

fun Context.pill(s: String, color: Int = R.color.colorTextSecondary): TextView =
    text(s, 11.5f, color).apply {
        setBackgroundResource(R.drawable.bg_pill_neutral)
        setPadding(dp(10), dp(3), dp(10), dp(3))
        gravity = Gravity.CENTER
        // The params are LinearLayout ones with a 6dp end margin, so pills are spaced when set
        // side by side in a horizontal LinearLayout.
        layoutParams = lp(LinearLayout.LayoutParams.WRAP_CONTENT).also { it.marginEnd = dp(6) }
    }
@JvmName("pillOf") fun pill(ctx: Context, s: String, color: Int = R.color.colorTextSecondary) = ctx.pill(s, color)
