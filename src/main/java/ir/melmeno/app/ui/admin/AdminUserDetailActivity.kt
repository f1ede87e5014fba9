/*
 * Shows an admin view of one user's profile and lets each field be edited on its own. load()
 * fetches data by role: students come from the student endpoint, and everyone else is found in the
 * full user list, with advisors then overwritten by the advisor endpoint. It fills `user` and
 * `extra`, then render() rebuilds the whole screen from them. Every edit goes through put(), which
 * reloads on success, so the screen always redraws from fresh server data. Photo picks flow from
 * photoPicker to uploadPhoto() and then put().
 */
package ir.melmeno.app.ui.admin

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.dbl
import ir.melmeno.app.network.int
import ir.melmeno.app.network.json
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.admin.crud.AdminSpecs
import ir.melmeno.app.ui.admin.crud.imgUrl
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.col
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.faNum
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.headerIcon
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.sectionTitle
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/**
 * مشخصات کامل کاربر؛ هر فیلد دکمهٔ ویرایش دارد. برای دانش‌آموز: خریدها +
 * مشاوران قبلی (سابقهٔ انتساب) + پاسخ‌برگ‌ها. برای مشاور: لیست دانش‌آموزان
 * فعلی (قابل‌کلیک، می‌رود به جزئیات آن‌ها).
 */
class AdminUserDetailActivity : GlassActivity() {

