/*
 * An ImageView that repeatedly sweeps a soft white diagonal band across its image. An infinite
 * animator runs while the view is attached, and each frame stores its progress and redraws. onDraw
 * draws the image into an offscreen layer and paints the band with SRC_ATOP, so the band only
 * shows where the image has pixels.
 */
package ir.melmeno.app.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView

/** ImageView with a white gloss band sweeping over its opaque pixels while attached. */
class ShineImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ImageView(context, attrs) {

    /**
     * t is the animation progress from 0 to 1 over one 3200ms cycle.
     */
    private var t = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP) }
    private val anim = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 3200L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { t = it.animatedValue as Float; invalidate() }
    }

    /**
     * The animation runs only while attached, and cancelling on detach stops redraws of a view
     * that is no longer shown.
     */
    override fun onAttachedToWindow() { super.onAttachedToWindow(); anim.start() }
    override fun onDetachedFromWindow() { anim.cancel(); super.onDetachedFromWindow() }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        if (w <= 0f || h <= 0f) { super.onDraw(canvas); return }
        // The offscreen layer is needed for SRC_ATOP, so the band is clipped to the image's own
        // alpha and not to whatever lies under the view.
        val layer = canvas.saveLayer(0f, 0f, w, h, null)
        super.onDraw(canvas)
        // The band runs from beyond one edge to beyond the other during the first half of each cycle.
        val p = t / 0.5f
        if (p <= 1f) {
            // The band centre moves from -0.3w to 1.3w; for w = 200 it goes from -60 to 260 with a
            // 60px-wide band, so it starts and ends fully off the view.
            val cx = -0.3f * w + p * 1.6f * w
            val half = w * 0.15f
            // The gradient runs from top left to bottom right, which slants the band; it is clear
            // at both edges and partly opaque white in the middle.
            paint.shader = LinearGradient(cx - half, 0f, cx + half, h,
                intArrayOf(0x00FFFFFF, 0xB3FFFFFF.toInt(), 0x00FFFFFF), floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP)
            canvas.drawRect(0f, 0f, w, h, paint)
        }
        canvas.restoreToCount(layer)
    }
}
