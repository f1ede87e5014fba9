/*
 * Builds the app's small reusable views in code: buttons, chips, inputs with an optional password
 * toggle, icons, segmented tabs, progress bars, a spinner, empty states, tiles, list rows and
 * alert cards. Each builder styles a new view from drawable and colour resources, sizes it with
 * dp, and attaches layout params and click handlers, so callers only add the result to a
 * container. Several come as a Context extension plus a plain function that takes ctx first and
 * delegates to it.
 */
package ir.melmeno.app.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import ir.melmeno.app.R

/**
 * The text colour follows bg: the glass button gets the primary text colour, and every other
 * background gets white.
 */
fun Context.button(label: String, bg: Int = R.drawable.bg_button_primary, action: () -> Unit): TextView =
    text(label, 14f, if (bg == R.drawable.bg_button_glass) R.color.colorTextPrimary else R.color.white, bold = true).apply {
        gravity = Gravity.CENTER
        setBackgroundResource(bg)
        setPadding(dp(16), dp(12), dp(16), dp(12))
        setOnClickListener { action() }
    }
/**
 * An extension compiles to a static method that takes the receiver as its first parameter, so this
 * plain overload would have the same JVM signature. JvmName gives it a distinct one.
 */
@JvmName("buttonOf") fun button(ctx: Context, label: String, bg: Int = R.drawable.bg_button_primary, action: () -> Unit) = ctx.button(label, bg, action)

/** A chip's text colour follows its fill, so a caller that swaps only the fill keeps the text readable. */
private class Chip(ctx: Context) : TextView(ctx) {
    // Any other resource id leaves the text colour unchanged.
    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        when (resid) {
            R.drawable.bg_button_primary -> setTextColor(context.col(R.color.white))
            R.drawable.bg_pill_neutral -> setTextColor(context.col(R.color.colorTextSecondary))
        }
    }
}

/**
 * active sets both the initial text colour and the fill, and the Chip override then applies the
 * matching colour again. Without onClick, no listener is attached.
 */
fun Context.chip(label: String, active: Boolean = false, onClick: (() -> Unit)? = null): TextView =
    Chip(this).styled(label, 12.5f, if (active) R.color.white else R.color.colorTextSecondary, false).apply {
        gravity = Gravity.CENTER
        setBackgroundResource(if (active) R.drawable.bg_button_primary else R.drawable.bg_pill_neutral)
        setPadding(dp(14), dp(7), dp(14), dp(7))
        // The chip wraps its content and leaves 6dp after itself, so chips in a row don't touch.
        layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT).also { it.marginEnd = dp(6) }
        if (onClick != null) setOnClickListener { onClick() }
    }
@JvmName("chipOf") fun chip(ctx: Context, label: String, active: Boolean = false, onClick: (() -> Unit)? = null) = ctx.chip(label, active, onClick)

/** [number] and [numeric] both mean a numeric keyboard. */
fun Context.input(hint: String, multiline: Boolean = false, number: Boolean = false, numeric: Boolean = false): EditText =
    EditText(this).apply {
        this.hint = hint
        textSize = 14f
        setTextColor(col(R.color.colorTextPrimary))
        setHintTextColor(col(R.color.colorTextMuted))
        font(false)?.let { typeface = it }
        setBackgroundResource(R.drawable.bg_input)
        setPadding(dp(14), dp(11), dp(14), dp(11))
        // number wins over multiline, so such a field gets the plain number class. The min lines
        // and top gravity below are still applied.
        inputType = when {
            number || numeric -> InputType.TYPE_CLASS_NUMBER
            multiline -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            else -> InputType.TYPE_CLASS_TEXT
        }
        if (multiline) { minLines = 3; gravity = Gravity.TOP or Gravity.START }
        layoutParams = lp().also { it.bottomMargin = dp(10) }
    }
@JvmName("inputOf") fun input(ctx: Context, hint: String, multiline: Boolean = false, number: Boolean = false, numeric: Boolean = false) =
    ctx.input(hint, multiline, number, numeric)

/** Eye icon at the end; tapping it shows/hides the password and keeps the cursor. */
fun EditText.addPasswordToggle() {
    // Lives in the closure, so each field keeps its own state, which starts hidden.
    var shown = false
    fun paint() {
        // This places the icon as the end drawable with a muted tint, and it clears any start, top
        // or bottom drawables on the field.
        val d: Drawable? = context.getDrawable(if (shown) R.drawable.ic_eye_off else R.drawable.ic_eye)
        d?.setTint(context.col(R.color.colorTextMuted))
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, d, null)
    }
    paint()
    setOnTouchListener { v, e ->
        val d = compoundDrawablesRelative[2]
        if (e.action == MotionEvent.ACTION_UP && d != null) {
            // The hit zone is the icon width plus drawable padding plus end padding, measured from
            // the end edge, which is on the left in RTL. Example: an icon of 48px, padding 0 and
            // paddingEnd 42 give w = 90, so in a 600px LTR field taps at x ≥ 510 toggle.
            val w = d.bounds.width() + compoundDrawablePadding + paddingEnd
            val hit = if (v.layoutDirection == View.LAYOUT_DIRECTION_RTL) e.x <= w else e.x >= v.width - w
            if (hit) {
                val sel = selectionEnd
                shown = !shown
                // A null transformation shows plain text; the password method masks it.
                transformationMethod = if (shown) null else PasswordTransformationMethod.getInstance()
                paint()
                if (sel >= 0) setSelection(sel.coerceAtMost(text.length))
                // Consuming the toggle tap keeps the EditText from also acting on it. Every other
                // event returns false and gets normal handling.
                return@setOnTouchListener true
            }
        }
        false
    }
}