    private lateinit var screen: Screen
    /**
     * Set from the "id" extra before anything else runs, and used in every request path.
     */
    lateinit var id: String
    /**
     * Chooses which endpoint load() calls and which rows render() adds. put() updates it after a
     * role change, so the next load uses the new role's endpoint.
     */
    private var role = ""
    /**
     * The object whose fields fill the profile card. An empty JsonObject means nothing was found,
     * and rows then show "—".
     */
    private var user: JsonObject = JsonObject()
    /**
     * Raw response that holds the lists (payments, advisorHistory, answerSheets, students) read at
     * the end of render().
     */
    private var extra: JsonObject = JsonObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an id the activity closes and returns before `screen` is set, so no later code
        // may touch `screen` in that case.
        id = intent.getStringExtra("id") ?: run { finish(); return }
        role = intent.getStringExtra("role") ?: ""
        screen = glassScreen("👤 جزئیاتِ کاربر")
        screen.refresh.setOnRefreshListener { load() }
        load()
    }

    /**
     * Turns on the refresh spinner, fetches, then turns it off and rerenders. It is called at
     * start, on pull-to-refresh and after every successful put().
     */
    fun load() {
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            if (role == "student") {
                val res = Api.get(this@AdminUserDetailActivity, "api/admin/students/$id")
                extra = res.obj ?: JsonObject()
                // The student endpoint wraps the profile under "student". The rest of that
                // response stays in `extra` for the payment, history and answer-sheet sections.
                user = extra.obj("student") ?: JsonObject()
            } else {
                val res = Api.get(this@AdminUserDetailActivity, "api/admin/users")
                val list = res.arr?.objs().orEmpty()
                // No single-user endpoint is used here. The whole list is scanned for a matching
                // _id, and if none matches `user` stays empty.
                user = list.firstOrNull { it.str("_id") == id } ?: JsonObject()
                if (role == "advisor") {
                    // مشخصاتِ مشاور (سطح/ظرفیت/بیو/رشتهٔ کاری)
                    val a = Api.get(this@AdminUserDetailActivity, "api/admin/advisors/$id")
                    extra = a.obj ?: JsonObject()
                    // The advisor object replaces the list entry only when it has at least one
                    // key. So a failed or empty advisor response still leaves the basic user
                    // fields visible.
                    if (extra.size() > 0) user = extra
                }
            }
            // The spinner stops before render(), even if the requests returned nothing.
            screen.refresh.isRefreshing = false
            render()
        }
    }

    fun put(path: String, body: JsonObject) {
        lifecycleScope.launch {
            val res = Api.put(this@AdminUserDetailActivity, path, body)
            // Role is copied before reloading because load() branches on it. For example, changing
            // a student to "advisor" makes the next load call the advisor endpoints.
            if (res.ok) { if (body.has("role")) role = body.str("role"); toast("✅ ذخیره شد"); load() } else toast(res.message)
        }
    }

    /** ردیف [برچسب | مقدار | ✎]. onEdit=null یعنی فقط‌خواندنی. */
    private fun row(label: String, value: String, onEdit: (() -> Unit)? = null): LinearLayout =
        hbox().apply {
            // Builds one line with a fixed 110dp label, a value that takes the remaining width
            // (weight 1), and an optional edit icon. A blank value is shown as "—".
            setPadding(0, dp(10), 0, 0)
            addView(muted(label, 13f).apply { layoutParams = lp(dp(110)) })
            addView(text(value.ifBlank { "—" }, 13.5f, R.color.colorTextPrimary, bold = true)
                .apply { layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) })
            // Rows without onEdit get no icon, so they cannot be changed from this screen.
            if (onEdit != null)
                addView(headerIcon(R.drawable.ic_edit, "ویرایش") { onEdit() })
        }

    private fun render() {
        val u = user
        // Everything is rebuilt from scratch on each call, so old rows never pile up after a
        // reload.
        screen.content.removeAllViews()
        screen.titleView.text = "👤 ${u.str("name").ifBlank { "کاربر" }}"
        val c = card()

        // عکس پروفایل — برای مشاور کلیک ⇦ انتخاب/جایگزینی عکس
        c.addView(hbox().apply {
            val photo = u.str("profilePhoto")
            addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                clipToOutline = true
                setBackgroundResource(R.drawable.bg_glass_round)
                layoutParams = LinearLayout.LayoutParams(dp(64), dp(64))
                    .apply { marginEnd = dp(12) }
                // A blank photo path falls back to a tinted profile icon with 14dp padding, so it
                // sits inside the round 64dp frame.
                if (photo.isNotBlank())
                    Glide.with(this@AdminUserDetailActivity).load(imgUrl(photo)).into(this)
                else {
                    setImageResource(R.drawable.ic_nav_profile)
                    setColorFilter(col(R.color.colorPrimaryLight)); setPadding(dp(14), dp(14), dp(14), dp(14))
                }
                // Only advisors get a clickable photo; for other roles the picker can't be opened.
                if (role == "advisor") setOnClickListener { photoPicker.launch("image/*") }
            })
            addView(vbox().apply {
                layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                addView(title(u.str("name"), 17f))
                // Unknown role strings are shown as they are.
                val rl = when (role) { "student" -> "دانش‌آموز"; "advisor" -> "مشاور"; "admin" -> "ادمین"; else -> role }
                addView(muted("${u.str("phone").fa()} · $rl"))
            })
        })
        if (role == "advisor")
            c.addView(muted("برای عوض‌کردنِ عکس روی عکس بزن", 11.5f).apply { setPadding(0, dp(6), 0, 0) })

        // هر فیلد با ✎ جدا ویرایش می‌شود
        c.addView(row("نام", u.str("name")) {
            promptText("نام", u.str("name")) { v -> put("api/admin/users/$id", json("name" to v)) } })
        c.addView(row("کد ملی", u.str("nationalId").fa()) {
            promptText("کد ملی", u.str("nationalId"), false, true) { v ->
                put("api/admin/users/$id", json("nationalId" to v)) } })
        c.addView(row("شماره‌ی دوم", u.str("secondaryPhone").fa()) {
            promptText("شماره‌ی دوم", u.str("secondaryPhone"), false, true) { v ->
                put("api/admin/users/$id", json("secondaryPhone" to v)) } })

        if (role == "student") {
            c.addView(row("رشته", u.str("field")) {
                chooser("رشته", AdminSpecs.FIELDS) { i ->
                    put("api/admin/users/$id", json("field" to AdminSpecs.FIELDS[i])) } })
            // Grade has no edit action, so it is display only.
            c.addView(row("پایه", u.str("grade")))
            // advisorId is read as a nested object; when it is not an object the row shows "—".
            c.addView(row("مشاور", u.obj("advisorId")?.str("name") ?: "—") { changeAdvisor() })
            c.addView(row("وضعیت", if (u.bool("isBlocked")) "⛔ مسدود" else "فعال") {
                // Sends the opposite of the current flag, but only after confirmation.
                confirm(if (u.bool("isBlocked")) "رفعِ مسدودی؟" else "این دانش‌آموز مسدود بشه؟") {
                    put("api/admin/users/$id", json("isBlocked" to !u.bool("isBlocked")))
                }
            })
        }
        if (role == "advisor") {
            c.addView(row("سطح", u.int("advisorLevel").fa()) {
                // The list is 0..5, so the chosen index i is the level itself: picking the third
                // entry sends 2.
                chooser("سطحِ مشاور", (0..5).map { it.fa() }) { i ->
                    put("api/admin/advisors/$id", json("advisorLevel" to i)) } })
            c.addView(row("ظرفیتِ اضافه", u.int("extraCapacity").fa()) {
                promptText("ظرفیتِ اضافه", u.int("extraCapacity").toString(), false, true) { v ->
                    put("api/admin/advisors/$id", json("extraCapacity" to (v.toIntOrNull() ?: 0))) } })
            c.addView(row("رشته‌ی کاری", u.str("workField")) {
                // Index 0 is the "—" entry and sends an empty string, so other indexes shift by
                // one: i = 1 sends FIELDS[0].
                chooser("رشته‌ی کاری", listOf("—") + AdminSpecs.FIELDS) { i ->
                    put("api/admin/advisors/$id",
                        json("workField" to if (i == 0) "" else AdminSpecs.FIELDS[i - 1])) } })
            c.addView(row("جنسیت", u.str("gender")) {
                // Same offset as above: i = 2 sends the second option, "زن".
                chooser("جنسیت", listOf("—", "مرد", "زن")) { i ->
                    put("api/admin/advisors/$id",
                        json("gender" to if (i == 0) "" else listOf("مرد", "زن")[i - 1])) } })
            c.addView(row("پذیرشِ دانش‌آموز", if (u.bool("unavailable")) "⛔ بسته" else "✅ باز") {
                // Toggles at once with no confirm, through its own availability path.
                put("api/admin/advisors/$id/availability", json("unavailable" to !u.bool("unavailable"))) })
            c.addView(row("امتیازِ مدیریت",
                if (u.has("advisorRating") && !u.get("advisorRating").isJsonNull)
                    u.dbl("advisorRating").faNum() else "—") {
                // The prompt starts empty, and input that can't be parsed is sent as 0.0. The
                // range in the label is not checked here.
                promptText("امتیاز (۰ تا ۵)", "", false, true) { v ->
                    put("api/admin/advisors/$id", json("advisorRating" to (v.toDoubleOrNull() ?: 0.0))) } })
            // The row shows only the first 40 characters; the prompt edits the full text.
            c.addView(row("بیو", u.str("bio").take(40)) {
                promptText("بیو", u.str("bio"), true) { v ->
                    put("api/admin/advisors/$id", json("bio" to v)) } })
            c.addView(row("تجربه‌ی کنکور", u.str("konkurExperience").take(40)) {
                promptText("تجربه‌ی کنکور", u.str("konkurExperience"), true) { v ->
                    put("api/admin/advisors/$id", json("konkurExperience" to v)) } })
        }
        c.addView(row("نقش", role) {
            val roles = listOf("student", "advisor", "admin")
            // Display labels and `roles` share the same order, so index i maps the Persian label
            // to the stored role string.
            chooser("تغییرِ نقش", listOf("دانش‌آموز", "مشاور", "ادمین")) { i ->
                put("api/admin/users/$id", json("role" to roles[i])) } })
        screen.content.addView(c)

        if (role == "student") {
            // The student sections read lists straight from `extra`, which only the student
            // endpoint fills.
            val payments: List<JsonObject> = extra.arr("payments").objs()
            screen.content.addView(sectionTitle("💳 خریدها (${payments.size.fa()})"))
            if (payments.isEmpty())
                screen.content.addView(muted("خریدی ثبت نشده").apply { setPadding(dp(4), 0, 0, dp(8)) })
            payments.forEach { p ->
                val r = card(14, 10, 8)
                // Title falls back from planName to description to a fixed word.
                r.addView(title(p.str("planName").ifBlank { p.str("description").ifBlank { "پرداخت" } }, 14f))
                // "%,d" groups digits before fa(): 1500000 becomes "1,500,000".
                r.addView(muted("${"%,d".format(p.int("amount")).fa()} تومان · " +
                    "${p.obj("advisor")?.str("name") ?: ""} · ${AdminSpecs.faDateShort(p.str("createdAt"))}"))
                screen.content.addView(r)
            }

            // مشاوران قبلی (سابقهٔ انتساب)
            val hist: List<JsonObject> = extra.arr("advisorHistory").objs()
            if (hist.isNotEmpty()) {
                screen.content.addView(sectionTitle("🧑‍🏫 سابقه‌ی مشاورها"))
                hist.forEach { h ->
                    val r = card(14, 10, 8)
                    r.addView(title(h.obj("advisor")?.str("name") ?: "—", 14f))
                    // A blank unassignedAt marks the current assignment, shown as "(فعلی)" instead
                    // of an end date.
                    val until = h.str("unassignedAt")
                    r.addView(muted("از ${AdminSpecs.faDateShort(h.str("assignedAt"))}" +
                        (if (until.isNotBlank()) " تا ${AdminSpecs.faDateShort(until)}" else " (فعلی)")))
                    screen.content.addView(r)
                }
            }

            // پاسخ‌برگ‌ها
            val sheets: List<JsonObject> = extra.arr("answerSheets").objs()
            if (sheets.isNotEmpty()) {
                screen.content.addView(sectionTitle("📝 پاسخ‌برگ‌ها (${sheets.size.fa()})"))
                // The header counts every sheet, but only the first 20 are drawn.
                sheets.take(20).forEach { s ->
                    val r = card(14, 10, 8)
                    r.addView(title(s.str("examName").ifBlank { "پاسخ‌برگ" }, 14f))
                    r.addView(muted("${s.str("percent").fa()}٪ · ✅ ${s.int("correct").fa()} " +
                        "❌ ${s.int("wrong").fa()} · ${s.str("date").replace('-', '/').fa()}"))
                    screen.content.addView(r)
                }
            }
        }

        if (role == "advisor") {
            // Advisor students come from the advisor endpoint response kept in `extra`.
            val stds: List<JsonObject> = extra.arr("students").objs()
            if (stds.isNotEmpty()) {
                screen.content.addView(sectionTitle("👥 دانش‌آموزها (${stds.size.fa()})"))
                stds.forEach { s ->
                    val r = card(14, 10, 8)
                    r.addView(title(s.str("name"), 14f))
                    r.addView(muted(s.str("phone").fa()))
                    // کلیک روی دانش‌آموز، مشخصات او را باز می‌کند
                    r.setOnClickListener {
                        // Opens another instance of this same activity with the student's id and
                        // role "student". Back returns here.
                        startActivity(Intent(this@AdminUserDetailActivity, AdminUserDetailActivity::class.java)
                            .putExtra("id", s.str("_id")).putExtra("role", "student"))
                    }
                    screen.content.addView(r)
                }
            }
        }
        // A 24dp empty view adds space below the last card.
        screen.content.addView(View(this).apply {
            layoutParams = lp(ViewGroup.LayoutParams.MATCH_PARENT, dp(24)) })
    }

    /** انتخاب مشاورِ جدید ⇦ انتساب. */
    private fun changeAdvisor() {
        // Loads the advisor list each time the advisor row's edit icon is tapped.
        lifecycleScope.launch {
            val res = Api.get(this@AdminUserDetailActivity, "api/admin/advisors")
            val list = res.arr?.objs().orEmpty()
            // With no advisors, a toast is shown and no chooser opens.
            if (list.isEmpty()) { toast("مشاوری پیدا نشد"); return@launch }
            // Names and `list` share indexes, so the choice maps straight back to that advisor's
            // _id.
            chooser("مشاورِ جدید", list.map { it.str("name") }) { i ->
                put("api/admin/students/$id/advisor", json("advisorId" to list[i].str("_id")))
            }
        }
    }

    /** انتخاب/جایگزینیِ عکس پروفایل. */
    private fun uploadPhoto(uri: Uri) {
        lifecycleScope.launch {
            // The picked image is turned into a data URI. If that fails, a toast is shown and
            // nothing is sent.
            val dataUri = imageDataUri(this@AdminUserDetailActivity, uri)
                ?: run { toast("خواندنِ عکس ممکن نشد"); return@launch }
            // Upload goes through put(), so a successful save reloads and shows the new photo.
            put("api/admin/users/$id/photo", json("photo" to dataUri))
        }
    }
    /**
     * Registered as a property initializer, so it exists before the activity starts, as the result
     * API requires. A null uri (picker cancelled) does nothing.
     */
    private val photoPicker: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> if (uri != null) uploadPhoto(uri) }
}
