// Stand-in for the app's backend (in-memory, for tests and local runs only): the advisor's panel —
// profile and stats, students, bank info, study plans (schedules), curriculum lookup, question bank,
// exams for a student and their attempts, content submissions and the advisors' FAQ.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Registers the advisor routes on a Router, and each handler reads the caller from Call and keeps
 * its data as JsonObjects in shared Store collections. Writes check ownership first: isMyStudent
 * matches the student's advisorId to the caller, checkPlan also admits instant-booking students,
 * and scheduleFor gives 404 to outsiders and lets students only read. Checklist and student-report
 * change a deep copy part by part and save the whole days array afterwards, so one bad index fails
 * the request before anything is stored. Uploaded files are sized as three quarters of the base64
 * text after the comma, against the limits in kinds.
 */
object AdvisorRoutes : Area {
    private val isoMs = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
    private val kinds = mapOf("audio" to (15L shl 20), "pdf" to (15L shl 20), "video" to (80L shl 20))

    // ───────── helpers ─────────

    fun myStudents(advisorId: String): List<JsonObject> =
        Store.list(Users.COL) { it.s("role") == "student" && it.s("advisorId") == advisorId }

    private fun isMyStudent(c: Call, studentId: String) =
        Store.get(Users.COL, studentId)?.let { it.s("role") == "student" && it.s("advisorId") == c.uid } == true

    /** A student of a paid instant booking with this advisor (the one-month plan of an instant session). */
    fun isInstantStudent(advisorId: String, studentId: String) = Store.find("instantBookings") { b ->
        b.s("advisorId") == advisorId && b.s("studentId") == studentId && b.s("status") in setOf("paid", "active")
    } != null

    /** The student's latest paid plan payment as `{planName,startDate,months}` (startDate in the app's ISO form with millis), or null. */
    fun currentPlan(uid: String): JsonObject? {
        val p = Store.list("payments") { d ->
            d.s("status") == "paid" && d.s("planName") != null &&
                listOf("userId", "studentId", "student", "user").any { d.s(it) == uid }
        }.maxByOrNull { it.s("paidAt") ?: it.s("createdAt").orEmpty() } ?: return null
        val start = (p.s("startDate") ?: p.s("paidAt") ?: p.s("createdAt"))
            ?.let { runCatching { isoMs.format(Instant.parse(it)) }.getOrNull() }
        return obj("planName" to p.s("planName"), "startDate" to start,
            "months" to (p.s("months")?.toDoubleOrNull()?.toInt() ?: 1))
    }

    private fun studentSummary(u: JsonObject) = obj(
        "_id" to u.s("_id"), "name" to u.s("name"), "phone" to u.s("phone"), "grade" to u.s("grade"),
        "field" to u.s("field"), "createdAt" to u.s("createdAt"), "currentPlan" to currentPlan(u.s("_id")!!),
    )

    private fun JsonArray?.orEmpty(): List<com.google.gson.JsonElement> = this?.toList() ?: emptyList()

    /** The schedule [id] when the caller may see it: its advisor, its student, or an admin. */
    private fun scheduleFor(c: Call, id: String, write: Boolean = false): JsonObject {
        val d = Store.get("schedules", id) ?: fail(404, "برنامه پیدا نشد")
        val ok = c.role == "admin" || d.s("advisorId") == c.uid || (!write && d.s("studentId") == c.uid)
        if (!ok) fail(404, "برنامه پیدا نشد")
        return d
    }

    /** Part [pi] of day [di] of a schedule (400 when there is none). */
    private fun part(s: JsonObject, di: Int, pi: Int): JsonObject =
        ((s.get("days") as? JsonArray)?.getOrNull(di) as? JsonObject)?.let { (it.get("parts") as? JsonArray)?.getOrNull(pi) as? JsonObject }
            ?: fail(400, "بخشِ روزِ ${di + 1}، شماره‌ی ${pi + 1} در برنامه نیست")

    private fun JsonArray.getOrNull(i: Int) = if (i in 0 until size()) get(i) else null

    /** Checks a new or edited plan's student and days; returns the student. */
    private fun checkPlan(c: Call, body: JsonObject): JsonObject {
        val sid = body.s("studentId").orEmpty().ifBlank { fail(400, "دانش‌آموز را انتخاب کنید") }
        if (!isMyStudent(c, sid) && !isInstantStudent(c.uid, sid)) fail(403, "این دانش‌آموز شاگردِ شما نیست")
        val days = body.get("days") as? JsonArray
        if (days == null || days.size() == 0) fail(400, "برنامه روزی ندارد")
        return Store.get(Users.COL, sid)!!
    }

    // ───────── routes ─────────

