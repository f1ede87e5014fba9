package ir.melmeno.app.ui.misc

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.put
import ir.melmeno.app.network.str
import ir.melmeno.app.network.strs
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.groupLabel
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.hscroll
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * فرمِ چندمرحله‌ایِ درخواستِ همکاری (مشاور شدن). پیش‌نویس روی سرور ساخته و ذخیره می‌شود
 * (POST api/jobs/draft → {_id, token}، سپس PUT api/jobs/draft/{id}?token=…) و یک نسخه‌اش در
 * prefs «quantum_ui» (job_draft / job_draft_token) می‌ماند تا فرم دوباره پر شود.
 */
class JobsActivity : GlassActivity() {

    /** کلید «بخش.فیلد» ← خوانندهٔ مقدارِ فعلی. */
    val fields: MutableMap<String, () -> Any?> = LinkedHashMap()
    var draftId: String? = null
    var draftToken: String = ""

    private lateinit var screen: Screen
    private var form = JsonObject()
    private val steps = mutableListOf<LinearLayout>()
    private var step = 0
    private var voiceData: String? = null
    private var nextJob: Job? = null
    private val titles = listOf("اطلاعاتِ شخصی", "تحصیلات", "کارنامه و نمرات", "سایر و ویس")

    private val pickVoice = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { readVoice(it) } }

    fun q(): String = if (draftToken.isBlank()) "" else "?token=" + Uri.encode(draftToken)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen("💼 همکاری با کوانتوم")
        screen.refresh.isEnabled = false
        val prefs = getSharedPreferences("quantum_ui", Context.MODE_PRIVATE)
        prefs.getString("job_draft", null)?.let { s ->
            runCatching { JsonParser.parseString(s).asJsonObject }.getOrNull()?.let { form = it }
        }
        draftId = form.str("_id").ifBlank { null }
        draftToken = prefs.getString("job_draft_token", "").orEmpty()
        build()
        showStep()
    }

    private fun value(key: String): String {
        val (sec, k) = key.split(".", limit = 2)
        return form.obj(sec).str(k)
    }

    private fun field(box: LinearLayout, key: String, hint: String, number: Boolean = false, multiline: Boolean = false) {
        val e = input(this, hint, multiline = multiline, number = number).apply { setText(value(key)) }
        box.addView(e)
        fields[key] = { e.text.toString().trim() }
    }

    private fun choice(box: LinearLayout, key: String, label: String, options: List<String>): Ref.ObjectRef<String?> {
        val v = Ref.ObjectRef<String?>().apply { element = value(key).ifBlank { null } }
        box.addView(muted(this, label, 12.5f))
        val row = hbox(this)
        buildChoicePaint(row, options, this, v)
        box.addView(hscroll(this, row).apply { layoutParams = lp().apply { bottomMargin = dp(this@JobsActivity, 10) } })
        return v
    }

    private fun build() {
        val c = screen.content
        repeat(4) { steps.add(vbox(this).apply { c.addView(this) }) }

        // ۱. شخصی
        steps[0].let { b ->
            field(b, "personal.name", "نام و نام خانوادگی")
            field(b, "personal.nationalId", "کد ملی", number = true)
            field(b, "personal.birthDate", "تاریخ تولد (مثلاً ۱۳۸۰/۰۱/۱۵)")
            field(b, "personal.province", "استان")
            field(b, "personal.phone", "شماره موبایل", number = true)
        }

        // ۲. تحصیلات + رشتهٔ دبیرستان (نمرات بر اساسِ آن ساخته می‌شوند)
        val common = listOf("persian" to "فارسی", "arabic" to "عربی", "religion" to "دینی", "language" to "زبان")
        val subj = linkedMapOf(
            "تجربی" to (listOf("biology" to "زیست", "chemistry" to "شیمی", "physics" to "فیزیک", "math" to "ریاضی", "geology" to "زمین")
                to listOf("biology" to "زیست", "chemistry" to "شیمی", "physics" to "فیزیک", "math" to "ریاضی") + common),
            "ریاضی" to (listOf("math" to "ریاضی", "physics" to "فیزیک", "chemistry" to "شیمی", "geology" to "زمین")
                to listOf("calculus" to "حسابان", "geometry" to "هندسه", "discrete" to "گسسته", "physics" to "فیزیک", "chemistry" to "شیمی") + common),
            "انسانی" to (listOf("math" to "ریاضی", "economics" to "اقتصاد", "literature" to "ادبیات اختصاصی", "arabic" to "عربی اختصاصی",
                "history" to "تاریخ", "geography" to "جغرافیا", "sociology" to "جامعه‌شناسی", "philosophy" to "فلسفه", "logic" to "منطق", "psychology" to "روان‌شناسی")
                to listOf("mathStats" to "ریاضی و آمار", "literaryArts" to "فنون ادبی", "history" to "تاریخ", "geography" to "جغرافیا",
                "sociology" to "جامعه‌شناسی", "philosophy" to "فلسفه") + common),
        )
        val track = Ref.ObjectRef<String?>().apply { element = value("education.highSchoolField").ifBlank { null } }
        val paintGrades = Ref.ObjectRef<() -> Unit>().apply { element = BuildPaintGradesNoop }
        steps[1].let { b ->
            b.addView(muted(this, "رشتهٔ دبیرستان", 12.5f))
            val trow = hbox(this).apply { setPadding(0, 0, 0, dp(this@JobsActivity, 10)) }
            buildPaintTracks(trow, subj, this, track, paintGrades)
            b.addView(trow)
            fields["education.highSchoolField"] = BuildTrackGetter(track)
            val school = choice(b, "education.schoolType", "نوعِ مدرسه", listOf("عادی", "نمونه‌دولتی", "تیزهوشان", "غیرانتفاعی"))
            fields["education.schoolType"] = { school.element }
            field(b, "education.universityField", "رشتهٔ دانشگاه")
            field(b, "education.universityName", "دانشگاه")
            field(b, "education.highSchoolGradYear", "سالِ دیپلم", number = true)
            field(b, "education.konkurAttempts", "دفعاتِ کنکور", number = true)
            field(b, "education.admissionYear", "سالِ قبولی", number = true)
            val mock = choice(b, "education.tookMockExams", "آزمونِ آزمایشی شرکت می‌کردی؟", listOf("بله", "خیر"))
            fields["education.tookMockExams"] = { mock.element }
            field(b, "education.mockExamInstitute", "مؤسسهٔ آزمونِ آزمایشی")
            field(b, "education.mockExamAvgRank", "میانگینِ رتبه در آزمون‌ها", number = true)
            val quota = choice(b, "education.admissionQuota", "سهمیه", listOf("آزاد", "منطقه ۱", "منطقه ۲", "منطقه ۳", "ایثارگران"))
            fields["education.admissionQuota"] = { quota.element }
            field(b, "education.quotaRank", "رتبه در سهمیه", number = true)
            field(b, "education.nationalRank", "رتبهٔ کشوری", number = true)
            field(b, "education.priorFieldNote", "توضیح (در صورتِ تغییرِ رشته)", multiline = true)
        }

        // ۳. کارنامهٔ کنکور و نمراتِ نهایی، بر اساسِ رشتهٔ انتخاب‌شده
        val grades = steps[2]
        paintGrades.element = {
            grades.removeAllViews()
            fields.keys.removeAll { it.startsWith("konkurRecord.") || it.startsWith("finalExams.") }
            val t = track.element
            if (t == null) grades.addView(muted(this, "اول در مرحلهٔ قبل رشتهٔ دبیرستانت رو انتخاب کن.", 13f))
            else {
                val (konkur, finals) = subj.getValue(t)
                grades.addView(groupLabel(this, "کارنامهٔ کنکور (درصد)"))
                konkur.forEach { (k, l) -> field(grades, "konkurRecord.$k", l, number = true) }
                field(grades, "konkurRecord.konkurRank", "تراز", number = true)
                grades.addView(groupLabel(this, "نمراتِ امتحانِ نهایی"))
                finals.forEach { (k, l) -> field(grades, "finalExams.$k", l, number = true) }
                field(grades, "finalExams.gpaRank", "ترازِ معدل", number = true)
            }
        }
        paintGrades.element.invoke()

        // ۴. سایر
        steps[3].let { b ->
            val exp = choice(b, "additional.hasConsultingExperience", "سابقهٔ مشاوره داری؟", listOf("بله", "خیر"))
            fields["additional.hasConsultingExperience"] = { exp.element }
            field(b, "additional.consultingExperienceDetail", "جزئیاتِ سابقه", multiline = true)
            field(b, "additional.reasonForLeaving", "دلیلِ ترکِ همکاریِ قبلی")
            field(b, "additional.studentSuccessExperience", "تجربهٔ موفقیتِ دانش‌آموزانت", multiline = true)
            field(b, "additional.moralTraits", "ویژگی‌های اخلاقی")
            b.addView(muted(this, "مهارت‌ها", 12.5f))
            val skills = form.obj("additional").arr("otherSkills").strs().toMutableSet()
            val srow = hbox(this)
            buildPaintSkills(srow, this, skills)
            b.addView(hscroll(this, srow).apply { layoutParams = lp().apply { bottomMargin = dp(this@JobsActivity, 10) } })
            fields["additional.otherSkills"] = BuildSkillsList(skills)
            field(b, "additional.otherSkillsCustom", "مهارت‌های دیگر")
            field(b, "additional.howFoundInstitute", "از کجا با ما آشنا شدی؟")
            val topic = choice(b, "additional.voiceTopic", "موضوعِ ویسِ معرفی", listOf("معرفیِ خودم", "روشِ مطالعهٔ من", "مدیریتِ استرسِ کنکور"))
            fields["additional.voiceTopic"] = BuildTopicGetter(topic)
            b.addView(button(this, "🎙 انتخابِ فایلِ ویس", R.drawable.bg_button_glass) { pickVoice.launch("audio/*") })
            fields["additional.voiceFile"] = { voiceData ?: value("additional.voiceFile") }
            field(b, "additional.contactPhone", "شمارهٔ تماس", number = true)
        }

        val nav = hbox(this).apply { setPadding(0, dp(this@JobsActivity, 8), 0, 0) }
        nav.addView(button(this, "قبلی", R.drawable.bg_button_glass) { if (step > 0) { step--; showStep() } }
            .apply { layoutParams = lp(0, -2, 1f).apply { marginEnd = dp(this@JobsActivity, 8) } })
        nav.addView(button(this, "بعدی") { next() }.apply { tag = "next"; layoutParams = lp(0, -2, 1f) })
        c.addView(nav)
    }

    private fun showStep() {
        steps.forEachIndexed { i, v -> v.visibility = if (i == step) View.VISIBLE else View.GONE }
        screen.titleView.text = "💼 مرحلهٔ ${fa(step + 1)} از ${fa(steps.size)}: ${titles[step]}"
        screen.content.findViewWithTag<android.widget.TextView>("next")?.text = if (step == steps.size - 1) "ارسالِ درخواست" else "بعدی"
        screen.scroll.scrollTo(0, 0)
    }

    private fun next() {
        if (nextJob?.isActive == true) return
        nextJob = lifecycleScope.launch {
            if (!saveDraft()) return@launch
            if (step < steps.size - 1) { step++; showStep(); return@launch }
            if (value("personal.name").isBlank() || value("additional.contactPhone").isBlank()) {
                toast("نام و شمارهٔ تماس لازم است"); return@launch
            }
            draftId?.let { submitDraft(it) }
        }
    }

    /** فرم را از روی fields جمع می‌کند، روی سرور ذخیره و در prefs نگه می‌دارد. */
    private suspend fun saveDraft(): Boolean {
        val body = JsonObject()
        fields.forEach { (key, get) ->
            val (sec, k) = key.split(".", limit = 2)
            val o = body.obj(sec) ?: JsonObject().also { body.add(sec, it) }
            o.put(k, get())
        }
        val r = if (draftId == null) Api.post(this, "api/jobs/draft", body) else Api.put(this, "api/jobs/draft/$draftId" + q(), body)
        if (!r.ok) { toast(r.message); return false }
        if (draftId == null) {
            draftId = r.obj.str("_id").ifBlank { null }
            draftToken = r.obj.str("token")
        }
        body.addProperty("_id", draftId)
        form = body
        getSharedPreferences("quantum_ui", Context.MODE_PRIVATE).edit()
            .putString("job_draft", body.toString()).putString("job_draft_token", draftToken).apply()
        return true
    }

    private fun readVoice(uri: Uri) {
        val bytes = runCatching { contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
            ?: run { toast("خواندنِ فایلِ ویس ممکن نشد"); return }
        val mime = contentResolver.getType(uri) ?: "audio/mpeg"
        voiceData = "data:$mime;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
        toast("🎙 ویس انتخاب شد")
    }
}

