package ir.melmeno.app.ui.admin.crud

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import com.google.gson.JsonObject
import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.admin.AdminMainActivity
import ir.melmeno.app.ui.admin.adminHome
import ir.melmeno.app.ui.admin.contentHub
import ir.melmeno.app.ui.admin.editByHint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.Store
import stubserver.b
import stubserver.obj
import stubserver.s

/** Files a picker can return in tests: content://ir.melmeno.test.files/<name> has a name and a type (the bytes are registered with the resolver). */
class TestFiles : ContentProvider() {
    companion object {
        const val AUTHORITY = "ir.melmeno.test.files"
        val files = HashMap<String, Pair<String, ByteArray>>()
    }
    override fun onCreate() = true
    override fun getType(uri: Uri) = files[uri.lastPathSegment]?.first
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            addRow(arrayOf(uri.lastPathSegment, files[uri.lastPathSegment]?.second?.size ?: 0))
        }
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/** A real 2×2 PNG. */
fun pngBytes(): ByteArray = java.io.ByteArrayOutputStream().also {
    javax.imageio.ImageIO.write(java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
}.toByteArray()

/** Answers the picker [a] just opened (GetContent) with the file [name] of [mime] holding [bytes]. */
fun pickFile(a: Activity, name: String, mime: String, bytes: ByteArray) {
    Robolectric.setupContentProvider(TestFiles::class.java, TestFiles.AUTHORITY)
    TestFiles.files[name] = mime to bytes
    val uri = Uri.parse("content://${TestFiles.AUTHORITY}/$name")
    shadowOf(a.contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
    val asked = shadowOf(a).nextStartedActivityForResult ?: throw AssertionError("no picker was opened")
    shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(uri))
}

/** Where each spec's list is opened: the content hub's tile, or the dashboard's "other sections" row. */
val HUB = mapOf("banners" to "بنرها", "slider" to "اسلایدر", "stories" to "استوری‌ها", "faq" to "سؤالات مشاوران",
    "public_faq" to "سؤالات متداول", "content_types" to "انواعِ محتوا")
val ROWS = mapOf("news" to "اخبار و اطلاعیه‌ها", "blog" to "بلاگ", "majors" to "رشته‌ها و بازارِ کار",
    "testimonials" to "نظراتِ دانش‌آموزها", "konkur" to "کنکور و امتحانِ نهایی", "content_review" to "محتوای ارسالیِ مشاورها",
    "jobs" to "درخواست‌های همکاری", "verification" to "احرازِ هویتِ متقاضی‌ها", "recruit_exams" to "آزمونِ جذبِ مشاور",
    "recruit_questions" to "سوال‌های آزمونِ جذب", "recruit_config" to "تنظیماتِ آزمونِ جذب", "letters" to "نامه‌ها (سربرگ)")

/** Opens [key]'s list the way the admin does (through the hub for its six keys). */
fun AppTest.openCrud(home: AdminMainActivity, key: String): CrudListActivity {
    val from: Activity = if (key in HUB) contentHub(home) else home
    click(from.window.decorView, HUB[key] ?: ROWS.getValue(key))
    return follow(from, CrudListActivity::class.java)
}

/** Taps "add new" on [list] and returns the edit screen. */
fun AppTest.newItem(list: CrudListActivity): CrudEditActivity {
    waitFor("list") { shows(list, "➕ افزودنِ جدید") }
    click(list.window.decorView, "➕ افزودنِ جدید")
    return follow(list, CrudEditActivity::class.java)
}

/** Taps save and waits until the edit screen closes. */
fun AppTest.save(e: CrudEditActivity) {
    click(e.window.decorView, "💾 ذخیره")
    waitFor("saved") { e.isFinishing }
}

const val APPLICANT_ID = "650000000000000000000004"
const val ADVISOR_ID = "650000000000000000000002"

/** What the lists need beyond the seeds (the applicant's documents are in seed/recruit.json): a testimonial, advisors' submissions, a job, an exam. */
fun seedQueues() {
    Store.insert("testimonials", obj("studentName" to "نیلوفر صادقی", "type" to "text", "message" to "عالی بود", "isApproved" to false, "status" to "pending"))
    Store.insert("contentSubmissions", obj("advisorId" to ADVISOR_ID, "advisorName" to "علی رضایی", "title" to "پادکستِ برنامه‌ریزی",
        "contentType" to "653000000000000000000001", "contentTypeName" to "پادکست", "link" to "https://example.org/p", "status" to "pending"))
    Store.insert("contentSubmissions", obj("advisorId" to ADVISOR_ID, "advisorName" to "علی رضایی", "title" to "جزوه‌ی فیزیک",
        "contentType" to "653000000000000000000002", "contentTypeName" to "جزوه", "link" to "https://example.org/j", "status" to "pending"))
    Store.insert("jobs", obj("personal" to obj("name" to "کاوه مرادی", "nationalId" to "0011223344"),
        "additional" to obj("contactPhone" to "09121112233"), "status" to "pending", "adminNote" to ""))
    Store.insert("advisorExamAttempts", obj("userId" to APPLICANT_ID, "status" to "submitted", "answers" to listOf(
        obj("text" to "۲+۲؟", "type" to "multiple_choice", "options" to listOf("۳", "۴"), "selectedOptionIndex" to 1, "correctOptionIndex" to 1))))
    Store.insert("advisorExamQuestions", obj("type" to "written", "text" to "چرا مشاوره؟", "active" to true))
    Store.mergeSingle("recruitConfig", obj("multipleChoiceCount" to 10, "writtenCount" to 2, "voiceCount" to 1))
}

/** Every admin CRUD list loads what the server holds, and each one that can add does. */
class CrudListsTest : AppTest() {

    /** key → a row its list must show. */
    private val shown = mapOf(
        "banners" to "ثبت‌نام طرح تابستان", "slider" to "مشاوره تخصصی کنکور", "stories" to "شروع سال تحصیلی",
        "public_faq" to "مشاوره چطور انجام می‌شود؟", "faq" to "تسویه‌ی ماهانه کی انجام می‌شود؟", "content_types" to "پادکست",
        "news" to "زمان ثبت‌نام کنکور اعلام شد", "blog" to "ده نکته برای تمرکز بیشتر", "majors" to "پزشکی",
        "testimonials" to "نیلوفر صادقی", "konkur" to "زیست‌شناسی نهایی خرداد ۱۴۰۳", "content_review" to "پادکستِ برنامه‌ریزی",
        "jobs" to "کاوه مرادی", "verification" to "رضا کریمی", "recruit_exams" to "رضا کریمی",
        "recruit_questions" to "چرا مشاوره؟", "recruit_config" to "تستی: 10", "letters" to "1404-17",
    )

    /** key → (collection, inputs by hint; the first one is looked up in the store). Konkur and letters: CrudFieldsTest. */
    private val creates = mapOf(
        "banners" to ("banners" to listOf("عنوان" to "بنرِ کلاس‌های جمع‌بندی")),
        "slider" to ("slider" to listOf("عنوان" to "اسلایدِ مشاوره")),
        "stories" to ("stories" to listOf("عنوان" to "استوریِ آزمون")),
        "public_faq" to ("publicFaq" to listOf("سوال" to "پشتیبانی چه ساعتی است؟", "جواب" to "۸ تا ۲۰")),
        "faq" to ("faq" to listOf("سوال" to "گزارش هفتگی کجاست؟", "جواب" to "در پنل")),
        "content_types" to ("contentTypes" to listOf("نام" to "ویدیو", "امتیازِ پیش‌فرض" to "25")),
        "news" to ("news" to listOf("عنوان" to "تقویم آزمون‌ها منتشر شد")),
        "blog" to ("blog" to listOf("عنوان" to "خوابِ کافی پیش از آزمون")),
        "majors" to ("majors" to listOf("عنوان" to "داروسازی")),
        "testimonials" to ("testimonials" to listOf("نامِ دانش‌آموز" to "مهسا امینی", "متنِ نظر" to "ممنون")),
        "recruit_questions" to ("advisorExamQuestions" to listOf("متنِ سوال" to "پایتخت ایران؟", "گزینه‌ها" to "تهران\nتبریز", "شماره‌ی گزینه‌ی درست (از ۰)" to "0")),
    )

    @Test fun everyListLoadsAndEveryAddableOneAdds() {
        seedQueues()
        val home = adminHome()
        assertEquals(18, (HUB + ROWS).size)
        for (key in HUB.keys + ROWS.keys) {
            val list = openCrud(home, key)
            waitFor("list $key") { shows(list, shown.getValue(key)) }
            val (col, inputs) = creates[key] ?: continue
            val e = newItem(list)
            inputs.forEach { (hint, value) -> editByHint(e.window.decorView, hint).setText(value) }
            save(e)
            val (k0, v0) = inputs[0]
            val stored = Store.list(col) { d -> CrudRegistry.get(key)!!.fields.first { it.label == k0 }.key.let { d.s(it) == v0 } }
            assertEquals(key, 1, stored.size)
            list.load()
            waitFor("listed $key") { shows(list, v0) }
        }
        // A new news item starts published and not pinned, with neither box touched.
        val news = Store.find("news") { it.s("title") == "تقویم آزمون‌ها منتشر شد" }!!
        assertEquals(listOf(true, false), listOf(news.b("published"), news.b("pinned")))
        // Numbers and lines are stored as such.
        assertEquals(25L, Store.find("contentTypes") { it.s("name") == "ویدیو" }!!.get("defaultPoints").asLong)
        val q = Store.find("advisorExamQuestions") { it.s("text") == "پایتخت ایران؟" }!!
        assertEquals(listOf("تهران", "تبریز"), q.getAsJsonArray("options").map { it.asString })
        assertTrue(q.get("correctOptionIndex").asJsonPrimitive.isNumber)
    }
}