    override fun register(r: Router) {
        r.get("api/advisor/me", "advisor") { c ->
            val me = Users.public(c.me)
            val (ratings, count) = AdminCareRoutes.scores(c.uid)
            me.add("students", toJson(myStudents(c.uid).map { studentSummary(it) }))
            me.addProperty("surveyRatingAvg", if (ratings.isEmpty()) 0.0 else ratings.average())
            me.addProperty("surveyRatingCount", count)
            me.addProperty("contentScore", Store.list("contentSubmissions") { it.s("advisorId") == c.uid && it.s("status") == "approved" }
                .sumOf { it.s("pointsAwarded")?.toDoubleOrNull()?.toInt() ?: 0 })
            me
        }

        r.get("api/advisor/students", "advisor") { c -> myStudents(c.uid).reversed().map { studentSummary(it) } }

        r.put("api/advisor/bank-info", "advisor") { c ->
            val card = c.str("cardNumber").replace(Regex("[\\s-]"), "")
            if (card.isEmpty()) fail(400, "شماره‌ی کارت را وارد کنید")
            if (!Regex("^\\d{16}$").matches(card)) fail(400, "شماره‌ی کارت باید ۱۶ رقم باشد")
            val sheba = c.str("shebaNumber").replace(" ", "").uppercase()
            if (sheba.isNotEmpty() && !Regex("^(IR)?\\d{24}$").matches(sheba)) fail(400, "شماره‌ی شبا باید ۲۴ رقم (با IR) باشد")
            Store.update(Users.COL, c.uid, obj("cardNumber" to card, "shebaNumber" to sheba.ifEmpty { null }))
            msg("اطلاعاتِ بانکی ذخیره شد")
        }

        // Study plans: advisors see their own, students theirs, admins all.
        r.get("api/schedule", "advisor", "student", "admin") { c ->
            Store.list("schedules") { d ->
                c.role == "admin" || d.s(if (c.role == "student") "studentId" else "advisorId") == c.uid
            }.reversed()
        }
        r.get("api/schedule/{id}", "advisor", "student", "admin") { c -> scheduleFor(c, c.param("id")) }

        r.post("api/schedule", "advisor") { c ->
            val body = c.json.deepCopy().apply { remove("_id") }
            val s = checkPlan(c, body)
            body.addProperty("advisorId", c.uid)
            if (body.s("student_first_name").isNullOrBlank()) body.addProperty("student_first_name", s.s("name"))
            if (body.s("advisor_first_name").isNullOrBlank()) body.addProperty("advisor_first_name", c.me.s("name"))
            Store.insert("schedules", body)
        }

        r.put("api/schedule/{id}", "advisor") { c ->
            val id = c.param("id")
            scheduleFor(c, id, write = true)
            val body = c.json.deepCopy().apply { remove("advisorId") }
            checkPlan(c, body)
            Store.update("schedules", id, body)
        }

        r.delete("api/schedule/{id}", "advisor", "admin") { c ->
            scheduleFor(c, c.param("id"), write = true)
            Store.delete("schedules", c.param("id"))
            msg("برنامه حذف شد")
        }

        // The advisor's review: done ticks and notes per part, an overall note and a 0–5 rating.
        r.put("api/schedule/{id}/checklist", "advisor") { c ->
            val id = c.param("id")
            val s = scheduleFor(c, id, write = true).deepCopy()
            val rating = c.json.s("advisorRating")?.toDoubleOrNull()?.toInt() ?: 0
            if (rating !in 0..5) fail(400, "امتیاز باید بین ۱ تا ۵ باشد")
            (c.json.get("updates") as? JsonArray).orEmpty().forEach { e ->
                val u = e as? JsonObject ?: return@forEach
                val p = part(s, u.s("dayIndex")?.toIntOrNull() ?: -1, u.s("partIndex")?.toIntOrNull() ?: -1)
                u.b("completed")?.let { p.addProperty("completed", it) }
                u.s("advisor_note")?.let { p.addProperty("advisor_note", it) }
            }
            Store.update("schedules", id, obj(
                "days" to s.get("days"), "advisorNote" to c.str("advisorNote"), "advisorRating" to rating,
                "reviewedAt" to nowIso(),
            ))
        }

        // The student's own ticks.
        r.put("api/schedule/{id}/student-report", "student") { c ->
            val id = c.param("id")
            val s = scheduleFor(c, id).deepCopy()
            if (s.s("studentId") != c.uid) fail(404, "برنامه پیدا نشد")
            (c.json.get("updates") as? JsonArray).orEmpty().forEach { e ->
                val u = e as? JsonObject ?: return@forEach
                val p = part(s, u.s("dayIndex")?.toIntOrNull() ?: -1, u.s("partIndex")?.toIntOrNull() ?: -1)
                u.b("student_done")?.let { p.addProperty("student_done", it) }
                u.s("student_note")?.let { p.addProperty("student_note", it) }
            }
            Store.update("schedules", id, obj("days" to s.get("days")))
        }

        // Curriculum lookup (equality filters on field/grade/subject; blank ones are ignored).
        r.get("api/curriculum") { c -> listFrom(c, "curriculum").reversed() }

        // Question bank, for the exam builder.
        r.get("api/questions", "advisor", "admin") { c -> listFrom(c, "questions").reversed() }

        // An exam built by the advisor for one of their students.
        r.post("api/exam", "advisor") { c ->
            val title = c.need("title")
            val student = c.str("studentTarget", "student_id").ifBlank { fail(400, "دانش‌آموز را انتخاب کنید") }
            if (!isMyStudent(c, student)) fail(403, "این دانش‌آموز شاگردِ شما نیست")
            val questions = c.json.get("questions") as? JsonArray
            if (questions == null || questions.size() == 0) fail(400, "حداقل یک سؤال انتخاب کنید")
            val duration = c.str("duration", "duration_minutes").toDoubleOrNull()?.toInt() ?: 0
            if (duration <= 0) fail(400, "مدتِ آزمون باید بیشتر از صفر دقیقه باشد")
            val exam = Store.insert("exams", obj(
                "title" to title, "description" to c.str("description"), "field" to c.str("field"), "grade" to c.str("grade"),
                "subject" to c.str("subject"), "duration" to duration, "questions" to questions,
                "studentTarget" to student, "createdBy" to c.uid, "isActive" to true,
            ))
            obj("message" to "آزمون ساخته شد", "exam" to obj("_id" to exam.s("_id"), "title" to title))
        }

        r.get("api/exam/student/{studentId}/attempts", "advisor", "admin") { c ->
            val sid = c.param("studentId")
            if (c.role == "advisor" && !isMyStudent(c, sid)) fail(403, "این دانش‌آموز شاگردِ شما نیست")
            val attempts = Store.list("examAttempts") { it.s("studentId") == sid }.reversed()
            val titles = JsonObject()
            attempts.mapNotNull { it.s("examId") }.distinct().forEach { eid ->
                Store.get("exams", eid)?.let { titles.add(eid, obj("title" to it.s("title"), "subject" to it.s("subject"))) }
            }
            obj("attempts" to attempts, "examTitleById" to titles)
        }

        r.put("api/exam/attempts/{id}/analysis", "advisor") { c ->
            val a = Store.get("examAttempts", c.param("id")) ?: fail(404, "نتیجه‌ی آزمون پیدا نشد")
            if (!isMyStudent(c, a.s("studentId").orEmpty())) fail(403, "این دانش‌آموز شاگردِ شما نیست")
            Store.update("examAttempts", c.param("id"), obj("advisorAnalysis" to c.str("analysis"), "analyzedAt" to nowIso()))
            msg("تحلیل ذخیره شد")
        }

        // Content the advisor submits for review.
        r.get("api/content/types", "advisor", "admin") {
            Store.list("contentTypes") { it.b("isActive") != false }.sortedBy { it.s("order")?.toDoubleOrNull() ?: 0.0 }
        }

        r.get("api/content/submissions/mine", "advisor") { c ->
            Store.list("contentSubmissions") { it.s("advisorId") == c.uid }.reversed()
        }

        r.post("api/content/submissions", "advisor") { c ->
            val type = Store.get("contentTypes", c.need("contentType"))?.takeIf { it.b("isActive") != false }
                ?: fail(400, "نوعِ محتوا نامعتبر است")
            val title = c.need("title")
            val doc = obj(
                "advisorId" to c.uid, "advisorName" to c.me.s("name"), "contentType" to type.s("_id"),
                "contentTypeName" to type.s("name"), "title" to title, "description" to c.str("description"),
                "status" to "pending", "pointsAwarded" to 0,
            )
            val link = c.str("link")
            val file = c.str("file")
            when {
                link.isNotEmpty() -> {
                    if (!link.startsWith("http://") && !link.startsWith("https://")) fail(400, "لینک باید با http:// یا https:// شروع شود")
                    doc.addProperty("link", link)
                }
                file.isNotEmpty() -> {
                    val kind = c.str("fileKind")
                    val limit = kinds[kind] ?: fail(400, "نوعِ فایل نامعتبر است")
                    if (!Uploads.isDataUri(file)) fail(400, "فایل نامعتبر است")
                    if ((file.length - file.indexOf(',') - 1) * 3L / 4 > limit) fail(400, "حجمِ فایل بیشتر از حدِ مجاز است")
                    doc.addProperty("fileKind", kind)
                    doc.addProperty("fileUrl", file)
                }
                else -> fail(400, "فایل یا لینک را بفرستید")
            }
            val saved = Store.insert("contentSubmissions", doc)
            obj("message" to "برای بررسی فرستاده شد", "submission" to saved)
        }

        r.download("api/content/submissions/{id}/file", "advisor", "admin") { c ->
            Store.get("contentSubmissions", c.param("id"))
                ?.takeIf { c.role == "admin" || it.s("advisorId") == c.uid }?.s("fileUrl")
        }

        // The advisors' FAQ (edited by admins elsewhere).
        r.get("api/faq", "advisor", "admin") {
            Store.list("faq").sortedBy { it.s("order")?.toDoubleOrNull() ?: 0.0 }
        }
    }
}
