/*
 * Shows one training item, chosen by the "id" extra, either as a video or as a column of page
 * images, and reports viewing progress to the server. open loads the item and picks showVideo or
 * showPages by kind. It then starts a loop that calls beat every 10 seconds. beat sends the video
 * position in seconds or the index of the page in view, and each successful reply updates the
 * header label through showProg. The listeners write maxPos, curPage and video, and beat reads
 * them.
 */
package ir.melmeno.app.ui.recruit

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.google.gson.JsonObject

import ir.melmeno.app.R
import ir.melmeno.app.network.Urls
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.int
import ir.melmeno.app.network.json
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.str
import ir.melmeno.app.network.strs
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.spinner
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** نمایشگر آموزش: پلیر ضدتقلب (جلو زدن ممنوع، تکرار مجاز) یا اسلاید
 *  تصاویر. وضعیت پیشرفت هر ۱۰ ثانیه ذخیره می‌شود. */
class TrainingViewerActivity : GlassActivity() {
    private lateinit var s: Screen
    private lateinit var progText: TextView
    private var id = ""
    private var kind = ""
    private var video: VideoView? = null
    /**
     * Held in milliseconds, like VideoView positions; set to Int.MAX_VALUE once the item is
     * completed, so no position ever exceeds it.
     */
    private var maxPos = 0            // بالاترین نقطه‌ی مجاز (ضد جلوزدن)
    private var curPage = 0           // ایندکس صفحه در اسلاید
    private var beatJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState); secure(this)
        // A missing extra leaves id empty, and it is still placed into both request paths.
        id = intent.getStringExtra("id") ?: ""
        s = glassScreen(this, "آموزش")
        s.refresh.isEnabled = false
        progText = text("", 12f, R.color.colorPrimaryLight, true).apply { layoutParams = lp(-2); setPadding(0, 0, dp(10), 0) }
        s.headerActions.addView(progText)
        open()
    }

    private fun showProg(p: JsonObject?) {
        p ?: return
        // A completed item shows the check mark whatever pct holds.
        progText.text = if (bool(p, "completed")) "✓ کامل شد" else "پیشرفت: ${fa(int(p, "pct"))}٪"
    }

    private fun open() = lifecycleScope.launch {
        s.content.addView(spinner())
        val r = Api.get(this@TrainingViewerActivity, "api/recruit-training/mine/$id/open")
        // The spinner is removed before the result is checked, so both the error view and the
        // loaded content start from an empty container.
        s.content.removeAllViews()
        val o = r.obj
        if (!r.ok || o == null) {
            s.content.addView(empty(r.message ?: "خطا", "⚠️")); return@launch
        }
        s.titleView.text = str(o, "title")
        kind = str(o, "kind")
        showProg(obj(o, "progress"))
        // done is used only by the video branch, to lift the seek limit.
        val done = bool(obj(o, "progress"), "completed")
        if (kind == "video") {
            // The !! throws if Urls.abs returns null for src.
            val src = Urls.abs(str(o, "src"))!!
            val resume = int(o, "resumeAt")
            showVideo(src, resume, done)
        } else {
            showPages(strs(arr(o, "pages")), str(o, "watermark"))
        }
        s.content.addView(muted("محتوای آموزشی با نام شما نشانه‌گذاری شده و ضبط یا انتشار آن ممنوع است.")
            .apply { gravity = Gravity.CENTER; setPadding(0, dp(12), 0, 0) })
        // ذخیره‌ی دوره‌ای ~۱۰ ثانیه
        beatJob = lifecycleScope.launch { while (isActive) { delay(10000); beat(null) } }
    }

    private fun showVideo(url: String, resumeAt: Int, done: Boolean) {
        // اگر قبلاً تماشا تمام شده، جلو زدن تا پایان هم آزاد است
        maxPos = if (done) Int.MAX_VALUE else resumeAt * 1000
        val frame = android.widget.FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK); layoutParams = lp(-1, dp(230))
        }
        val vv = VideoView(this).also {
            frame.addView(it, android.widget.FrameLayout.LayoutParams(-1, -1, Gravity.CENTER))
        }
        s.content.addView(frame)
        val mc = MediaController(this).apply { setAnchorView(vv) }
        vv.setMediaController(mc)
        vv.setVideoURI(Uri.parse(url))
        vv.setOnPreparedListener { mp ->
            if (resumeAt > 0) vv.seekTo(resumeAt * 1000)
            // Checks each finished seek, allowing 2000 ms of slack: with maxPos 42000, a seek to
            // 50000 exceeds 44000 and jumps back to 42000.
            mp.setOnSeekCompleteListener {
                // جلوگیری از جلو زدن فراتر از نقطه‌ی مجاز
                if (vv.currentPosition > maxPos.toLong() + 2000) vv.seekTo(maxPos)
            }
            vv.start()
        }
        vv.setOnCompletionListener {
            // Reports the full duration as the position; because extra is non-null, beat skips its
            // isPlaying check, which would fail once playback has ended.
            lifecycleScope.launch { beat(json("pos" to vv.duration / 1000.0)) }
        }
        vv.setOnErrorListener { _, _, _ ->
            toast("پخش ویدیو ممکن نشد؛ اتصال اینترنت را بررسی کنید"); true
        }
        video = vv
        // نگهبان جلو زدن: هر ۵۰۰ میلی‌ثانیه مکان را به حداکثر مجاز برگردان
        lifecycleScope.launch {
            while (isActive) {
                delay(500)
                val pos = vv.currentPosition
                // Normal playback moves the limit forward, so ground already watched stays
                // seekable. With maxPos 42000, a position of 42500 raises it to 42500, while 46000
                // exceeds 44500 and is sent back.
                if (pos > maxPos.toLong() + 2500) vv.seekTo(maxPos) else if (pos > maxPos) maxPos = pos
            }
        }
    }

    private fun showPages(pages: List<String>, @Suppress("UNUSED_PARAMETER") watermark: String) {
        val col = vbox()
        pages.forEachIndexed { i, raw ->
            col.addView(ImageView(this).apply {
                adjustViewBounds = true; setBackgroundColor(Color.WHITE)
                layoutParams = lp().also { it.bottomMargin = dp(10) }
                tag = i
            }.also { img ->
                Glide.with(this@TrainingViewerActivity).load(Urls.abs(raw)).into(img)
            })
        }
        s.content.addView(col)
        // تشخیص صفحه‌ی در دید برای پیشرفت (بر اساس وسط ناحیه‌ی نمایش)
        s.scroll.viewTreeObserver.addOnScrollChangedListener {
            // Midpoint of the visible area in scroll coordinates; for example, scrollY 800 and
            // height 1200 give 1400.
            val y = s.scroll.scrollY + s.scroll.height / 2
            for (i in 0 until col.childCount) {
                val v = col.getChildAt(i)
                // Converts the child's offset inside col to scroll coordinates by adding col's own
                // offset and the content padding.
                val top = v.top + col.top + s.content.paddingTop
                // The first page that spans y wins; if y falls in a bottom margin between pages,
                // curPage keeps its previous value.
                if (y in top..(top + v.height)) { curPage = i; break }
            }
        }
    }

    private suspend fun beat(extra: JsonObject?) {
        // A given extra is always sent; otherwise a paused or missing video sends nothing, and
        // slides send the current page index.
        val body = extra ?: if (kind == "video") {
            val vv = video ?: return
            if (!vv.isPlaying) return
            json("pos" to vv.currentPosition / 1000.0)
        } else json("page" to curPage)
        val r = Api.post(this@TrainingViewerActivity, "api/recruit-training/mine/$id/beat", body)
        // The reply object is read as the progress object.
        if (r.ok) showProg(r.obj)
    }

    override fun onPause() {
        super.onPause()
        video?.pause()
        // The "away" beat is skipped when the activity is finishing.
        if (!isFinishing) {
            lifecycleScope.launch { beat(json("away" to true)) }
        }
    }

    /**
     * Only the heartbeat loop is cancelled here; the seek-guard loop ends when lifecycleScope is
     * cancelled on destroy.
     */
    override fun onDestroy() { beatJob?.cancel(); super.onDestroy() }
}
