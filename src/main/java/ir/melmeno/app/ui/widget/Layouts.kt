/*
 * Builds plain LinearLayout containers in code: vertical and horizontal boxes, cards, equal-width
 * grids, a horizontal scroller that opens at its start in RTL, and the refresh-scroll-content
 * stack that screens use as their body. Sizes are given in dp and converted through dp(). The
 * composites build on vbox and card, so the padding and spacing rules of vbox carry through to
 * them.
 */
package ir.melmeno.app.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ir.melmeno.app.R

/**
 * pad sets the left and right padding and top sets both top and bottom, so vbox(16) pads 16dp all
 * round while vbox(16, 4) pads 16dp at the sides and 4dp above and below.
 */
fun Context.vbox(pad: Int = 0, top: Int = pad, bg: Int = 0, gap: Int = 0): LinearLayout =
    LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(pad), dp(top), dp(pad), dp(top))
        if (bg != 0) setBackgroundResource(bg)
        if (gap > 0) {
            // The spacer is a transparent drawable gap dp tall that is placed only between
            // children, never before the first or after the last.
            dividerDrawable = GradientDrawable().apply { setSize(1, dp(gap)); setColor(0) }
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        }
    }
@JvmName("vboxOf") fun vbox(ctx: Context, pad: Int = 0, top: Int = pad, bg: Int = 0, gap: Int = 0) = ctx.vbox(pad, top, bg, gap)

fun Context.hbox(gravity: Int = Gravity.CENTER_VERTICAL): LinearLayout =
    LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; this.gravity = gravity }
@JvmName("hboxOf") fun hbox(ctx: Context, gravity: Int = Gravity.CENTER_VERTICAL) = ctx.hbox(gravity)

fun Context.card(padH: Int = 16, padV: Int = 14, mb: Int = 12): LinearLayout =
    vbox(padH, padV, R.drawable.bg_card).apply { layoutParams = lp().also { it.bottomMargin = dp(mb) } }
@JvmName("cardOf") fun card(ctx: Context, padH: Int = 16, padV: Int = 14, mb: Int = 12) = ctx.card(padH, padV, mb)

/** Rows of [cols] equal cells, [gap] dp apart, each cell as high as it asks; the last row is padded with empty cells of no height. */
fun Context.grid(cells: List<View>, cols: Int, gap: Int = 8): LinearLayout {
    val g = vbox(gap = gap)
    // chunked needs cols above zero; with 5 cells and cols 4 there are two rows, the second
    // holding one cell and three empty ones. No cells gives an empty box.
    cells.chunked(cols).forEach { rowCells ->
        val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        (0 until cols).forEach { i ->
            val v = rowCells.getOrNull(i)
            // Each cell keeps only the height from its own layout params, because the weighted
            // params added below replace the rest.
            val h = if (v == null) 0 else v.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
            // Width 0 with weight 1 splits the row equally, and every cell after the first gets
            // gap dp at its start.
            row.addView(v ?: View(this), lp(0, h, 1f).also { if (i > 0) it.marginStart = dp(gap) })
        }
        g.addView(row, lp())
    }
    return g
}
@JvmName("gridOf") fun grid(ctx: Context, cells: List<View>, cols: Int, gap: Int = 8) = ctx.grid(cells, cols, gap)

fun Context.hscroll(child: View): HorizontalScrollView =
    HorizontalScrollView(this).apply {
        isHorizontalScrollBarEnabled = false
        addView(child)
        // RTL: start (right edge) once, on the first layout.
        addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            if (v.getTag(R.id.hscroll_init) == null && v.width > 0) {
                v.setTag(R.id.hscroll_init, true)
                // The scroll is posted so it runs after the current layout pass; with a 900px
                // child in a 400px view it scrolls to 500.
                if (v.layoutDirection == View.LAYOUT_DIRECTION_RTL) v.post { v.scrollTo(child.width - v.width, 0) }
            }
        }
    }
@JvmName("hscrollOf") fun hscroll(ctx: Context, child: View) = ctx.hscroll(child)

/** refresh > scroll > padded vertical content (the Screen body). */
fun scrollBody(ctx: Context): Triple<SwipeRefreshLayout, ScrollView, LinearLayout> {
    // The content gets 16dp sides, 8dp on top and 24dp at the bottom; the caller places the
    // returned refresh layout in its own parent.
    val content = ctx.vbox().apply { setPadding(ctx.dp(16), ctx.dp(8), ctx.dp(16), ctx.dp(24)) }
    // fillViewport stretches short content to the full height of the scroll view.
    val scroll = ScrollView(ctx).apply { isFillViewport = true; addView(content) }
    val refresh = SwipeRefreshLayout(ctx).apply { addView(scroll) }
    return Triple(refresh, scroll, content)
}

fun tileCard(ctx: Context, tiles: List<View>): View =
    ctx.card(12, 14).apply { addView(ctx.grid(tiles, 4, 8)) }

fun listGroup(ctx: Context, rows: List<View>): LinearLayout =
    ctx.vbox(14, 2, R.drawable.bg_card).apply {
        layoutParams = lp().also { it.bottomMargin = ctx.dp(8) }
        // The divider drawable replaces the one set by vbox, so the rows are separated by the
        // divider line instead of empty space.
        dividerDrawable = ctx.getDrawable(R.drawable.bg_divider)
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        rows.forEach { addView(it) }
    }