private val SKILLS = listOf("برنامه‌ریزیِ درسی", "تدریس", "طراحیِ سؤال", "تولیدِ محتوا", "ویرایشِ ویدیو", "طراحیِ گرافیک", "کار با اکسل")

/** گزینه‌های تک‌انتخابی؛ لمسِ دوباره انتخاب را برمی‌دارد. */
internal fun buildChoicePaint(row: LinearLayout, options: List<String>, activity: JobsActivity, v: Ref.ObjectRef<String?>) {
    row.removeAllViews()
    options.forEach { o -> row.addView(chip(activity, o, v.element == o, BuildChoicePaintClick(v, o, row, options, activity))) }
}

/** مهارت‌ها، چندانتخابی. */
internal fun buildPaintSkills(srow: LinearLayout, activity: JobsActivity, skills: MutableSet<String>) {
    srow.removeAllViews()
    SKILLS.forEach { s -> srow.addView(chip(activity, s, s in skills, BuildPaintSkillsClick(skills, s, srow, activity))) }
}

/** رشتهٔ دبیرستان؛ انتخابش نمراتِ مرحلهٔ بعد را دوباره می‌سازد. */
internal fun buildPaintTracks(
    trow: LinearLayout,
    subj: LinkedHashMap<String, Pair<List<Pair<String, String>>, List<Pair<String, String>>>>,
    activity: JobsActivity,
    track: Ref.ObjectRef<String?>,
    paintGrades: Ref.ObjectRef<() -> Unit>,
) {
    trow.removeAllViews()
    subj.keys.forEach { t -> trow.addView(chip(activity, t, track.element == t, BuildPaintTracksClick(track, t, paintGrades, trow, subj, activity))) }
}
