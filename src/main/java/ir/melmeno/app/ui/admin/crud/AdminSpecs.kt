/*
 * Builds the admin CRUD screen definitions. `registerAll` hands [CrudRegistry] one `Spec` per
 * screen, each made of API path strings and id-to-path lambdas, form `Field`s, and lambdas that
 * read an item's `JsonObject` to produce its row title, subtitle, badges, filters and per-item
 * `Action`s. The helpers `window`, `abs` and `faDateShort` format those rows and resolve links for
 * them. `showJob` and `showExamAttempt` build read-only dialogs from nested item JSON.
 * `downloadAndOpen` fetches a server file in a main-dispatcher coroutine and opens the result in
 * an external app, or shows a failure toast.
 */
package ir.melmeno.app.ui.admin.crud

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.widget.ScrollView
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Urls
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.int
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.content.faDate
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import ir.melmeno.app.util.Jalali
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Declares the admin CRUD screens and registers them with [CrudRegistry]. */
object AdminSpecs {

    /**
     * Used as the select options for the majors and konkur `field` inputs and as the majors filter
     * list; testimonials prepend "" to allow no field. The first entry is the default `field` for
     * a new major, so reordering the list changes that default.
     */
    val FIELDS = listOf("تجربی","ریاضی","انسانی")
    /**
     * Select options for the blog `category` field. The first entry is written into new blog posts
     * by that spec's `defaults`, so it also acts as the default category.
     */
    val BLOG_CATS = listOf("تکنیک‌های مطالعه","سلامت روان و تمرکز","باورهای غلط و دارو","انگیزشی")

    /** Shared date/time fields for a display window. */
    private val schedFields = listOf(
        Field("startDate","تاریخِ شروعِ نمایش", FType.DATE),
        Field("startTime","ساعتِ شروع", FType.TIME),
        Field("endDate","تاریخِ پایانِ نمایش", FType.DATE),
        Field("endTime","ساعتِ پایان", FType.TIME),
    )

    /** "startDate startTime تا endDate endTime" from the flat schedule fields, skipping blank parts. */
    internal fun window(p: JsonObject): String {
        // Start part: joins whichever of `startDate` and `startTime` are non-blank with one space.
        // When both are blank it yields "".
        val a = listOf(p.str("startDate"), p.str("startTime")).filter { it.isNotBlank() }.joinToString(" ")
        // The end part is added only when `endDate` is non-blank, so an `endTime` with no
        // `endDate` is dropped. For example, start "D1" "T1" and end "D2" "" give "D1 T1 تا D2".
        // With start "" "" and end "D2" "T2", the result begins with " تا ".
        val b = if (p.str("endDate").isNotBlank()) " تا " + listOf(p.str("endDate"), p.str("endTime")).filter { it.isNotBlank() }.joinToString(" ") else ""
        // Nothing is trimmed, so an item with no start but with an end produces a leading space.
        // An item with neither produces "".
        return a + b
    }

    /** Absolute URL for [p] against the server, or [p] itself when it can't be resolved. */
    internal fun abs(p: String): String = Urls.abs(p) ?: p

