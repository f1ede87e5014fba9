/*
 * Fetches the exam files that are active for one field of study from the server, then lets the
 * user browse them and download them. onCreate picks the field from the saved preference, or else
 * from the user's settings. load() replaces files with the server list and calls render().
 * render() rebuilds the whole screen: field chips on top, then one of three views chosen by
 * subject and konkurYear. A tap on a subject card or a year tile sets that state and re-renders,
 * and back clears it. Each file row downloads through DownloadManager, or opens the URL if the
 * request fails.
 */
package ir.melmeno.app.ui.konkur

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.Urls
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.int
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.pomodoro.PomodoroEngine
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.col
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.faNum
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.grid
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.pill
import ir.melmeno.app.ui.widget.sectionTitle
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/** Konkur — دریافت کتابچه‌های امتحانات نهایی و کنکور برای هر رشته. */
class KonkurActivity : GlassActivity() {
    private lateinit var screen: Screen
    /**
     * Sent as the query parameter on every load(). Any change to it needs a new load(), or files
     * will still belong to the old field.
     */
    var field: String = "تجربی"
    /**
     * Holds the last successful reply only. A failed load returns before this is assigned, so the
     * previous list stays.
     */
    private var files: List<JsonObject> = emptyList()
    /**
     * Goes up by one on each load(). A reply whose captured number no longer matches is dropped.
     * Example: tap ریاضی (seq 2), then انسانی (seq 3). The reply for 2 arrives last, sees 2 ≠ 3,
     * and neither clears the spinner nor overwrites files.
     */
    private var loadSeq = 0

    // مرحله‌ی مشاهده: null/null = نمای رشته، subject = نوبت‌های یک درس، konkurYear = فایل‌های یک سال کنکور
    var subject: String? = null
    /**
     * Stored as yearOf(...).toString(), so it uses ASCII digits. renderKonkurYear matches files by
     * comparing against this exact form.
     */
    var konkurYear: String? = null
    /**
     * The order matters: indexOf + 1 gives the month number used in sessionKey. A month not in the
     * list gives -1 + 1 = 0.
     */
    private val months = listOf(
        "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
        "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند",
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen("📚 امتحانات نهایی و کنکور")
        // آخرین رشتهٔ انتخابی؛ اگر ذخیره نشده، از رشتهٔ اصلی کاربر
        field = getSharedPreferences("quantum_ui", MODE_PRIVATE)
            .getString("konkur_field", null)
            ?: PomodoroEngine.settings(this).field.takeIf { it in listOf("تجربی", "ریاضی", "انسانی") }
            ?: "تجربی"

        // Pull-to-refresh fetches again for the current field without changing the drill-down
        // state.
        screen.refresh.setOnRefreshListener { load() }
        // Called only after field is resolved, because load() reads it for the request.
        load()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // درس‌ها یا سال‌ها → به لیست رشته‌ها
        if (subject != null || konkurYear != null) {
            // Clears both states so render() falls through to renderField. The back press is used
            // up here and does not close the screen.
            subject = null
            konkurYear = null
            render()
            return
        }
        super.onBackPressed()
    }

    private fun load() {
        screen.refresh.isRefreshing = true
        // Taken before the coroutine starts, so later calls can make this request stale.
        val seq = ++loadSeq
        lifecycleScope.launch {
            val r = Api.get(this@KonkurActivity, "api/konkur-files/active", mapOf("field" to field))
            // The stale check comes before touching the spinner, because only the latest request
            // may stop it.
            if (seq != loadSeq) return@launch
            screen.refresh.isRefreshing = false
            // On failure the error message is shown, but nothing is re-rendered, so the current
            // view stays as it was.
            if (!r.ok) {
                toast(r.message)
                return@launch
            }
            // A missing array becomes an empty list, and renderField then shows both empty
            // placeholders.
            files = r.arr?.objs() ?: emptyList()
            render()
        }
    }

    /** سال (رقم فارسی) هر فایل. */
    private fun yearOf(f: JsonObject): Int =
        f.str("year").map { if (it in '\u06F0'..'\u06F9') '0' + (it - '\u06F0') else it }
            .joinToString("").toIntOrNull() ?: 0

    /**
     * yearOf maps Persian digits U+06F0..U+06F9 to ASCII before parsing, and uses 0 if parsing
     * fails. Example: year "۱۴۰۲", month "خرداد" (index 2) gives 1402*100 + 3 = 140203. Sorting by
     * this key in descending order puts the newest session first.
     */
    private fun sessionKey(f: JsonObject): Int = yearOf(f) * 100 + months.indexOf(f.str("month")) + 1
    /**
     * A blank month is filtered out, which leaves just the year.
     */
    private fun session(f: JsonObject): String =
        listOf(f.str("month"), fa(yearOf(f))).filter { it.isNotBlank() }.joinToString(" ")

