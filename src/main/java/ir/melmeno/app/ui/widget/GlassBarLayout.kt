package ir.melmeno.app.ui.widget

import android.content.Context
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.RenderEffect
import android.graphics.RenderNode
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import ir.melmeno.app.R

/**
 * Glass bar that blurs the content of [blurSource] behind it: the root view's
 * background and the source view are recorded each frame into a RenderNode
 * with a blur RenderEffect, which is drawn clipped to the bar's rounded shape.
 * Requires hardware-accelerated drawing + API 31+ (RenderEffect); on older
 * versions a flat rounded fallback fill is drawn instead.
 */
class GlassBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** The view whose content should be blurred into this bar. */
    var blurSource: View? = null
        set(value) { field = value; invalidate() }

    /** Corner radius in px (34dp by default). */
    var cornerRadiusPx: Float = 34f * resources.displayMetrics.density

    private val blurRadiusPx = 26f * resources.displayMetrics.density

    private var node: RenderNode? = null
    private val clip = Path()
    private val rect = RectF()
    private val myLoc = IntArray(2)
    private val srcLoc = IntArray(2)

    private val canBlur = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    // Flat fill drawn instead of the blur before Android 12.
    private val fallbackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.glassBarFallback)
    }

    // Redraw every frame so content moving under the bar is blurred live.
    private val preDraw = ViewTreeObserver.OnPreDrawListener {
        // Returning true lets the frame go on. The invalidate makes the bar redraw on every frame
        // while a source is set.
        if (canBlur && blurSource != null) invalidate()
        true
    }

    init {
        // Without this, a LinearLayout with no background can skip draw(), and the backdrop would
        // never be painted.
        setWillNotDraw(false)
        // Real rounded-rect outline → the elevation shadow is anchored to the
        // pill's actual curve (no square shadow behind the corners).
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadiusPx)
            }
        }
        // The outline only shapes the shadow. Children are not clipped to it.
        clipToOutline = false
        // Subtle elevation to lift the pill.
        elevation = 10f * resources.displayMetrics.density
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(preDraw)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(preDraw)
        super.onDetachedFromWindow()
    }

    override fun draw(canvas: android.graphics.Canvas) {
        val src = blurSource
        // drawRenderNode needs a hardware canvas. On API 31+, a software canvas or a null source
        // gets neither the blur nor the fallback fill.
        if (canBlur && src != null && canvas.isHardwareAccelerated && width > 0 && height > 0) {
            drawBlurredBackdrop(canvas, src)
        } else if (!canBlur && width > 0 && height > 0) {
            // Pre-12 fallback: solid rounded pill (drawn first so children sit on it).
            rect.set(0f, 0f, width.toFloat(), height.toFloat())
            canvas.drawRoundRect(rect, cornerRadiusPx, cornerRadiusPx, fallbackPaint)
        }
        // Runs after the backdrop so the background, children and foreground are drawn over it.
        super.draw(canvas)
    }

    private fun drawBlurredBackdrop(canvas: android.graphics.Canvas, src: View) {
        val n = node ?: RenderNode("glassBar").also { node = it }
        n.setPosition(0, 0, width, height)
        // The blur effect is rebuilt and reapplied on every frame.
        n.setRenderEffect(RenderEffect.createBlurEffect(blurRadiusPx, blurRadiusPx, Shader.TileMode.CLAMP))

        getLocationInWindow(myLoc)
        src.getLocationInWindow(srcLoc)

        val rc = n.beginRecording(width, height)
        try {
            // Root view background first, then the blur source on top, both
            // shifted into this bar's coordinates.
            val rv = rootView
            rc.save()
            // Maps window coordinates onto the bar. For a bar at window y = 1800, the root
            // background shifts up 1800 px, so the strip behind the bar lands at 0.
            rc.translate(-myLoc[0].toFloat(), -myLoc[1].toFloat())
            rv.background?.draw(rc)
            rc.restore()

            rc.save()
            // Only the offset between source and bar matters. Content outside the bar's bounds
            // falls off the recording.
            rc.translate((srcLoc[0] - myLoc[0]).toFloat(), (srcLoc[1] - myLoc[1]).toFloat())
            src.draw(rc)
            rc.restore()
        } finally {
            // In finally so the node is always closed, even when a draw throws.
            n.endRecording()
        }

        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(rect, cornerRadiusPx, cornerRadiusPx, Path.Direction.CW)

        canvas.save()
        // The clip keeps the blurred square from showing past the rounded corners.
        canvas.clipPath(clip)
        canvas.drawRenderNode(n)
        canvas.restore()
        // children (icons/text) + foreground are drawn by the framework next.
    }
}