    /**
     * Each block below registers one screen. The positional arguments are a key, a display title,
     * one or two path strings and, where present, an id-to-path lambda; everything else is passed
     * by name. Screens built from a single path with no `fields` (content review, jobs,
     * verification, exam attempts) work only through their badges, filters and actions.
     * `schedFields` is appended to banners, slider and stories, which is why their `itemSub` uses
     * `window`.
     */
    fun registerAll() {
        // ── Banners ──
        CrudRegistry.register(Spec(
            "banners","🎨 بنرها","api/banner","api/banner",
            { id -> "api/banner/$id" },
            deleteUrl = { id -> "api/banner/$id" },
            toggleUrl = { id -> "api/banner/$id/toggle" },
            fields = listOf(
                Field("title","عنوان"),
                Field("imageUrl","عکسِ بنر", FType.IMAGE, maxMb = 8),
                Field("link","لینک", ltr = true),
            ) + schedFields,
            itemTitle = { p -> p.str("title") },
            itemSub = { p -> window(p) },
            badges = { p -> if (p.str("isActive") == "true") listOf("فعال" to R.color.colorGreen) else emptyList() },
            intro = "فقط یه بنر هم‌زمان فعاله؛ فعال‌کردنِ یکی بقیه رو غیرفعال می‌کنه."
        ))

        // ── Slider ──
        CrudRegistry.register(Spec(
            "slider","🖼 اسلایدر","api/slider","api/slider",
            { id -> "api/slider/$id" },
            deleteUrl = { id -> "api/slider/$id" },
            toggleUrl = { id -> "api/slider/$id/toggle" },
            fields = listOf(
                Field("title","عنوان"),
                Field("type","نوع", FType.SELECT, listOf("image","html"), listOf("عکس","HTML")),
                Field("imageUrl","عکس", FType.IMAGE, maxMb = 8, showIf = { it.str("type") != "html" }),
                Field("customHtml","کدِ HTML", FType.MULTI, showIf = { it.str("type") == "html" }, ltr = true),
                Field("link","لینک", ltr = true),
            ) + schedFields,
            itemTitle = { p -> p.str("title").ifBlank { "(بدون عنوان)" } },
            itemSub = { p -> window(p) },
            defaults = { p -> p.addProperty("type", "image") }
        ))

        // ── Stories ──
        CrudRegistry.register(Spec(
            "stories","📖 استوری‌ها","api/stories","api/stories",
            { id -> "api/stories/$id" },
            deleteUrl = { id -> "api/stories/$id" },
            toggleUrl = { id -> "api/stories/$id/toggle" },
            fields = listOf(
                Field("title","عنوان"),
                Field("icon","ایموجیِ دایره"),
                Field("description","توضیح", FType.MULTI),
                Field("mediaUrl","عکس یا ویدیو", FType.FILE, mime = "*/*", maxMb = 50),
                Field("ctaText","متنِ دکمه"),
                Field("ctaLink","لینکِ دکمه", ltr = true),
            ) + schedFields,
            itemTitle = { p -> p.str("title").ifBlank { "(بدون عنوان)" } },
            itemSub = { p -> window(p) }
        ))

        // ── Public FAQ ──
        CrudRegistry.register(Spec(
            "public_faq","❔ سوالاتِ متداولِ سایت","api/public-faq","api/public-faq",
            { id -> "api/public-faq/$id" },
            deleteUrl = { id -> "api/public-faq/$id" },
            toggleUrl = { id -> "api/public-faq/$id/toggle" },
            fields = listOf(Field("question","سوال", required = true),
                            Field("answer","جواب", FType.MULTI, required = true),
                            Field("order","ترتیب", FType.NUMBER)),
            itemTitle = { p -> p.str("question") }
        ))

        // ── Advisors' FAQ ──
        CrudRegistry.register(Spec(
            "faq","❓ سوالاتِ متداولِ مشاورها","api/faq","api/faq",
            { id -> "api/faq/$id" },
            deleteUrl = { id -> "api/faq/$id" },
            fields = listOf(Field("question","سوال", required = true),
                            Field("answer","جواب", FType.MULTI, required = true)),
            itemTitle = { p -> p.str("question") }
        ))

        // ── Content types ──
        CrudRegistry.register(Spec(
            "content_types","🏷 انواعِ محتوا","api/content/admin/types","api/content/admin/types",
            { id -> "api/content/admin/types/$id" },
            deleteUrl = { id -> "api/content/admin/types/$id" },
            fields = listOf(
                Field("name","نام", required = true),
                Field("defaultPoints","امتیازِ پیش‌فرض", FType.NUMBER),
                Field("order","ترتیب", FType.NUMBER),
                Field("isActive","فعال", FType.BOOL),
            ),
            itemTitle = { p -> "${p.str("name")}  •  امتیاز پیش‌فرض: ${p.int("defaultPoints", 0)}" },
            badges = { p -> if (p.str("isActive") == "false") listOf("غیرفعال" to R.color.colorTextMuted) else emptyList() },
            defaults = { p -> p.addProperty("isActive", true) }
        ))

        // ── News / blog ──
        for (kind in listOf("news", "blog")) {
            // `isNews` switches three things: the screen title, a free-text category versus a
            // select over `BLOG_CATS`, and whether `defaults` writes a category. Every path is
            // templated on `kind`, so the blog list path is "api/blog/admin/all" and a blog item
            // path is "api/blog/<id>".
            val isNews = kind == "news"
            // `kind` is a fresh `val` on each loop iteration. Every lambda in this `Spec`
            // therefore captures its own value, and the news pin action builds "api/news/<id>/pin"
            // while the blog pin action builds "api/blog/<id>/pin".
            CrudRegistry.register(Spec(
                kind,
                if (isNews) "📰 اخبار و اطلاعیه‌ها" else "✍️ بلاگ",
                "api/$kind/admin/all", "api/$kind",
                { id -> "api/$kind/$id" },
                deleteUrl = { id -> "api/$kind/$id" },
                detailUrl = { id -> "api/$kind/admin/$id" },
                fields = listOf(
                    Field("title","عنوان", required = true),
                    Field("summary","خلاصه", FType.MULTI),
                    if (isNews) Field("category","دسته (مثلاً کنکور، اطلاعیه)")
                    else Field("category","دسته", FType.SELECT, BLOG_CATS),
                    Field("coverImage","عکسِ کاور", FType.IMAGE, maxMb = 8),
                    Field("body","متن", FType.HTML),
                    Field("metaTitle","عنوانِ سئو"),
                    Field("metaDescription","توضیحاتِ متا (گوگل)", FType.MULTI),
                    Field("focusKeyword","کلیدواژه‌ی هدف"),
                    Field("published","منتشر بشه", FType.BOOL),
                    Field("pinned","سنجاق بالای صفحه", FType.BOOL),
                ),
                itemTitle = { p -> p.str("title") },
                itemSub = { p -> listOf(p.str("category"), faDateShort(p.str("createdAt"))).filter { it.isNotBlank() }.joinToString("  •  ") },
                badges = { p -> if (p.str("pinned") == "true") listOf("📌" to R.color.colorPrimaryLight) else emptyList() },
                actions = listOf(
                    Action({ p -> if (p.str("pinned") == "true") "برداشتنِ سنجاق" else "📌 سنجاق" },
                        { p -> "api/$kind/${p.str("_id")}/pin" }),
                    Action({ p -> if (p.str("published") == "true") "پیش‌نویس کن" else "منتشر کن" },
                        { p -> "api/$kind/${p.str("_id")}/publish" }),
                    Action({ "👁 پیش‌نمایش" }, visible = { p -> p.str("body").isNotBlank() },
                        onClick = { a, p ->
                            AlertDialog.Builder(a).setTitle(p.str("title")).setMessage(Html.fromHtml(p.str("body"), Html.FROM_HTML_MODE_COMPACT))
                                .setPositiveButton("بستن", null).show()
                        }),
                ),
                filters = listOf("منتشرشده" to { p: JsonObject -> p.str("published") == "true" },
                                 "پیش‌نویس" to { p: JsonObject -> p.str("published") != "true" }),
                defaults = { p -> p.addProperty("published", true); p.addProperty("pinned", false); if (!isNews) p.addProperty("category", BLOG_CATS.first()) }
            ))
        }

        // ── Majors / jobs ──
        CrudRegistry.register(Spec(
            "majors","🧭 رشته‌ها و بازارِ کار","api/majors","api/majors",
            { id -> "api/majors/$id" },
            deleteUrl = { id -> "api/majors/$id" },
            toggleUrl = { id -> "api/majors/$id/toggle" },
            fields = listOf(
                Field("title","عنوان", required = true),
                Field("field","رشته", FType.SELECT, FIELDS),
                Field("description","توضیحِ کوتاه (روی کارت)", FType.MULTI),
                Field("longDescription","توضیحِ کامل", FType.MULTI),
                Field("coverImage","کاور", FType.IMAGE, maxMb = 8),
                Field("order","ترتیب", FType.NUMBER),
            ),
            itemTitle = { p -> p.str("title") },
            itemSub = { p -> p.str("field") },
            actions = listOf(Action({ "📖 منابع" }, onClick = { a, p ->
                AlertDialog.Builder(a).setTitle(p.str("title"))
                    .setMessage("${p.arr("books").size()} منبع")
                    .setPositiveButton("بستن", null).show()
            }), Action(MajorGalleryLabel, onClick = OpenMajorGallery)),
            filters = FIELDS.map { f -> f to { p: JsonObject -> p.str("field") == f } },
            defaults = { p -> p.addProperty("field", FIELDS.first()) }
        ))

        // ── Testimonials ──
        CrudRegistry.register(Spec(
            "testimonials","😊 نظراتِ دانش‌آموزها","api/testimonials","api/testimonials",
            { id -> "api/testimonials/$id" },
            deleteUrl = { id -> "api/testimonials/$id" },
            toggleUrl = { id -> "api/testimonials/$id/toggle" },
            fields = listOf(
                Field("studentName","نامِ دانش‌آموز", required = true),
                Field("grade","پایه", FType.SELECT, listOf("","دهم","یازدهم","دوازدهم","فارغ‌التحصیل")),
                Field("field","رشته", FType.SELECT, listOf("") + FIELDS),
                Field("advisorName","نامِ مشاور"),
                Field("type","نوع", FType.SELECT, listOf("text","voice","video"), listOf("متنی","صوتی","ویدیویی")),
                Field("message","متنِ نظر", FType.MULTI, showIf = { it.str("type") == "text" }),
                Field("audioUrl","فایلِ صوتی", FType.FILE, mime = "audio/*", maxMb = 15, showIf = { it.str("type") == "voice" }),
                Field("videoUrl","فایلِ ویدیو", FType.FILE, mime = "video/*", maxMb = 80, showIf = { it.str("type") == "video" }),
                Field("photoUrl","عکس", FType.IMAGE, maxMb = 5),
                Field("order","ترتیب", FType.NUMBER),
            ),
            itemTitle = { p -> p.str("studentName") },
            itemSub = { p -> listOf(p.str("grade"), p.str("field"), p.str("advisorName")).filter { it.isNotBlank() }.joinToString("  •  ") },
            badges = { p -> listOf(if (p.str("isApproved") == "true") "تأییدشده" to R.color.colorGreen else "در انتظار" to R.color.colorOrange) },
            actions = listOf(
                Action({ "▶️ پخش" }, visible = { p -> p.str("type") == "voice" || p.str("type") == "video" },
                    onClick = { a, p ->
                        val url = if (p.str("type") == "voice") p.str("audioUrl") else p.str("videoUrl")
                        a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(abs(url))))
                    }),
                Action({ "✅ تأیید" }, { p -> "api/testimonials/${p.str("_id")}" },
                    body = { JsonObject().apply { addProperty("isApproved", true) } },
                    visible = { p -> p.str("isApproved") != "true" }),
                Action({ "⏳ در انتظار" }, { p -> "api/testimonials/${p.str("_id")}" },
                    body = { JsonObject().apply { addProperty("isApproved", false) } },
                    visible = { p -> p.str("isApproved") == "true" }),
            ),
            filters = listOf("در انتظار" to { p: JsonObject -> p.str("isApproved") != "true" },
                             "تأییدشده" to { p: JsonObject -> p.str("isApproved") == "true" }),
            defaults = { p -> p.addProperty("type", "text") }
        ))

        // ── Konkur and final-exam files ──
        val months = listOf("") + Jalali.MONTHS
        // `months` and `monthLabels` are parallel lists. Index 0 pairs the stored value "" with
        // the label "—", and the remaining indexes use each `Jalali.MONTHS` entry as both value
        // and label. A saved `month` is therefore either empty or the month name itself.
        val monthLabels = listOf("—") + Jalali.MONTHS
        // The `examType` values are exact Persian strings, and the `subject` showIf test and both
        // filters compare against those same literals. Renaming an option means updating all three
        // places, or final-exam items lose their subject field and drop out of the filter.
        CrudRegistry.register(Spec(
            "konkur","📚 کنکور و امتحانِ نهایی","api/konkur-files","api/konkur-files",
            { id -> "api/konkur-files/$id" },
            deleteUrl = { id -> "api/konkur-files/$id" },
            fields = listOf(
                Field("examType","نوعِ آزمون", FType.SELECT, listOf("کنکور سراسری","امتحان نهایی")),
                Field("field","رشته", FType.SELECT, FIELDS),
                Field("grade","پایه", FType.SELECT, listOf("","دهم","یازدهم","دوازدهم"), listOf("—","دهم","یازدهم","دوازدهم")),
                Field("subject","درس", showIf = { it.str("examType") == "امتحان نهایی" }),
                Field("year","سال (مثلاً 1405)", required = true, ltr = true),
                Field("month","ماه", FType.SELECT, months, monthLabels),
                Field("hasAnswers","با پاسخنامه", FType.BOOL),
                Field("title","عنوان (اختیاری)"),
                Field("description","توضیح", FType.MULTI),
                Field("order","ترتیب", FType.NUMBER),
                Field("file","فایل (PDF/Word/عکس)", FType.FILE, required = true, mime = "*/*", fileNameKey = "fileName",
                    maxMb = 20),
                Field("isActive","فعال", FType.BOOL),
            ),
            itemTitle = { p ->
                p.str("title").ifBlank {
                    // Used only when `title` is blank: joins the non-blank values of `examType`,
                    // `subject`, `grade` and `year` with spaces. For a konkur item with no subject
                    // and grade "دهم", this gives examType, then grade, then year.
                    listOf(p.str("examType"), p.str("subject"), p.str("grade"), p.str("year")).filter { it.isNotBlank() }.joinToString(" ")
                }
            },
            badges = { p -> if (p.str("isActive") == "false") listOf("غیرفعال" to R.color.colorTextMuted) else emptyList() },
            actions = listOf(Action({ "📥 فایل" }, onClick = { a, p ->
                a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(abs(p.str("file")))))
            })),
            filters = listOf("کنکور" to { p: JsonObject -> p.str("examType") == "کنکور سراسری" },
                             "نهایی" to { p: JsonObject -> p.str("examType") == "امتحان نهایی" }),
            intro = "عنوان اگه خالی بمونه خودکار و سئوشده ساخته می‌شه (مثلِ سایت).",
            defaults = { p -> p.addProperty("isActive", true) }
        ))

        // ── Advisors' submitted content ──
        CrudRegistry.register(Spec(
            "content_review","🎙️ محتوای ارسالیِ مشاورها","api/content/admin/submissions",
            itemTitle = { p -> p.str("title") },
            badges = { p -> listOf(when (p.str("adminStatus")) { "approved" -> "تأییدشده" to R.color.colorGreen; "rejected" -> "ردشده" to R.color.colorRed; else -> "در انتظار" to R.color.colorOrange }) },
            actions = listOf(
                Action({ "👁 مشاهده" }, onClick = { a, p ->
                    AlertDialog.Builder(a).setTitle(p.str("title")).setMessage(fa(p.str("description")))
                        .setPositiveButton("بستن", null).show()
                }),
                Action(LinkOrFile, onClick = SubmissionOpener),
                Action({ "✅ تأیید" }, { p -> "api/content/admin/submissions/${p.str("_id")}/review" },
                    body = { JsonObject().apply { addProperty("status", "approved") } },
                    visible = { p -> p.str("adminStatus") == "pending" },
                    prompt = "یادداشت برای مشاور (اختیاری)", promptNumberKey = "points"),
                Action({ "❌ رد" }, { p -> "api/content/admin/submissions/${p.str("_id")}/review" },
                    body = { JsonObject().apply { addProperty("status", "rejected") } },
                    visible = { p -> p.str("adminStatus") == "pending" },
                    prompt = "دلیلِ رد (اختیاری)"),
            ),
            filters = listOf("در انتظار" to { p: JsonObject -> p.str("adminStatus") == "pending" },
                             "تأییدشده" to { p: JsonObject -> p.str("adminStatus") == "approved" },
                             "ردشده" to { p: JsonObject -> p.str("adminStatus") == "rejected" })
        ))

        // ── Job applications ──
        CrudRegistry.register(Spec(
            "jobs","💼 درخواست‌های همکاری","api/jobs",
            deleteUrl = { id -> "api/jobs/$id" },
            itemTitle = { p -> p.obj("personal")?.str("name") ?: "" },
            badges = { p -> listOf(when (p.str("status")) { "approved" -> "تأییدشده" to R.color.colorGreen; "rejected" -> "ردشده" to R.color.colorRed; else -> "در انتظار" to R.color.colorOrange }) },
            actions = listOf(
                Action({ "📄 جزئیات" }, onClick = { a, p -> showJob(a, p) }),
                Action({ "✅ تأیید" }, { p -> "api/jobs/${p.str("_id")}/approve" },
                    visible = { p -> p.str("status") != "approved" },
                    prompt = "یادداشت (اختیاری)", promptKey = "adminNote"),
                Action({ "❌ رد" }, { p -> "api/jobs/${p.str("_id")}/reject" },
                    visible = { p -> p.str("status") != "rejected" },
                    prompt = "دلیلِ رد (اختیاری)", promptKey = "adminNote"),
            ),
            filters = listOf("در انتظار" to { p: JsonObject -> p.str("status") == "pending" },
                             "تأییدشده" to { p: JsonObject -> p.str("status") == "approved" },
                             "ردشده" to { p: JsonObject -> p.str("status") == "rejected" }),
            openItem = { c, p -> (c as? Activity)?.let { showJob(it, p) } }
        ))

        // Shared by the verification and recruitment-exam screens.
        val statusBadge = { p: JsonObject -> listOf(when (p.str("status")) { "approved" -> "تأییدشده" to R.color.colorGreen; "rejected" -> "ردشده" to R.color.colorRed; else -> "در انتظار" to R.color.colorOrange }) }
        // Shared with `statusBadge` by the verification and exam-attempt screens. A `status`
        // outside the three known values gets the pending badge through the `else` branch, but it
        // matches none of these filters.
        val statusFilters = listOf(
            "در انتظار" to { p: JsonObject -> p.str("status") == "pending" },
            "تأییدشده" to { p: JsonObject -> p.str("status") == "approved" },
            "ردشده" to { p: JsonObject -> p.str("status") == "rejected" },
        )

        // ── Applicant identity verification ──
        CrudRegistry.register(Spec(
            "verification","🪪 احرازِ هویتِ متقاضی‌ها","api/verification",
            itemTitle = { p -> p.str("name") },
            badges = statusBadge,
            actions = listOf(
                Action({ "📄 جزئیات" }, onClick = { a, p ->
                    AlertDialog.Builder(a).setTitle(p.str("name").ifBlank { "درخواست" })
                        .setMessage("کدملی: ${p.str("nationalCode")}\nموبایل: ${p.str("mobile")}")
                        .setPositiveButton("بستن", null).show()
                }),
                Action(DocumentsLabel, onClick = ShowVerificationDocuments),
                Action({ "✅ تأیید" }, { p -> "api/verification/${p.str("_id")}/verify" },
                    confirm = "مدارکِ این متقاضی تأیید بشه؟",
                    visible = { p -> p.str("status") != "approved" }),
                Action({ "❌ رد" }, { p -> "api/verification/${p.str("_id")}/reject" },
                    visible = { p -> p.str("status") != "rejected" },
                    prompt = "دلیلِ رد (اختیاری)", promptKey = "adminNote"),
            ),
            filters = statusFilters
        ))

        // ── Advisor recruitment exam attempts ──
        CrudRegistry.register(Spec(
            "recruit_exams","📝 آزمونِ جذبِ مشاور","api/advisor-exam",
            itemTitle = { p -> p.obj("applicant")?.str("name") ?: "" },
            badges = statusBadge,
            actions = listOf(
                Action({ "📄 پاسخ‌ها" }, onClick = { a, p -> showExamAttempt(a, p) }),
                Action({ "👤 متقاضی" }, visible = { p -> p.obj("applicant") != null },
                    onClick = { a, p ->
                        val ap = p.obj("applicant")
                        AlertDialog.Builder(a).setTitle(ap?.str("name") ?: "")
                            .setMessage(ap?.str("phone").orEmpty())
                            .setPositiveButton("بستن", null).show()
                    }),
                Action(AdvisorApprovedLabel, visible = { p -> p.str("status") != "approved" }, onClick = ShowFieldPicker),
                Action({ "❌ رد" }, { p -> "api/advisor-exam/${p.str("_id")}/reject" },
                    visible = { p -> p.str("status") != "rejected" },
                    prompt = "دلیلِ رد (اختیاری)", promptKey = "adminNote"),
            ),
            filters = statusFilters
        ))

        // ── Recruitment exam questions ──
        CrudRegistry.register(Spec(
            "recruit_questions","❓ سوال‌های آزمونِ جذب","api/advisor-exam/questions","api/advisor-exam/questions",
            { id -> "api/advisor-exam/questions/$id" },
            deleteUrl = { id -> "api/advisor-exam/questions/$id" },
            fields = listOf(
                Field("type","نوع", FType.SELECT, listOf("multiple_choice","written","voice"), listOf("تستی","تشریحی","صوتی")),
                Field("text","متنِ سوال", FType.MULTI, required = true),
                Field("options","گزینه‌ها", FType.LINES, showIf = { it.str("type") == "multiple_choice" }),
                Field("correctOptionIndex","شماره‌ی گزینه‌ی درست (از ۰)", FType.NUMBER, showIf = { it.str("type") == "multiple_choice" }),
                Field("active","فعال", FType.BOOL),
            ),
            itemTitle = { p -> p.str("text") },
            badges = { p -> if (p.str("active") == "false") listOf("غیرفعال" to R.color.colorTextMuted) else emptyList() },
            filters = listOf("تستی" to { p: JsonObject -> p.str("type") == "multiple_choice" },
                             "تشریحی" to { p: JsonObject -> p.str("type") == "written" },
                             "صوتی" to { p: JsonObject -> p.str("type") == "voice" }),
            defaults = { p -> p.addProperty("type", "multiple_choice"); p.addProperty("active", true) }
        ))

        // ── Recruitment exam settings ──
        CrudRegistry.register(Spec(
            "recruit_config","⚙️ تنظیماتِ آزمونِ جذب","api/advisor-exam/config",
            updateUrl = { "api/advisor-exam/config" },
            fields = listOf(
                Field("multipleChoiceCount","تعدادِ سوالِ تستی", FType.NUMBER),
                Field("writtenCount","تعدادِ سوالِ تشریحی", FType.NUMBER),
                Field("voiceCount","تعدادِ سوالِ صوتی", FType.NUMBER),
            ),
            itemTitle = { p -> "تستی: ${p.int("multipleChoiceCount", 0)}  •  تشریحی: ${p.int("writtenCount", 0)}  •  صوتی: ${p.int("voiceCount", 0)}" },
            itemsOf = { r -> listOfNotNull(r.obj?.let { p -> p.obj("config") ?: p }) }
        ))

        // ── Letters on letterhead ──
        CrudRegistry.register(Spec(
            "letters","✉️ نامه‌ها (سربرگ)","api/letters","api/letters",
            deleteUrl = { id -> "api/letters/$id" },
            fields = listOf(
                Field("template","سربرگ", FType.SELECT, listOf("institute","company"), listOf("مؤسسه","شرکت")),
                Field("date","تاریخ", FType.DATE, required = true),
                Field("number","شماره‌ی نامه", required = true),
                Field("attachment","پیوست", FType.SELECT, listOf("ندارد","دارد")),
                Field("attachmentNote","توضیحِ پیوست", showIf = { it.str("attachment") == "دارد" }),
                Field("subject","موضوع"),
                Field("body","متنِ نامه", FType.MULTI),
                Field("stampImage","مُهر", FType.IMAGE, maxMb = 5),
                Field("sig1Name","امضاکننده‌ی ۱"),
                Field("sig1Image","امضای ۱", FType.IMAGE, maxMb = 5),
                Field("sig2Name","امضاکننده‌ی ۲"),
                Field("sig2Image","امضای ۲", FType.IMAGE, maxMb = 5),
            ),
            itemTitle = { p -> "${p.str("number")}  •  ${p.str("subject")}" },
            actions = listOf(Action({ "👁 متن" }, onClick = { a, p ->
                AlertDialog.Builder(a).setTitle(p.str("subject")).setMessage(fa(p.str("body")))
                    .setPositiveButton("بستن", null).show()
            }), Action(LetterPdfLabel, onClick = OpenLetterPdf)),
            intro = "PDFِ نامه روی سرور با سربرگِ انتخاب‌شده ساخته می‌شه.",
            defaults = { p -> p.addProperty("template", "institute") },
            openItem = { c, p ->
                AlertDialog.Builder(c).setTitle(p.str("number")).setMessage(fa(p.str("body")))
                    .setPositiveButton("بستن", null).show()
            },
            beforeSend = { p, isNew -> if (isNew && p.str("attachment").isBlank()) p.addProperty("attachment", "ندارد") }
        ))
    }

    /** Persian date for [iso], or "" when it is blank or can't be parsed. */
    fun faDateShort(iso: String): String = if (iso.isBlank()) "" else try { faDate(iso) } catch (e: Exception) { "" }

    /** Dedicated, organized details card for a job request: sectioned Persian labels, omits what wasn't answered. */
    fun showJob(a: Activity, j: JsonObject) {
        // Collects every section in call order. The finished text is trimmed, passed through `fa`,
        // and shown as the dialog message.
        val sb = StringBuilder()
        // Appends one titled block of "label: value" lines. Lines come out in `map` order, which
        // `mapOf` keeps as written, so reordering the pairs reorders the card.
        fun sec(title: String, o: JsonObject?, map: Map<String, String>) {
            // A missing sub-object, such as no `finalExams`, skips the whole section.
            if (o == null) return
            // Blank values leave the lambda early through `return@mapNotNull`, so unanswered
            // questions produce no line.
            val lines = map.mapNotNull { (k, lab) ->
                val v = o.str(k).takeIf { it.isNotBlank() } ?: return@mapNotNull null
                "$lab: $v"
            }
            // A sub-object whose listed keys are all blank adds nothing, header included.
            if (lines.isEmpty()) return
            // Every section ends with a blank line. The trim at dialog creation removes the one
            // left after the last section.
            sb.append("▪️ ").append(title).append("\n").append(lines.joinToString("\n")).append("\n\n")
        }
        // Personal details are read from `personal`. The same object's `name` also becomes the
        // dialog title.
        sec("اطلاعاتِ شخصی", j.obj("personal"), mapOf("name" to "نام", "nationalId" to "کد ملی", "birthDate" to "تولد", "province" to "استان", "phone" to "تلفن"))
        // Education answers are read from `education`, in the order the pairs are written.
        sec("تحصیلات", j.obj("education"), mapOf(
            "highSchoolField" to "رشته‌ی دبیرستان", "schoolType" to "نوعِ مدرسه", "universityField" to "رشته‌ی دانشگاه", "universityName" to "دانشگاه",
            "highSchoolGradYear" to "سالِ دیپلم", "konkurAttempts" to "دفعاتِ کنکور", "admissionYear" to "سالِ قبولی",
            "tookMockExams" to "آزمونِ آزمایشی", "mockExamInstitute" to "مؤسسه", "mockExamAvgRank" to "میانگینِ رتبه",
            "admissionQuota" to "سهمیه", "quotaRank" to "رتبه در سهمیه", "nationalRank" to "رتبه‌ی کشوری", "priorFieldNote" to "توضیح"))
        // The header embeds `education.highSchoolField`, falling back to a placeholder when it is
        // blank. The map spans subjects from several streams, but only the keys present with
        // values show up.
        sec("کارنامه‌ی کنکور (${j.obj("education").str("highSchoolField").ifBlank { "رشته نامشخص" }})", j.obj("konkurRecord"), mapOf(
            "biology" to "زیست", "chemistry" to "شیمی", "physics" to "فیزیک", "math" to "ریاضی", "geology" to "زمین", "economics" to "اقتصاد",
            "literature" to "ادبیات اختصاصی", "arabic" to "عربی اختصاصی", "history" to "تاریخ", "geography" to "جغرافیا", "sociology" to "جامعه‌شناسی",
            "philosophy" to "فلسفه", "logic" to "منطق", "psychology" to "روان‌شناسی", "konkurRank" to "تراز"))
        // Final-exam grades follow the same rules: only non-blank subjects appear, in map order.
        sec("نمراتِ نهایی", j.obj("finalExams"), mapOf(
            "biology" to "زیست", "chemistry" to "شیمی", "physics" to "فیزیک", "math" to "ریاضی", "persian" to "فارسی", "arabic" to "عربی",
            "religion" to "دینی", "language" to "زبان", "health" to "سلامت", "socialStudies" to "هویت", "calculus" to "حسابان", "geometry" to "هندسه",
            "discrete" to "گسسته", "mathStats" to "ریاضی و آمار", "literaryArts" to "فنون ادبی", "history" to "تاریخ", "geography" to "جغرافیا",
            "sociology" to "جامعه‌شناسی", "philosophy" to "فلسفه", "gpaRank" to "تراز معدل"))
        // `contactPhone` is listed here as text and is read again below to enable the dial button.
        sec("سایر", j.obj("additional"), mapOf(
            "hasConsultingExperience" to "سابقه‌ی مشاوره", "consultingExperienceDetail" to "جزئیاتِ سابقه", "reasonForLeaving" to "دلیلِ ترک",
            "studentSuccessExperience" to "تجربه‌ی موفقیت", "voiceTopic" to "موضوعِ ویس",
            "moralTraits" to "ویژگی‌های اخلاقی", "otherSkillsCustom" to "مهارت‌های دیگر", "howFoundInstitute" to "آشنایی با آکادمی نمونه", "contactPhone" to "شماره‌ی تماس"))
        // listed skills (plain values only) + the uploaded voice file
        j.obj("additional")?.arr("otherSkills")?.mapNotNull { if (it.isJsonPrimitive) it.asString else null }?.takeIf { it.isNotEmpty() }
            ?.let { sb.append("مهارت‌ها: ").append(it.joinToString("، ")).append("\n") }
        // The admin note comes after the skills line and is separated by a blank line. A blank
        // note adds nothing.
        if (!j.str("adminNote").isNullOrBlank()) sb.append("\n💬 یادداشتِ ادمین: ").append(j.str("adminNote"))
        // The name of the uploaded voice file, or "" when `additional` or `voiceFile` is absent.
        val voiceName = j.obj("additional")?.str("voiceFile").orEmpty()
        // The title falls back to a generic label when `personal` or its name is missing. `trim`
        // drops the trailing newlines left by `sec`.
        val dlg = AlertDialog.Builder(a).setTitle(j.obj("personal")?.str("name") ?: "درخواست").setMessage(fa(sb.toString().trim()))
            .setPositiveButton("بستن", null)
        // The neutral button exists only when a voice file name is present. It downloads from
        // "api/jobs/audio/<name>" and keeps the same name for the local copy.
        if (voiceName.isNotBlank()) dlg.setNeutralButton("▶️ ویس") { _, _ -> downloadAndOpen(a, "api/jobs/audio/$voiceName", voiceName) }
        // The dial button depends on the same `additional.contactPhone` value shown in the "سایر"
        // section.
        val tel = j.obj("additional")?.str("contactPhone").orEmpty()
        // `ACTION_DIAL` only opens the dialer with the number filled in, so the admin still
        // confirms the call there.
        if (tel.isNotBlank()) dlg.setNegativeButton("📞 تماس") { _, _ ->
            a.startActivity(android.content.Intent(android.content.Intent.ACTION_DIAL, android.net.Uri.parse("tel:$tel")))
        }
        // Buttons are attached conditionally above, so `show` must come after all of them.
        dlg.show()
    }

    /** Shows an exam attempt's answers, marking the correct and the chosen options. */
    fun showExamAttempt(a: Activity, at: JsonObject) {
        // `asJsonObject` throws when an element of `answers` is not a JSON object, so the whole
        // dialog depends on every answer being an object.
        val answers = at.arr("answers").map { it.asJsonObject }
        // `box` collects one question header followed by its answer rows. It is wrapped in a
        // `ScrollView` at the end, so long attempts can scroll.
        val ctx = a; val box = ctx.vbox(18, 8)
        // Questions are numbered from 1 with `fa(i + 1)`, in the order the server sent them.
        answers.forEachIndexed { i, q ->
            box.addView(ctx.text("${fa(i + 1)}. ${q.str("text")}", 13.5f, R.color.colorTextPrimary, true).also { it.setPadding(0, ctx.dp(12), 0, ctx.dp(4)) })
            // Only "multiple_choice" and "voice" get special handling. Every other type, "written"
            // and a missing type included, shows `writtenAnswer`.
            when (q.str("type")) {
                "multiple_choice" -> {
                    // -1 never equals an option index, so a missing selection marks nothing wrong
                    // and a missing correct index marks nothing right.
                    val sel = q.int("selectedOptionIndex", -1); val ok = q.int("correctOptionIndex", -1)
                    // Correct wins over selected. With `ok = 2` and `sel = 0`, option 0 shows ❌ in
                    // red with the applicant tag, option 2 shows ✅ in green, and the rest show ▫️.
                    // When `sel == ok`, that option shows ✅ and still carries the tag.
                    q.arr("options").forEachIndexed { oi, o ->
                        val mark = when { oi == ok -> "✅ "; oi == sel -> "❌ "; else -> "▫️ " }
                        // The tag depends only on `sel`, so it also marks a correct choice.
                        val tag = if (oi == sel) "  ← انتخابِ متقاضی" else ""
                        // The colour follows the same precedence as the mark: green for correct,
                        // then red for selected, otherwise secondary text.
                        box.addView(ctx.text("$mark${o.asString}$tag", 13f, if (oi == ok) R.color.colorGreen else if (oi == sel) R.color.colorRed else R.color.colorTextSecondary))
                    }
                }
                "voice" -> {
                    // The stored file name of the applicant's recorded answer.
                    val vf = q.str("voiceAnswerFile")
                    // With no file, the row reads as an empty answer and gets no click handler.
                    val tv = ctx.text(if (vf.isNullOrBlank()) "— بدونِ جواب —" else "▶️ پخشِ جوابِ صوتی", 13f, R.color.colorPrimaryLight, true)
                    // Downloads from "api/advisor-exam/file/<vf>" and saves it as
                    // "voice_<n>.<ext>", taking the extension after the last dot, or "webm" when
                    // there is none. For example, "abc.ogg" for question 1 gives "voice_1.ogg",
                    // and "abc" gives "voice_1.webm".
                    if (!vf.isNullOrBlank()) tv.setOnClickListener { downloadAndOpen(a, "api/advisor-exam/file/$vf", "voice_${i+1}.${vf.substringAfterLast('.', "webm")}") }
                    // The voice row is added whether or not it is clickable.
                    box.addView(tv)
                }
                else -> box.addView(ctx.secondary(q.str("writtenAnswer").ifBlank { "— بدونِ جواب —" }))
            }
        }
        // The admin note goes after all answers, with extra top padding to separate it.
        if (!at.str("adminNote").isNullOrBlank()) box.addView(ctx.secondary("💬 " + at.str("adminNote")).also { it.setPadding(0, ctx.dp(12), 0, 0) })
        // The title falls back to a generic label when `applicant` or its name is missing.
        AlertDialog.Builder(ctx).setTitle(at.obj("applicant")?.str("name") ?: "آزمون")
            .setView(ScrollView(ctx).apply { addView(box) }).setPositiveButton("بستن", null).show()
    }

    /** Downloads [apiPath] and opens it as [name] in an external app. */
    fun downloadAndOpen(c: Context, apiPath: String, name: String) {
        // The toast appears right away, before the download starts, so the admin sees a response
        // to the tap.
        c.toast("در حال دریافتِ فایل…")
        // The coroutine belongs to `GlobalScope` rather than a screen, so it runs to completion
        // even after the dialog that started it is closed. The result handling after `download`
        // runs on the main dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            // `download` returns null on failure; any other result is a file to open.
            val f = ir.melmeno.app.network.RemoteFile.download(c, apiPath, name)
            // On success the file is passed to `HtmlReader.openExternal` to open in an external
            // app; on failure the admin sees a failure toast.
            if (f == null) c.toast("دریافتِ فایل ناموفق بود") else ir.melmeno.app.ui.content.HtmlReader.openExternal(c, f)
        }
    }
}