fun Context.headerIcon(icon: Int, desc: String, onClick: () -> Unit): ImageView =
    ImageView(this).apply {
        setImageResource(icon)
        setBackgroundResource(R.drawable.bg_glass_round)
        imageTintList = ColorStateList.valueOf(col(R.color.colorTextPrimary))
        contentDescription = desc
        setPadding(dp(8), dp(8), dp(8), dp(8))
        // A 36dp square with 8dp padding leaves a 20dp glyph; marginStart spaces icons in a header
        // row.
        layoutParams = LinearLayout.LayoutParams(dp(36), dp(36)).also { it.marginStart = dp(6) }
        setOnClickListener { onClick() }
    }
@JvmName("headerIconOf") fun headerIcon(ctx: Context, icon: Int, desc: String, onClick: () -> Unit) = ctx.headerIcon(icon, desc, onClick)

fun circleIcon(ctx: Context, icon: Int, desc: String, sizeDp: Int, bg: Int = R.drawable.bg_circle_glass,
               tint: Int = R.color.colorTextPrimary, onClick: () -> Unit): ImageView =
    ImageView(ctx).apply {
        setImageResource(icon)
        setBackgroundResource(bg)
        imageTintList = ColorStateList.valueOf(ctx.col(tint))
        contentDescription = desc
        // The padding is a quarter of the size on each side, so a 40dp circle shows a 20dp icon.
        val p = ctx.dp(sizeDp) / 4
        setPadding(p, p, p, p)
        layoutParams = LinearLayout.LayoutParams(ctx.dp(sizeDp), ctx.dp(sizeDp))
        setOnClickListener { onClick() }
    }

/**
 * Items share the width equally through weight 1. Only the index equal to selected gets bold text
 * and the on background, so an out-of-range index highlights nothing. onSelect only reports the
 * index; the caller must rebuild the control to move the highlight.
 */
fun segmented(ctx: Context, items: List<String>, selected: Int, onSelect: (Int) -> Unit): View =
    ctx.hbox().apply {
        setBackgroundResource(R.drawable.bg_segment)
        setPadding(ctx.dp(4), ctx.dp(4), ctx.dp(4), ctx.dp(4))
        layoutParams = lp().also { it.topMargin = ctx.dp(4); it.bottomMargin = ctx.dp(4) }
        items.forEachIndexed { i, s ->
            val on = i == selected
            addView(ctx.text(s, 13f, if (on) R.color.white else R.color.colorTextSecondary, bold = on).apply {
                gravity = Gravity.CENTER
                setPadding(0, ctx.dp(8), 0, ctx.dp(8))
                if (on) setBackgroundResource(R.drawable.bg_segment_on)
                layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                setOnClickListener { onSelect(i) }
            })
        }
    }

fun selectableBg(ctx: Context): Int =
    TypedValue().also { ctx.theme.resolveAttribute(android.R.attr.selectableItemBackground, it, true) }.resourceId

fun dot(ctx: Context, res: Int, sizeDp: Int, gapEndDp: Int): View =
    View(ctx).apply {
        setBackgroundResource(res)
        layoutParams = LinearLayout.LayoutParams(ctx.dp(sizeDp), ctx.dp(sizeDp)).also { it.marginEnd = ctx.dp(gapEndDp) }
    }

/** A track with a fill at [fraction] (0..1) of its width. */
fun Context.progressBar(fraction: Float, fill: Int = R.drawable.bg_button_primary, heightDp: Int = 8,
                        track: Int = R.drawable.bg_input): View =
    LinearLayout(this).apply {
        setBackgroundResource(track)
        // With weightSum 1 and a zero-width child weighted by fraction, the fill takes that share
        // of the width: 0.35 fills 35%. coerceIn maps -0.2 to empty and 1.5 to full.
        weightSum = 1f
        addView(View(this@progressBar).apply { setBackgroundResource(fill) },
            lp(0, ViewGroup.LayoutParams.MATCH_PARENT, fraction.coerceIn(0f, 1f)))
        layoutParams = lp(ViewGroup.LayoutParams.MATCH_PARENT, dp(heightDp))
    }
@JvmName("progressBarOf") fun progressBar(ctx: Context, fraction: Float, fill: Int = R.drawable.bg_button_primary, heightDp: Int = 8,
                                          track: Int = R.drawable.bg_input) = ctx.progressBar(fraction, fill, heightDp, track)

