/*
 * A FrameLayout that draws a circular track with a gradient progress arc on top and leaves room
 * inside for a single child. Setting fraction redraws the ring. The bounds and the gradient shader
 * are rebuilt in onSizeChanged, and onDraw uses them to paint the full track and then the arc
 * starting at the top.
 */
package ir.melmeno.app.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.widget.FrameLayout
import ir.melmeno.app.R

/** A ring (track + gradient arc from 12 o'clock) around its child, e.g. an avatar. */
class ProgressRing(context: Context) : FrameLayout(context) {

    /**
     * Values are clamped to 0..1, so 1.4 draws a full ring and -0.2 draws no arc.
     */
    var fraction: Float = 0f
        set(value) { field = value.coerceIn(0f, 1f); invalidate() }

    private val stroke = context.dpf(3.5f)
    private val rect = RectF()
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = stroke; color = context.col(R.color.dotTrack)
    }
    private val arc = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = stroke; strokeCap = Paint.Cap.ROUND
    }

    init {
        // ViewGroups skip onDraw by default; without this line the ring would never be drawn.
        setWillNotDraw(false)
        val p = context.dp(6)
        // The 6dp padding keeps the child inside the ring's stroke.
        setPadding(p, p, p, p)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Insetting by half the stroke keeps the full stroke width inside the view's bounds.
        rect.set(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2)
        arc.shader = SweepGradient(w / 2f, h / 2f,
            intArrayOf(context.col(R.color.colorPrimary), context.col(R.color.colorPrimaryEnd), context.col(R.color.colorPrimary)), null)
            .also { g -> g.setLocalMatrix(android.graphics.Matrix().apply { setRotate(-90f, w / 2f, h / 2f) }) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawArc(rect, 0f, 360f, false, track)
        // The arc starts at -90° (12 o'clock) and turns clockwise, so a fraction of 0.25 ends at 3
        // o'clock.
        if (fraction > 0f) canvas.drawArc(rect, -90f, 360f * fraction, false, arc)
    }
}
