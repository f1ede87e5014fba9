/*
 * Lets an advisor send content for admin review and see their past submissions. `load` fetches
 * content types, the user's submissions and their score in parallel, then `render` rebuilds the
 * whole screen from the activity's fields. Chip taps, picks and submits change those fields and
 * then call `render` again. `onPicked` reads the chosen file off the main thread, checks its size
 * and format, and stores it in `fileData` as a base64 data URI. `submit` builds a JSON body from
 * the same fields, posts it, and on success clears the form and reloads.
 */
package ir.melmeno.app.ui.advisor

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.int
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.content.faDate
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.hscroll
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.openUrl
import ir.melmeno.app.ui.widget.pill
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.sectionTitle
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lets an advisor submit content (an audio, PDF or video file, or an external
 * link) for admin review; approved submissions earn points.
 */
class AdvisorContentActivity : GlassActivity() {

    /**
     * Created in onCreate; `render` empties its content and refills it on every call.
     */
    private lateinit var screen: Screen
    private var types: List<JsonObject> = emptyList()
    private var mine: List<JsonObject> = emptyList()
    private var score = 0

    /**
     * Holds the selected content type's `_id`. It is empty when no types exist, which `submit`
     * rejects.
     */
    private var typeId = ""
    /**
     * Decides whether `submit` sends `link` or `file`/`fileKind`. It also sets the picker's MIME
     * filter and is read by `normalizeMime`.
     */
    private var kind = "audio" // audio | pdf | video | link

    /**
     * These inputs are created once and moved into each freshly built card by `detach`, so typed
     * text survives every re-render.
     */
    private lateinit var titleIn: EditText
    private lateinit var descIn: EditText
    private lateinit var linkIn: EditText
    /**
     * Holds "data:<mime>;base64,..." once a file is picked, and is blank until then. It is cleared
     * on a kind switch and after a successful submit.
     */
    private var fileData = ""
    private var fileName = ""
    /**
     * True while the POST runs; it disables the send button and makes `submit` return at once.
     */
    private var busy = false

    /**
     * Points at the picker label of the latest render, so `onPicked` can update its text without a
     * full render. It is null until a file kind is first rendered.
     */
    private var fileLabel: TextView? = null