fun Context.spinner(): View =
    LinearLayout(this).apply {
        gravity = Gravity.CENTER
        setPadding(0, dp(32), 0, dp(32))
        addView(ProgressBar(this@spinner).apply { indeterminateTintList = ColorStateList.valueOf(col(R.color.colorPrimary)) },
            LinearLayout.LayoutParams(dp(36), dp(36)))
        layoutParams = lp()
    }
@JvmName("spinnerOf") fun spinner(ctx: Context) = ctx.spinner()

fun Context.empty(msg: String, icon: String): View =
    vbox(24, 40).apply {
        gravity = Gravity.CENTER_HORIZONTAL
        addView(text(icon, 44f).apply { gravity = Gravity.CENTER })
        addView(muted(msg, 14f).apply { gravity = Gravity.CENTER; setPadding(0, dp(10), 0, 0) })
    }
@JvmName("emptyOf") fun empty(ctx: Context, msg: String, icon: String) = ctx.empty(msg, icon)

/** A rounded icon on a tile with its label below; [bg] 0 means the default tile. */
fun iconTile(ctx: Context, icon: Int, bg: Int, label: String, onClick: () -> Unit): View =
    ctx.vbox(0, 8).apply {
        gravity = Gravity.CENTER_HORIZONTAL
        addView(ImageView(ctx).apply {
            setImageResource(icon)
            setBackgroundResource(if (bg != 0) bg else R.drawable.bg_tile_tint)
            val p = ctx.dp(12); setPadding(p, p, p, p)
        }, LinearLayout.LayoutParams(ctx.dp(50), ctx.dp(50)))
        addView(ctx.text(label, 11.5f, R.color.colorTextSecondary).apply {
            gravity = Gravity.CENTER; maxLines = 2; setPadding(0, ctx.dp(6), 0, 0)
        })
        setOnClickListener { onClick() }
    }

fun listRow(ctx: Context, icon: Int, label: String, value: String? = null, badge: Int = 0, danger: Boolean = false,
            onClick: () -> Unit): View =
    ctx.hbox().apply {
        // Children run icon, label, optional value, optional badge, chevron; the label's weight of
        // 1 pushes the rest to the end edge. danger turns the icon and label red. A null value and
        // a badge of 0 or less add nothing.
        setPadding(ctx.dp(2), ctx.dp(13), ctx.dp(2), ctx.dp(13))
        setBackgroundResource(selectableBg(ctx))
        val tint = if (danger) R.color.colorRed else R.color.colorTextSecondary
        addView(ImageView(ctx).apply {
            setImageResource(icon); imageTintList = ColorStateList.valueOf(ctx.col(tint))
        }, LinearLayout.LayoutParams(ctx.dp(22), ctx.dp(22)).also { it.marginEnd = ctx.dp(12) })
        addView(ctx.text(label, 14f, if (danger) R.color.colorRed else R.color.colorTextPrimary)
            .apply { layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) })
        if (value != null) addView(ctx.muted(value, 12.5f).apply { setPadding(ctx.dp(6), 0, ctx.dp(6), 0) })
        if (badge > 0) addView(ctx.text(fa(badge), 11f, R.color.white, bold = true).apply {
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.bg_badge_red)
            setPadding(ctx.dp(7), ctx.dp(1), ctx.dp(7), ctx.dp(1))
            layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT).also { it.marginEnd = ctx.dp(6) }
        })
        addView(ImageView(ctx).apply {
            setImageResource(R.drawable.ic_chevron); imageTintList = ColorStateList.valueOf(ctx.col(R.color.colorTextMuted))
        }, LinearLayout.LayoutParams(ctx.dp(16), ctx.dp(16)))
        setOnClickListener { onClick() }
    }

fun alertCard(ctx: Context, icon: Int, iconResBg: Int, tint: Int, title: String, body: String, cta: String,
              onClick: () -> Unit): View =
    ctx.card(14, 12).apply {
        // The card is turned horizontal: icon, then a weighted text column, then the button.
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(ImageView(ctx).apply {
            setImageResource(icon); setBackgroundResource(iconResBg)
            imageTintList = ColorStateList.valueOf(ctx.col(tint))
            val p = ctx.dp(8); setPadding(p, p, p, p)
        }, LinearLayout.LayoutParams(ctx.dp(38), ctx.dp(38)).also { it.marginEnd = ctx.dp(12) })
        addView(ctx.vbox().apply {
            layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            addView(ctx.title(title, 14f))
            addView(ctx.muted(body, 12f).apply { setPadding(0, ctx.dp(2), 0, 0) })
        })
        addView(ctx.button(cta) { onClick() }.apply {
            textSize = 12.5f
            setPadding(ctx.dp(14), ctx.dp(8), ctx.dp(14), ctx.dp(8))
            layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT).also { it.marginStart = ctx.dp(8) }
        })
        // The button has its own listener and takes its own taps, so tapping the button or the
        // rest of the card runs onClick once.
        setOnClickListener { onClick() }
    }
