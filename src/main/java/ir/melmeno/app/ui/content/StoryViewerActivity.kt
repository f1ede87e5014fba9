/*
 * Fetches the active stories once, then plays them one at a time. show swaps in the current
 * story's media and caption and restarts a main-thread tick, which repaints the progress bars
 * every 50 ms and calls next when six seconds have passed. Taps call next or prev, and both
 * re-enter show. The index field is shared by show, paintBars, next and prev.
 */
package ir.melmeno.app.ui.content

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.VideoView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.Urls
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/** نمایش استوری‌های فعال: تصویر/ویدئو + زمان‌سنج + کپشن/CTA؛ لمس نیمهٔ راست = قبلی، نیمهٔ چپ = بعدی. */
class StoryViewerActivity : GlassActivity() {
    companion object { fun open(c: Context, index: Int) { c.startActivity(Intent(c, StoryViewerActivity::class.java).putExtra("index", index)) } }
    private var stories = listOf<JsonObject>(); private var index = 0
    private lateinit var media: FrameLayout; private lateinit var bars: LinearLayout; private lateinit var caption: LinearLayout
    /**
     * Each show resets startAt, and tick measures the elapsed time against this fixed story
     * length.
     */
    private val handler = Handler(Looper.getMainLooper()); private var startAt = 0L; private val durationMs = 6000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        media = FrameLayout(this); root.addView(media, FrameLayout.LayoutParams(-1, -1))
        bars = hbox().apply { setPadding(dp(10), dp(12), dp(10), 0) }
        root.addView(bars, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))
        caption = vbox(18, 18).apply { setBackgroundColor(Color.parseColor("#66000000")) }
        root.addView(caption, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        // Returning true consumes the whole gesture, so the ACTION_UP event reaches this listener.
        root.setOnTouchListener { v, e -> if (e.action == MotionEvent.ACTION_UP) { if (e.x > v.width / 2f) prev() else next() }; true }
        setContentView(root)
        index = intent.getIntExtra("index", 0)
        lifecycleScope.launch {
            stories = Api.get(this@StoryViewerActivity, "api/stories/active").arr?.objs() ?: emptyList()
            // With no stories the screen closes instead of indexing into an empty list.
            if (stories.isEmpty()) { finish(); return@launch }
            show()
        }
    }

    private fun show() {
        // Removing the pending tick first keeps only one timer loop running when a tap re-enters
        // show mid-story.
        handler.removeCallbacks(tick)
        val s = stories[index.coerceIn(0, stories.lastIndex)]
        media.removeAllViews()
        val url = Urls.abs(s.str("mediaUrl"))
        // Video is used only when mediaType says so. Any other type falls back to an image, and a
        // null URL leaves the media area empty. The clip never loops, and the six-second timer,
        // not the clip length, decides when to move on.
        if (s.str("mediaType") == "video" && url != null) {
            val v = VideoView(this); media.addView(v, FrameLayout.LayoutParams(-1, -1, Gravity.CENTER))
            v.setVideoURI(Uri.parse(url)); v.setOnPreparedListener { it.isLooping = false; v.start() }
        } else if (url != null) {
            val iv = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
            media.addView(iv, FrameLayout.LayoutParams(-1, -1)); Glide.with(this).load(url).into(iv)
        }
        caption.removeAllViews()
        if (s.str("title").isNotBlank()) caption.addView(text("${s.str("icon")} ${s.str("title")}", 17f, R.color.white, true))
        if (s.str("description").isNotBlank()) caption.addView(text(s.str("description"), 13.5f, R.color.white).apply { alpha = .9f })
        if (s.str("ctaText").isNotBlank() && s.str("ctaLink").isNotBlank()) caption.addView(button(s.str("ctaText")) {
            // لینک نسبی به دامنهٔ سایت چسبانده می‌شود
            val link = s.str("ctaLink").let { if (it.startsWith("http")) it else "https://learning.example$it" }
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }.apply { layoutParams = lp(-2).apply { topMargin = dp(10) } })
        // Hiding an empty caption keeps its translucent background from showing when there is no
        // title, description or CTA.
        caption.visibility = if (caption.childCount > 0) View.VISIBLE else View.GONE

        startAt = System.currentTimeMillis(); handler.post(tick)
    }

    private val tick = object : Runnable { override fun run() {
        // Example: 3000 ms after startAt, progress is 3000/6000 = 0.5. The clamp holds late ticks
        // at 1.
        val progress = ((System.currentTimeMillis() - startAt).toFloat() / durationMs).coerceIn(0f, 1f)
        // A finished story calls next instead of rescheduling. next either shows the following
        // story, which posts a fresh tick, or finishes the activity.
        paintBars(progress); if (progress >= 1f) next() else handler.postDelayed(this, 50)
    } }

    private val fills = mutableListOf<View>()
    /**
     * There is one equally weighted track per story. Each fill starts at zero width and is stored
     * at the story's position.
     */
    private fun buildBars() { bars.removeAllViews(); fills.clear(); for (i in stories.indices) {
        val track = FrameLayout(this).apply { setBackgroundColor(Color.parseColor("#55ffffff")) }
        val fill = View(this).apply { setBackgroundColor(Color.WHITE) }
        track.addView(fill, FrameLayout.LayoutParams(0, -1, Gravity.START))
        bars.addView(track, LinearLayout.LayoutParams(0, dp(3), 1f).apply { marginStart = dp(2); marginEnd = dp(2) })
        fills.add(fill)
    } }
    /**
     * The bars are built lazily on the first tick after loading, when fills does not yet match the
     * story count.
     */
    private fun paintBars(p: Float) { if (fills.size != stories.size) { buildBars() }; fills.forEachIndexed { i, fill ->
        val track = (fill.parent as View).width; val frac = when { i < index -> 1f; i == index -> p; else -> 0f }
        // Layout params are reassigned only when the pixel width changes, which avoids a relayout
        // on every tick.
        val lp = fill.layoutParams; val target = (track * frac).toInt(); if (lp.width != target) { lp.width = target; fill.layoutParams = lp }
    } }

    private fun next() { if (index < stories.lastIndex) { index++; show() } else finish() }
    /**
     * At the first story the index stays 0, so the tap restarts that story and its timer.
     */
    private fun prev() { if (index > 0) index--; show() }
    /**
     * Dropping the pending tick stops the loop from painting or calling next after the activity is
     * destroyed.
     */
    override fun onDestroy() { handler.removeCallbacks(tick); super.onDestroy() }
}
