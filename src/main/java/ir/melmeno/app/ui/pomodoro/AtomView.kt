package ir.melmeno.app.ui.pomodoro

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.view.View
import android.view.animation.LinearInterpolator
import ir.melmeno.app.R
import ir.melmeno.app.ui.widget.col
import ir.melmeno.app.ui.widget.fa
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Electron shell. The nucleus shows the number of completed pomodoros; every
 * finished pomodoro is an electron riding one of three tilted elliptical orbits
 * (a = 112*s, b = 40*s, speed 0.55 rad per animation second).
 *
 * When the goal is met, the orbitals turn violet (#a855f7) and the nucleus pulses.
 */
class AtomView constructor(context: Context) : View(context) {

    /** Completed pomodoros — drives the nucleus number AND the count of filled
     *  electrons. Growing it makes the new electron pop in with an overshoot. */
    var done = 0
        set(v) {
            val grew = v > field
            field = v
            retarget()
            // Only the highest filled electron pops in, even if done jumps by several.
            if (grew) { newIdx = v - 1; newT = 0f }
        }

    /** Goal — sets the orbital density (max(goal, done) electrons). */
    var goal = 8
        set(v) { field = v; retarget() }

    // orbit tilt angles in degrees
    private val orbits = arrayOf(floatArrayOf(-30f), floatArrayOf(30f), floatArrayOf(90f))

    private val colors = intArrayOf(
        0xffa855f7.toInt(), 0xffec4899.toInt(), 0xfff97316.toInt(),
        0xff22d3ee.toInt(), 0xff16a34a.toInt(), 0xfffacc15.toInt()
    )

    private fun slots() = maxOf(goal, done)

    // electron i rides orbit i % 3; electrons of the same orbit are spread evenly around it
    private fun target(i: Int, total: Int): Float {
        // Count of electrons on orbit i % 3 out of total. With total 8, orbit 0 holds 0, 3 and 6
        // (stage 3) and orbit 2 holds 2 and 5 (stage 2).
        val stage = (total - 1 - i % 3) / 3 + 1
        // Each orbit is offset by PI/4.5 (40°) so the first electrons of the three orbits don't
        // line up.
        return ((i % 3) * (PI / 4.5) + (i / 3) * ((2 * PI) / stage)).toFloat()
    }

    private var phases = FloatArray(0)
    private var newIdx = -1; private var newT = 1f
    private var shatterT = -1f; private var shatterAt = floatArrayOf(0f, 0f)
    private var time = 0f

    private fun retarget() {
        val total = slots()
        // Existing phases are kept so that electrons ease to their new spacing instead of jumping.
        // Only newly added slots start at their target.
        phases = FloatArray(total) { if (it < phases.size) phases[it] else target(it, total) }
        invalidate()
    }

    // phases ease toward their targets, the newest electron grows, the shard burst advances
    private fun tick() {
        // Each tick closes 6% of the gap to the target, and the target depends on the current slot
        // count.
        for (i in phases.indices) phases[i] += (target(i, phases.size) - phases[i]) * 0.06f
        if (newT < 1f) newT = (newT + 0.03f).coerceAtMost(1f)
        if (shatterT >= 0f) {
            shatterT += 0.025f
            if (shatterT > 1f) shatterT = -1f
        }
    }

    fun shatter() {
        // Aims at index done, the first unfilled slot. Total is at least done + 1, so that slot
        // gets a valid target even when it isn't in phases yet.
        val total = maxOf(slots(), done + 1)
        val toDrop = done
        val phase = if (toDrop < phases.size) phases[toDrop] else target(toDrop, total)
        // The burst position is captured once, so the shards stay put while the orbits keep
        // turning.
        shatterAt = pos(toDrop, phase); shatterT = 0f
    }

    private val anim = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000; repeatCount = ValueAnimator.INFINITE; interpolator = LinearInterpolator()
        // Time moves a fixed 0.016 per update callback rather than by elapsed time. The 0.55 rad
        // speed is per unit of this counter.
        addUpdateListener { time += 0.016f; tick(); invalidate() }
    }
    override fun onAttachedToWindow() { super.onAttachedToWindow(); anim.start() }
    override fun onDetachedFromWindow() { anim.cancel(); super.onDetachedFromWindow() }

    private val orb = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val ghost = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val nuc = Paint(Paint.ANTI_ALIAS_FLAG)
    private val num = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER; color = 0xffffffff.toInt(); typeface = Typeface.DEFAULT_BOLD
    }
    private val shard = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xfff87171.toInt() }
    /**
     * At 0 this returns 0 and at 1 it returns 1, rising above 1 in between. With 0.03 per tick,
     * the pop lasts about 34 ticks.
     */
    private fun overshoot(x: Float): Float { val c = 1.70158f; val u = x - 1f; return u * u * ((1f + c) * u + c) + 1f }
    private fun pos(i: Int, p: Float): FloatArray {
        // The layout is designed for 260 units across the smaller side. A 520px view gives s = 2,
        // so a = 224px.
        val s = min(width, height) / 260f
        val cx = width / 2f; val cy = height / 2f
        val tilt = Math.toRadians(orbits[i % 3][0].toDouble())
        val th = p + time * 0.55f
        val a = 112f * s; val b = 40f * s
        val x = a * kotlin.math.cos(th); val y = b * sin(th)
        return floatArrayOf(
            (cx + x * cos(tilt) - y * sin(tilt)).toFloat(),
            (cy + x * sin(tilt) + y * cos(tilt)).toFloat()
        )
    }

    override fun onDraw(canvas: Canvas) {
        val ctx = context
        val s = min(width, height) / 260f
        val cx = width / 2f; val cy = height / 2f
        val goalMet = done >= goal

        orb.strokeWidth = 1.6f * s
        // orbitals turn violet when the goal is met
        orb.color = if (goalMet) 0xffa855f7.toInt() else col(ctx, R.color.colorBorder)
        for ((tilt) in orbits) {
            canvas.save(); canvas.rotate(tilt, cx, cy)
            // These ellipse radii match a and b in pos, so the electrons ride the drawn lines.
            canvas.drawOval(cx - 112 * s, cy - 40 * s, cx + 112 * s, cy + 40 * s, orb)
            canvas.restore()
        }
        // nucleus pulses once the goal is met; shows the number of completed pomodoros
        val r = 27 * s * (if (goalMet) 1f + 0.06f * sin(time * 4) else 1f)
        nuc.shader = RadialGradient(
            cx - r * 0.3f, cy - r * 0.4f, r * 1.4f,
            intArrayOf(0xffffffff.toInt(), 0xffe9d5ff.toInt(), 0xffa855f7.toInt(), 0xff4c1d95.toInt()),
            floatArrayOf(0f, .25f, .6f, 1f), Shader.TileMode.CLAMP
        )
        canvas.drawCircle(cx, cy, r, nuc)
        num.textSize = 19 * s
        boldFont(this)?.let { num.typeface = it }
        val fm = num.fontMetrics
        // Shifting by half of (ascent + descent) centres the digits vertically on cy.
        canvas.drawText(fa(done), cx, cy - (fm.ascent + fm.descent) / 2f, num)

        ghost.strokeWidth = 1.5f * s
        ghost.color = col(ctx, R.color.colorTextMuted)
        ghost.pathEffect = DashPathEffect(floatArrayOf(3 * s, 3 * s), 0f)
        ring.strokeWidth = 4 * s
        for (ei in phases.indices) {
            val p = pos(ei, phases[ei])
            if (ei < done) {
                var scale = 1f
                if (ei == newIdx && newT < 1f) { scale = overshoot(newT) }
                fill.color = 0xffffffff.toInt()
                ring.color = colors[ei % colors.size]
                canvas.drawCircle(p[0], p[1], 8.5f * s * scale, fill)
                canvas.drawCircle(p[0], p[1], 8.5f * s * scale, ring)
            } else {
                canvas.drawCircle(p[0], p[1], 7 * s, ghost)
            }
        }
        // shards burst out from the shattered electron's position
        if (shatterT >= 0f) {
            // Fades from 255 to near 0 over about 40 ticks (0.025 per tick).
            shard.alpha = ((1f - shatterT) * 255).toInt()
            for (k in 0 until 10) {
                // Ten shards at 0.63 rad apart cover about 6.3 rad, roughly a full circle.
                val a = k * 0.63f
                val dist = 42 * s * shatterT
                canvas.drawCircle(
                    shatterAt[0] + kotlin.math.cos(a) * dist,
                    shatterAt[1] + sin(a) * dist,
                    3.5f * s, shard
                )
            }
        }
    }

    private fun floor(x: Double) = kotlin.math.floor(x)
}
