package ir.melmeno.app.ui.pomodoro

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import ir.melmeno.app.R

/** حلقه‌ی تایمر: کمانِ باقی‌مانده از ساعت ۱۲، به رنگِ فاز، با برچسبِ وسط. */
class RingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** Remaining fraction, 0..1. */
    var progress: Float = 1f
        set(v) { field = v; invalidate() }
    var label: String = ""
        set(v) { field = v; invalidate() }
    var phase: String = "work"
        set(v) { field = v; invalidate() }

    private val density = resources.displayMetrics.density
    private val stroke = 10 * density
    private val rect = RectF()
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = stroke; color = context.getColor(R.color.dotTrack)
    }
    private val arc = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = stroke; strokeCap = Paint.Cap.ROUND
    }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER; color = context.getColor(R.color.colorTextPrimary)
        isFakeBoldText = true
    }

    init { boldFont()?.let { text.typeface = it } }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height).toFloat()
        val cx = width / 2f; val cy = height / 2f; val r = (size - stroke) / 2f
        rect.set(cx - r, cy - r, cx + r, cy + r)
        canvas.drawArc(rect, 0f, 360f, false, track)
        arc.color = Color.parseColor(when (phase) { "short" -> "#3b82f6"; "long" -> "#16a34a"; else -> "#a855f7" })
        val p = progress.coerceIn(0f, 1f)
        if (p > 0f) canvas.drawArc(rect, -90f, 360f * p, false, arc)
        text.textSize = size * 0.2f
        canvas.drawText(label, cx, cy - (text.ascent() + text.descent()) / 2f, text)
    }
}