    // Maximum file size per kind, in bytes.
    private val maxSize = mapOf("audio" to (15L shl 20), "pdf" to (15L shl 20), "video" to (80L shl 20))
    /**
     * A cancelled pick delivers a null uri, which is ignored.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) onPicked(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen("🎙️ تولیدِ محتوا")
        screen.refresh.setOnRefreshListener { load() }

        titleIn = input("عنوان")
        descIn = input("توضیح (اختیاری)", true)
        linkIn = input("https://…").apply { textDirection = View.TEXT_DIRECTION_LTR }
        load()
    }

    /**
     * Runs on start, on pull-to-refresh and after a successful submit. A missing `arr` in a
     * response becomes an empty list.
     */
    private fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            val tD = async { Api.get(this@AdvisorContentActivity, "api/content/types") }
            val mD = async { Api.get(this@AdvisorContentActivity, "api/content/submissions/mine") }
            val meD = async { Api.get(this@AdvisorContentActivity, "api/advisor/me") }
            types = tD.await().arr?.objs() ?: emptyList()
            mine = mD.await().arr?.objs() ?: emptyList()
            score = meD.await().obj.int("contentScore")
            // If the previously selected type no longer comes back from the server, selection
            // falls to the first type, or to "" when there are none.
            if (typeId.isBlank() || types.none { it.str("_id") == typeId }) {
                typeId = types.firstOrNull()?.str("_id") ?: ""
            }
            screen.refresh.isRefreshing = false
            render()
        }
    }

    /**
     * Clears the content and rebuilds every view from the current fields; callers change state
     * first, then call this.
     */
    private fun render() {
        val c = screen.content; c.removeAllViews()

        c.addView(muted(
            "پادکست، جزوه و هر محتوای دیگه‌ای که تولید می‌کنی رو برای بررسیِ ادمین بفرست؛ با تأیید، امتیاز می‌گیری."
        ).apply { setPadding(dp(4), 0, dp(4), dp(10)) })

        c.addView(card().apply {
            setBackgroundResource(R.drawable.bg_tile_amber)
            addView(text("🏆 مجموعِ امتیازِ محتواهای تأییدشده", 13.5f, R.color.white, true))
            addView(text(fa(score), 30f, R.color.white, true))
        })

        c.addView(card().apply {
            addView(title("➕ ارسالِ جدید", 15f))

            addView(muted("نوعِ محتوا").apply { setPadding(0, dp(10), 0, dp(4)) })
            if (types.isEmpty()) addView(secondary("فعلاً نوعِ محتوایی تعریف نشده"))
            val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            types.forEach { t ->
                val nm = t.str("name")
                // This local `dp` shadows the `dp` function for the rest of this lambda. The
                // points are appended to the chip label only when greater than zero.
                val dp = t.int("defaultPoints")
                row.addView(chip("$nm${if (dp > 0) " (${fa(dp)})" else ""}", t.str("_id") == typeId) {
                    // Re-rendering moves the highlight to the tapped chip.
                    typeId = t.str("_id"); render()
                })
            }
            addView(hscroll(row))

            // The input is still a child of the previous render's card. Adding a view that already
            // has a parent throws IllegalStateException, so it is detached first.
            addView(detach(titleIn).apply { layoutParams = lp().apply { topMargin = dp(10) } })
            addView(detach(descIn).apply { layoutParams = lp().apply { topMargin = dp(8) } })

            // Kind switch
            val kinds = listOf("audio" to "🎙 صوتی", "pdf" to "📄 PDF", "video" to "🎬 ویدیو", "link" to "🔗 لینک")
            // Tapping the current kind does nothing. Switching discards any picked file, since it
            // was checked and encoded under the old kind's MIME rules and size limit.
            val krow = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            kinds.forEach { (k, lbl) ->
                krow.addView(chip(lbl, kind == k) { if (kind != k) { kind = k; fileData = ""; fileName = ""; render() } })
            }
            addView(hscroll(krow).apply { layoutParams = lp().apply { topMargin = dp(10) } })

            if (kind == "link") {
                addView(detach(linkIn).apply { layoutParams = lp().apply { topMargin = dp(8) } })
            } else {
                // Matches `maxSize`: 80 MB for video, 15 MB for audio and PDF.
                val mb = if (kind == "video") "۸۰" else "۱۵"
                fileLabel = text(
                    if (fileName.isNotBlank()) "✅ $fileName"
                    else "برای انتخابِ فایل بزن (حداکثر $mb مگابایت)",
                    13.5f, R.color.colorPrimaryLight, true
                ).apply {
                    gravity = Gravity.CENTER; setBackgroundResource(R.drawable.bg_input)
                    setPadding(dp(12), dp(18), dp(12), dp(18)); layoutParams = lp().apply { topMargin = dp(8) }
                    setOnClickListener {
                        // The `else` branch serves video only, because this label is never built
                        // for "link".
                        picker.launch(when (kind) {
                            "audio" -> "audio/*"
                            "pdf" -> "application/pdf"
                            else -> "video/*"
                        })
                    }
                }
                addView(fileLabel)
            }

            // The button reads as "sending" and is disabled while `busy`.
            addView(button(if (busy) "در حال ارسال…" else "📤 ارسال برای بررسی") { submit() }
                .apply { isEnabled = !busy; layoutParams = lp().apply { topMargin = dp(12) } })
        })

        c.addView(sectionTitle("📋 ارسال‌های من"))
        if (mine.isEmpty()) c.addView(empty("هنوز محتوایی نفرستادی", "🎙️"))
        mine.forEach { s ->
            c.addView(card(14, 12, 10).apply {
                addView(hbox().apply {
                    addView(title(s.str("title"), 14.5f).apply {
                        layoutParams = lp(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    })
                    val st = s.str("status")
                    // Any status other than approved or rejected is shown as pending.
                    val (lbl, col) = when (st) {
                        "approved" -> "✅ تأیید شد" to R.color.colorGreen
                        "rejected" -> "❌ رد شد" to R.color.colorRed
                        else -> "⏳ در انتظارِ بررسی" to R.color.colorOrange
                    }
                    addView(pill(lbl, col))
                })
                // Blank parts are dropped so no stray " · " separators appear. For example, a
                // submission without a type name shows only the kind and the date.
                addView(muted(listOf(
                    s.str("contentTypeName"), kindLabel(s), faDate(s.str("createdAt"))
                ).filter { it.isNotBlank() }.joinToString(" · ")))
                if (s.str("description").isNotBlank())
                    addView(secondary(s.str("description")).apply { setPadding(0, dp(4), 0, 0) })
                // Awarded points are shown only for approved submissions.
                if (s.str("status") == "approved")
                    addView(text("🏆 ${fa(s.int("pointsAwarded"))} امتیاز", 13f, R.color.colorGreen, true)
                        .apply { setPadding(0, dp(4), 0, 0) })
                if (s.str("adminNote").isNotBlank())
                    addView(text("💬 ادمین: ${s.str("adminNote")}", 12.5f, R.color.colorTextSecondary)
                        .apply { setPadding(0, dp(4), 0, 0) })
                if (s.str("link").isNotBlank())
                    addView(text("🔗 ${s.str("link")}", 12.5f, R.color.colorPrimaryLight).apply {
                        setPadding(0, dp(4), 0, 0)
                        setOnClickListener { this@AdvisorContentActivity.openUrl(s.str("link")) }
                    })
            })
        }
    }

    /**
     * When `fileKind` is none of the three file kinds, the link label is used if a link exists.
     * Otherwise "" is returned, which the meta line filters out.
     */
    private fun kindLabel(s: JsonObject): String = when (s.str("fileKind")) {
        "audio" -> "صوتی"; "pdf" -> "PDF"
        "video" -> "ویدیو"
        else -> if (s.str("link").isNotBlank()) "لینک" else ""
    }

    /**
     * Removes the view from whatever parent it has, if any, and returns it ready to be added
     * elsewhere.
     */
    private fun <T : View> detach(v: T): T = v.apply { (parent as? ViewGroup)?.removeView(this) }

    // ── Picking & encoding ──────────────────────────────────────────────
    private fun onPicked(uri: Uri) {
        // Captures the kind at pick time, so the result can be compared with `kind` after the slow
        // IO finishes.
        val k = kind
        lifecycleScope.launch {
            // Yields (name, dataUri) on success, or (code, null) with code "BIG", "BAD" or "ERR",
            // which is turned into a toast below.
            val res = withContext(Dispatchers.IO) {
                // These defaults stand when the provider reports no name or size. A size of -1
                // always passes the early check.
                var name = "file"; var size = -1L
                try {
                    contentResolver.query(uri, null, null, null, null)?.use { c ->
                        if (c.moveToFirst()) {
                            c.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let { name = c.getString(it) ?: name }
                            c.getColumnIndex(OpenableColumns.SIZE).takeIf { it >= 0 }?.let { size = c.getLong(it) }
                        }
                    }
                    // Any kind without an entry falls back to the audio limit. For video the limit
                    // is 80 shl 20 = 83,886,080 bytes.
                    val limit = maxSize[k] ?: maxSize["audio"]!!
                    // Rejecting on the reported size avoids loading an oversized file, such as a
                    // 90 MB video, into memory.
                    if (size > limit) return@withContext "BIG" to null

                    // The reported size may be missing or wrong, so the bytes
                    // actually read are checked against the limit as well.
                    val bytes = contentResolver.openInputStream(uri)?.use { inp ->
                        inp.readBytes()
                    } ?: return@withContext "ERR" to null
                    // `readBytes` holds the entire file in memory; an OutOfMemoryError there is
                    // caught below and also reported as "BIG".
                    if (bytes.size > limit) return@withContext "BIG" to null

                    val raw = contentResolver.getType(uri).orEmpty()
                    // Formats that no branch of `normalizeMime` recognises end here as "BAD".
                    val mime = normalizeMime(raw, name) ?: return@withContext "BAD" to null
                    // NO_WRAP keeps the base64 on one line inside the data URI. The encoding adds
                    // about a third, so a 15 MB file becomes roughly 20 MB of text.
                    name to "data:$mime;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
                } catch (e: OutOfMemoryError) {
                    "BIG" to null
                } catch (e: Exception) {
                    "ERR" to null
                }
            }
            val (n, data) = res
            // A result read under a kind that has since been switched away from is dropped.
            if (k != kind) return@launch
            // On success only the fields and the existing label are updated, with no full render.
            if (data != null) {
                fileName = n; fileData = data
                fileLabel?.text = "✅ $fileName"
            } else when (n) {
                "BIG" -> toast("حجمِ فایل بیشتر از حدِ مجازه")
                "BAD" -> toast("فرمتِ این فایل پشتیبانی نمی‌شه")
                else -> toast("خوندنِ فایل ممکن نشد")
            }
        }
    }

    /**
     * Maps the provider's MIME type or the file extension to one fixed MIME per format, or returns
     * null if unsupported. It reads the current `kind` field, and "pdf" gets application/pdf
     * regardless of input. Branch order matters: raw "audio/mp4" hits the m4a branch before any
     * mpeg check. Raw "" with name "talk.MP3" gives ext "mp3", so "audio/mpeg".
     */
    private fun normalizeMime(raw: String, name: String): String? {
        // A name without a dot yields ext "", so only the raw type can match.
        val ext = name.substringAfterLast('.', "").lowercase()
        return when (kind) {
            "pdf" -> "application/pdf"
            "audio" -> when {
                "m4a" in raw || "aac" in raw || "mp4" in raw || ext == "m4a" || ext == "aac" -> "audio/m4a"
                "mpeg" in raw || "mp3" in raw || ext == "mp3" -> "audio/mpeg"
                "wav" in raw || ext == "wav" -> "audio/wav"
                "ogg" in raw || "opus" in raw || ext == "ogg" || ext == "opus" -> "audio/ogg"
                "webm" in raw || ext == "webm" -> "audio/webm"
                else -> null
            }
            else -> when {
                "mp4" in raw || ext == "mp4" || ext == "m4v" -> "video/mp4"
                "quicktime" in raw || ext == "mov" -> "video/quicktime"
                "webm" in raw || ext == "webm" -> "video/webm"
                "ogg" in raw || ext == "ogv" -> "video/ogg"
                else -> null
            }
        }
    }

    /**
     * Checks run in order: busy, type, title, then link or file. Each failure shows a toast and
     * sends nothing.
     */
    private fun submit() {
        if (busy) return
        val ti = titleIn.text.toString().trim()
        if (typeId.isBlank()) { toast("نوعِ محتوا رو انتخاب کن"); return }
        if (ti.isBlank()) { toast("عنوان الزامیه"); return }

        // A `return` inside this `apply` leaves `submit` itself, so `busy` is never set and no
        // request goes out.
        val body = JsonObject().apply {
            addProperty("contentType", typeId)
            addProperty("title", ti)
            addProperty("description", descIn.text.toString().trim())
            if (kind == "link") {
                val li = linkIn.text.toString().trim()
                // Only the scheme prefix is checked here.
                if (!(li.startsWith("http://") || li.startsWith("https://"))) {
                    toast("لینک باید با http:// یا https:// شروع بشه"); return
                }
                addProperty("link", li)
            } else {
                if (fileData.isBlank()) { toast("اول فایل رو انتخاب کن"); return }
                addProperty("file", fileData)
                addProperty("fileKind", kind)
            }
        }

        // Re-rendering before the request shows the disabled "sending" button right away.
        busy = true; render()
        lifecycleScope.launch {
            val r = Api.post(this@AdvisorContentActivity, "api/content/submissions", body)
            // Cleared before both branches. Success clears the form and lets `load` re-render;
            // failure re-renders so the button is enabled again.
            busy = false
            if (r.ok) {
                toast("✅ برای بررسی فرستاده شد")
                titleIn.setText(""); descIn.setText(""); linkIn.setText("")
                fileData = ""; fileName = ""
                load()
            } else { toast(r.message); render() }
        }
    }
}