    private fun render() {
        // Every render starts from an empty container, so views never pile up across calls.
        screen.content.removeAllViews()

        // انتخاب رشتهٔ تحصیلی
        val pick = hbox(17)
        pick.setPadding(0, 0, 0, dp(10))
        listOf("تجربی" to "🧬", "ریاضی" to "📐", "انسانی" to "📜").forEach { (f, ic) ->
            pick.addView(chip("$ic $f", f == field) {
                // Tapping the chip that is already selected does nothing, so no refetch happens.
                if (f == field) return@chip
                field = f
                // A drill-down belongs to the old field's data, so it is reset before the new
                // load.
                subject = null
                konkurYear = null
                // Saved under the same key that onCreate reads, so the choice survives a restart.
                getSharedPreferences("quantum_ui", MODE_PRIVATE).edit().putString("konkur_field", f).apply()
                load()
            })
        }
        screen.content.addView(pick)

        // Both states are set only from renderField, which runs only while both are null. So at
        // most one of them is non-null here.
        when {
            subject != null -> renderSubject(subject!!)
            konkurYear != null -> renderKonkurYear(konkurYear!!)
            else -> renderField()
        }
    }

    // ===== مرحلهٔ ۱: پنجرهٔ رشته =====
    private fun renderField() {
        screen.titleView.text = "📚 امتحانات نهایی و کنکور"
        // Files with a blank subject are grouped as "سایر". Subjects with the most sessions come
        // first.
        val finals = files.filter { it.str("examType") == "امتحان نهایی" }
            .groupBy { it.str("subject").ifBlank { "سایر" } }
            .toList().sortedByDescending { it.second.size }
        screen.content.addView(sectionTitle("📝 امتحانات نهایی رشته $field"))
        if (finals.isEmpty()) {
            screen.content.addView(empty("سوالاتِ امتحاناتِ نهاییِ رشته‌ی $field به‌زودی اینجا قرار می‌گیرن.", "📝"))
        }
        finals.forEach { (subj, sessions) ->
            val ordered = sessions.sortedByDescending { sessionKey(it) }
            val row = card(14, 12, 10)
            row.isClickable = true
            row.setOnClickListener {
                subject = subj
                render()
                // Jumps to the top, since the new view replaces a possibly scrolled list.
                screen.scroll.scrollTo(0, 0)
            }
            val h = hbox()
            val textCol = vbox()
            textCol.layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            textCol.addView(title(subj, 15.5f))
            textCol.addView(
                muted(
                    if (ordered.size == 1) session(ordered[0])
                    else "${session(ordered.last())} تا ${session(ordered.first())}",
                    12f
                )
            )
            val meta = hbox()
            meta.setPadding(0, dp(6), 0, 0)
            meta.addView(pill("${fa(ordered.size)} نوبت"))
            // Only the first non-blank grade among the sessions is shown.
            ordered.mapNotNull { it.str("grade").takeIf { g -> g.isNotBlank() } }
                .distinct().firstOrNull()?.let { meta.addView(pill(it)) }
            // Counts the sessions that come with an answer key. The green pill appears only when
            // there is at least one.
            val withKey = ordered.count { it.bool("hasAnswers") }
            if (withKey > 0) meta.addView(pill("✓ ${fa(withKey)} با پاسخنامه", R.color.colorGreen))
            textCol.addView(meta)
            h.addView(textCol)
            val go = ImageView(this)
            go.setImageResource(R.drawable.ic_chevron)
            go.setColorFilter(col(R.color.colorTextMuted))
            go.layoutParams = LinearLayout.LayoutParams(dp(22), dp(22))
            h.addView(go)
            row.addView(h)
            screen.content.addView(row)
        }

        // کنکور سراسری
        val konkur = files.filter { it.str("examType") == "کنکور سراسری" }
        screen.content.addView(sectionTitle("🎓 کنکور سراسری $field"))
        // One tile per distinct year, newest first. Files whose year can't be parsed share year 0.
        val years = konkur.map { yearOf(it) }.distinct().sortedDescending()
        if (years.isEmpty()) {
            screen.content.addView(
                empty("دفترچه‌های کنکورِ سراسریِ رشته‌ی $field به‌زودی اینجا قرار می‌گیرن.", "🎓")
            )
        } else {
            val tiles = years.map { y ->
                val card = vbox(8, 14, R.drawable.bg_glass_tile)
                card.gravity = Gravity.CENTER
                card.isClickable = true
                // Stored as a string so it can be compared later with yearOf(...).toString().
                card.setOnClickListener { konkurYear = y.toString(); render() }
                card.addView(title("🎓 " + fa(y), 16f).also { it.gravity = Gravity.CENTER })
                card.addView(muted("کنکور $field", 11.5f).also { it.gravity = Gravity.CENTER })
                card
            }
            // The tiles are laid out three to a row.
            screen.content.addView(grid(tiles, 3))
        }
        screen.content.addView(
            muted(
                "فایل‌ها توی پوشه‌ی Download گوشیت ذخیره می‌شن. بعد از حلِ هر آزمون، جواب‌هات رو با پاسخ‌برگ آنلاین تصحیح کن.",
                11.5f
            ).also { it.setPadding(dp(4), dp(8), dp(4), 0) }
        )
    }

