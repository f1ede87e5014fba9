package ir.melmeno.app.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.TextView

/**
 * TextView with a two-layer animation on its glyph fill:
 *
 *  1. a base gradient that slowly FLOWS across the full width
 *  2. plus a WHITE shimmer band sweeping across to create a reflection /
 *     gloss effect.
 *
 * Animates while attached to a window. The text is drawn once with the base
 * gradient and, while the shimmer is on screen, a second time with the band.
 */
class FlowGradientText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {

    // Base flow palette.
    var colors: IntArray = intArrayOf(
        0xFF6D28D9.toInt(),
        0xFFC026D3.toInt(),
        0xFFEA580C.toInt(),
        0xFFC026D3.toInt(),
        0xFF6D28D9.toInt()
    )
        @JvmName("assignColors")
        set(value) { field = value; gradient = null; invalidate() }
    fun setColors(v: IntArray) { colors = v }

    @set:JvmName("assignPhase")
    var phase: Float = 0f
    fun setPhase(v: Float) { phase = v }

    private var gradient: LinearGradient? = null
    private val shaderMatrix = Matrix()
    private var flowFraction: Float = 0f // 0..1, shared by base flow + shimmer

    private val anim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 7000L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            // phase shifts the cycle and % 1f wraps it. For example, 0.8 + 0.5 gives 0.3. A new
            // phase applies from the next frame.
            flowFraction = ((it.animatedValue as Float) + phase) % 1f
            invalidate()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        gradient = null
    }

    override fun onAttachedToWindow() { super.onAttachedToWindow(); anim.start() }
    /**
     * Cancelling stops the per-frame invalidate while the view is off-window.
     */
    override fun onDetachedFromWindow() { anim.cancel(); super.onDetachedFromWindow() }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        // Before layout there is no width to scale the gradient to, so the text is drawn plainly.
        if (w <= 0f) { super.onDraw(canvas); return }

        // 1) Base continuous flow across the whole text.
        val g = gradient
            ?: LinearGradient(0f, 0f, w * 2f, 0f, colors, null, Shader.TileMode.MIRROR)
                .also { gradient = it }
        // The gradient spans 2w and MIRROR tiling repeats it, so moving one full span per 7 s
        // cycle loops with no jump.
        shaderMatrix.setTranslate(-flowFraction * w * 2f, 0f)
        g.setLocalMatrix(shaderMatrix)
        paint.shader = g
        super.onDraw(canvas)

        // 2) White shimmer band sweeping across during the first part of each cycle.
        val t = flowFraction / 0.4f
        // t = fraction / 0.4, so the band is drawn only while fraction ≤ 0.52, about 3.6 s of each
        // 7 s cycle.
        if (t <= 1.3f) {
            // The centre moves right to left, from 1.3w at t = 0 to −0.78w at t = 1.3. With a
            // half-width of 0.2w, the band starts and ends fully outside the text.
            val cx = 1.3f * w - t * w * 1.6f
            val half = w * 0.2f
            paint.shader = LinearGradient(
                cx - half, 0f, cx + half, 0f,
                intArrayOf(0x00FFFFFF, 0xD9FFFFFF.toInt(), 0x00FFFFFF),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.CLAMP
            )
            super.onDraw(canvas)
        }
        // Clears the shader so it does not stay on the shared paint after this draw.
        paint.shader = null
    }
}
