/*
 * Shows the Pomodoro timer as a full-screen view that keeps the screen on, and redraws it from
 * PomodoroEngine state every half second while the activity is resumed. onCreate builds the views
 * in code and stores the clock, toggle button, phase label and root in fields that render updates
 * later. onResume starts the ticker and onPause stops it. When a running session reaches zero, the
 * ticker completes it through the engine and closes the screen. One motivational quote is fetched
 * in the background and shown only if its text is not blank.
 */
package ir.melmeno.app.ui.pomodoro

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import ir.melmeno.app.R
import ir.melmeno.app.network.Urls
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.dpf
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.vbox

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

/** حالت تمرکز تمام‌صفحه برای تایمر پومودورو. */
class FocusActivity : GlassActivity() {

    private val handler = Handler(Looper.getMainLooper())
    private lateinit var clock: TextView
    private lateinit var toggleBtn: TextView
    private lateinit var phaseText: TextView
    private lateinit var root: LinearLayout
    /**
     * Starts empty, so the first render always sets the phase label and background; after that
     * they are rebuilt only when the phase changes.
     */
    private var lastPhase = ""

    private val ticker = object : Runnable {
        override fun run() {
            val s = PomodoroEngine.state(this@FocusActivity)
            // An expired running session makes the ticker return without reposting, which ends the
            // loop. The coroutine then calls complete, calls notifyEnd only on a non-null result,
            // and finishes the activity.
            if (s.running && PomodoroEngine.remaining(s) <= 0.0) {
                lifecycleScope.launch {
                    val result = PomodoroEngine.complete(this@FocusActivity, false)
                    result?.let { PomodoroEngine.notifyEnd(this@FocusActivity, it) }
                    finish()
                }
                return
            }
            render()
            // Reposting every 500 ms keeps each whole-second change on the clock visible.
            handler.postDelayed(this, 500L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // روشن نگه داشتن صفحه + حالت سراسر صفحه
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // systemUiVisibility is deprecated. These flags hide the status and navigation bars, and
        // sticky immersive mode brings them back only briefly after a swipe.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        root = vbox(24, 24).apply {
            gravity = Gravity.CENTER
        }
        phaseText = text("", 14f, R.color.white, true).apply {
            gravity = Gravity.CENTER
            alpha = 0.75f
        }
        // Blank parts are dropped before joining. Subject "A" and task "B" give "A — B", subject
        // "A" with a blank task gives "A", and if both are blank the label stays empty.
        val st = PomodoroEngine.state(this)
        // موضوع (اگر «سایر» باشد، خالی می‌ماند)
        val subject = listOf(
            if (st.subject == "سایر") "" else st.subject, st.task
        ).filter { it.isNotBlank() }.joinToString(" — ")
        val subjectText = text(if (subject.isNotBlank()) "📚 $subject" else "", 17f, R.color.white,
            true).apply {
            gravity = Gravity.CENTER
            setPadding(0, dp(6), 0, 0)
        }
        // Placeholder only, because render replaces it on the first tick after onResume.
        clock = text("25:00", 84f, R.color.white, true).apply {
            gravity = Gravity.CENTER
            setShadowLayer(dpf(24f), 0f, 0f, Color.parseColor("#99a855f7"))
        }
        boldFont(clock)?.let { clock.typeface = it }
        // نقل قول انگیزشی
        val quote = text("", 14f, R.color.white).apply {
            gravity = Gravity.CENTER
            alpha = 0.7f
            setPadding(dp(12), dp(8), dp(12), 0)
        }
        // The click reads fresh state, toggles between pause and start, and then redraws at once
        // so the label does not wait for the next tick.
        toggleBtn = button("⏸ توقف", R.drawable.bg_button_glass) {
            val s2 = PomodoroEngine.state(this)
            if (s2.running) PomodoroEngine.pause(this) else PomodoroEngine.start(this)
            render()
        }.also { it.setTextColor(Color.WHITE) }
        val exit = button("خروج از حالت تمرکز", R.drawable.bg_button_glass) { finish() }
            .also { it.setTextColor(Color.WHITE) }
        root.addView(this.phaseText)
        root.addView(subjectText)
        root.addView(clock)
        root.addView(quote)
        root.addView(hbox(Gravity.CENTER).apply {
            setPadding(0, dp(24), 0, 0)
            addView(toggleBtn)
            addView(exit, lp(ViewGroup.LayoutParams.WRAP_CONTENT).apply { marginStart = dp(10) })
        })
        // -1 for both sizes is MATCH_PARENT, so the gradient fills the whole window.
        root.layoutParams = ViewGroup.LayoutParams(-1, -1)
        setContentView(root)

        // دریافت یک نقل قول انگیزشی (آفلاین/خطا امن)
        lifecycleScope.launch {
            // Runs on the IO dispatcher. Any exception, or a response without a "text" key, yields
            // an empty string, so the quote view stays blank.
            val quoteText = withContext(Dispatchers.IO) {
                try {
                    val req = Request.Builder()
                        .url(Urls.API + "api/motivational-quotes/next")
                        .post("{}".toRequestBody("application/json".toMediaType())).build()
                    // use closes the response after its body is read.
                    OkHttpClient().newCall(req).execute().use { resp ->
                        JSONObject(resp.body?.string() ?: "{}").optString("text")
                    }
                } catch (e: Exception) { "" }
            }
            if (quoteText.isNotBlank()) quote.text = "«$quoteText»"
        }
    }

    /**
     * Posting rather than delaying draws the current state immediately on return.
     */
    override fun onResume() { super.onResume(); handler.post(ticker) }
    /**
     * Removing the callbacks stops ticks, and the completion they trigger, while the activity is
     * paused.
     */
    override fun onPause() { handler.removeCallbacks(ticker); super.onPause() }

    private fun render() {
        val s = PomodoroEngine.state(this)
        // Clamping keeps the clock from showing negative values. For example, 1499.6 seconds gives
        // 24 minutes and 59 seconds, shown as 24:59.
        val rem = PomodoroEngine.remaining(s).coerceAtLeast(0.0)
        clock.text = fa("%02d:%02d".format((rem / 60).toInt(), (rem % 60).toInt()))
        toggleBtn.text = if (s.running) "⏸ توقف" else "▶ ادامه"
        if (s.phase != lastPhase) {
            lastPhase = s.phase
            phaseText.text = when (s.phase) {
                "work" -> "🍅 پومودورو"; "short" -> "☕ استراحت کوتاه"
                else -> "🌿 استراحت طولانی"
            }
            // پس‌زمینهٔ گرادیان رنگی با استفاده از رنگ فاز فعلی: کانون گرم + قاعدهٔ سرد.
            val (warm, cold) = when (s.phase) {
                "short" -> "#1e3a8a" to "#0b0c1a"
                "long" -> "#14532d" to "#0b0c1a"
                else -> "#3b0764" to "#0b0c1a"
            }
            root.background = GradientDrawable().apply {
                gradientType = GradientDrawable.RADIAL_GRADIENT
                // The radius is 70% of the screen height, and the glow is centred horizontally at
                // 40% of the height.
                gradientRadius = resources.displayMetrics.heightPixels * 0.7f
                colors = intArrayOf(Color.parseColor(warm), Color.parseColor(cold))
                setGradientCenter(0.5f, 0.4f)
            }
        }
    }
}