    // ===== مرحلهٔ ۲: داخل یک درس — نوبت‌های امتحان =====
    private fun renderSubject(sub: String) {
        screen.titleView.text = "📝 $sub — $field"
        val sessions = files.filter {
            // Uses the same blank-to-"سایر" mapping as renderField, so the "سایر" card finds its
            // files.
            it.str("examType") == "امتحان نهایی" && it.str("subject").ifBlank { "سایر" } == sub
        }.sortedByDescending { sessionKey(it) }
        screen.content.addView(
            button("→ همه‌ی درس‌های $field", R.drawable.bg_button_glass) {
                subject = null
                render()
            }.also { it.layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT).also { b -> b.bottomMargin = dp(10) } }
        )
        // groupBy keeps the order in which keys first appear. Because the list is already sorted,
        // years come newest first, and within each year the months also run newest first.
        sessions.groupBy { yearOf(it) }.forEach { (y, items) ->
            screen.content.addView(muted(fa(y), 13f).also { it.setPadding(dp(6), dp(8), dp(6), dp(6)) })
            items.forEach { screen.content.addView(fileRow(it, session(it))) }
        }
    }

    // ===== مرحلهٔ ۲: داخل یک سال کنکور =====
    private fun renderKonkurYear(y: String) {
        screen.titleView.text = "🎓 کنکور $field ${fa(y)}"
        screen.content.addView(
            button("→ بازگشت", R.drawable.bg_button_glass) {
                konkurYear = null
                render()
            }.also { it.layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT).also { b -> b.bottomMargin = dp(10) } }
        )
        // Matches files through the same toString form that the year tile stored.
        files.filter { it.str("examType") == "کنکور سراسری" && yearOf(it).toString() == y }
            .forEach { screen.content.addView(fileRow(it, it.str("title"))) }
    }

    /** یک ردیف فایل + دکمهٔ دانلود سبز. */
    private fun fileRow(f: JsonObject, label: String): View {
        val card = card(14, 12, 8)
        val row = hbox()
        val txt = vbox()
        txt.layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        txt.addView(title(label, 14.5f))
        val meta = hbox()
        meta.setPadding(0, dp(5), 0, 0)
        if (f.bool("hasAnswers")) meta.addView(pill("✓ پاسخنامه", R.color.colorGreen))
        // fileSize in bytes divided by 2^20 gives megabytes. Example: 3145728 gives 3.0. A size of
        // zero leaves out the size part, so only the extension is shown.
        val mb = f.int("fileSize") / 1048576.0
        val size = (if (mb > 0) "${faNum(mb)} مگابایت · " else "") + f.str("fileExt").uppercase()
        meta.addView(pill(size))
        txt.addView(meta)
        row.addView(txt)
        row.addView(
            button("⬇ دانلود", R.drawable.bg_button_green) { download(f) }.also {
                it.textSize = 12.5f
                it.setPadding(dp(14), dp(8), dp(14), dp(8))
            }
        )
        card.addView(row)
        return card
    }

    private fun download(f: JsonObject) {
        // If no absolute URL can be built, the tap does nothing.
        val abs = Urls.abs(f.str("fileUrl")) ?: return
        val title = f.str("title").ifBlank { "quantum-file" }
        // Replaces the characters \ / : * ? " < > | with spaces so the title can be used as a file
        // name. Example: title "فیزیک ۱/۲" with ext pdf becomes "فیزیک ۱ ۲.pdf".
        val name = title.replace(Regex("""[\\/:*?"<>|]"""), " ") + "." + f.str("fileExt", "pdf")
        try {
            // The system saves the file to the public Downloads folder and shows a notification
            // when the download completes.
            val req = DownloadManager.Request(Uri.parse(abs))
                .setTitle(f.str("title"))
                .setDescription("کوانتوم — امتحانات نهایی و کنکور")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
            val dm = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            dm.enqueue(req)
            toast("⬇ دانلود شروع شد — توی پوشه‌ی Download ذخیره می‌شه")
        } catch (e: Exception) {
            // If building or enqueuing the request throws, the URL is handed to whatever app can
            // view it.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(abs)))
        }
    }
}
