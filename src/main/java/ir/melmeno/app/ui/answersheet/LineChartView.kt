/*
 * Draws the values as a polyline over five evenly spaced horizontal grid lines, and marks each
 * point with a dot and a number label. The vertical range always covers at least 0 to 100 and
 * widens to fit any value outside it. The first value sits at the right edge and later values step
 * leftward, and every position is recomputed from the current size on each draw.
 */
package ir.melmeno.app.ui.answersheet

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import ir.melmeno.app.R
import ir.melmeno.app.ui.widget.col
import ir.melmeno.app.ui.widget.dpf
import ir.melmeno.app.ui.widget.faNum

/** نموداری خطی ساده برای مقادیر درصدی. */
class LineChartView(c: Context, private val values: List<Double>) : View(c) {
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = dpf(c, 2.5f); color = col(c, R.color.colorPrimary); strokeJoin = Paint.Join.ROUND }
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = col(c, R.color.colorPrimary) }
    private val grid = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = col(c, R.color.colorBorder); strokeWidth = dpf(c, 1f) }
    private val label = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = col(c, R.color.colorTextMuted); textSize = dpf(c, 10f); textAlign = Paint.Align.CENTER }
    override fun onDraw(canvas: Canvas) {
        val pad = dpf(context, 18f)
        val w = width - pad * 2; val h = height - pad * 2
        // For example, values 40 and 120 give a range of 0 to 120, and an empty list gives 0 to
        // 100.
        val maxVal = maxOf(100.0, values.maxOrNull() ?: 100.0); val minVal = minOf(0.0, values.minOrNull() ?: 0.0)
        for (i in 0..4) { val y = pad + h * i / 4f; canvas.drawLine(pad, y, pad + w, y, grid) }
        val path = Path()
        // maxOf keeps a single value from dividing by zero and places that value at the right
        // edge.
        fun xAt(i: Int) = pad + w - w * i / maxOf(1, values.size - 1)
        fun yAt(v: Double) = (pad + h - h * ((v - minVal) / (maxVal - minVal))).toFloat()
        for (i in values.indices) {
            val x = xAt(i); val y = yAt(values[i])
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, line)
        for (i in values.indices) {
            val x = xAt(i); val y = yAt(values[i])
            canvas.drawCircle(x, y, dpf(context, if (i == values.lastIndex) 5f else 3.5f), dot)
            canvas.drawText(faNum(values[i], 0) + "\u066a", x, y - dpf(context, 8f), label)
        }
    }
}
