// Stand-in for the app's backend (in-memory, for tests and local runs only): the student's tools — majors,
// online exams (scored here from the stored keys), answer sheets, and the job application's draft.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Locale

object StudentToolsRoutes : Area {
    override fun register(r: Router) {
        majors(r)
        exams(r)
        AnswerSheets.register(r)
        jobs(r)
    }

    private fun num(d: JsonObject, key: String): Double = d.s(key)?.trim()?.toDoubleOrNull() ?: 0.0

    private fun arrOf(docs: List<JsonObject>) = JsonArray().also { a -> docs.forEach { a.add(it) } }

    // ───────── majors ─────────

    private val majorListKeys = listOf("_id", "title", "field", "description", "coverImage")

    private fun majors(r: Router) {
        // Active majors of one field (or all), in their order.
        r.get("api/majors/active") { c ->
            val field = c.query["field"].orEmpty()
            val docs = Store.list("majors") { it.b("isActive") != false && (field.isBlank() || it.s("field") == field) }
                .sortedBy { num(it, "order") }
            JsonArray().also { a -> docs.forEach { d -> a.add(JsonObject().also { o -> majorListKeys.forEach { k -> d.get(k)?.let { o.add(k, it) } } }) } }
        }
        // One major; an inactive one only for admins (who edit it).
        r.get("api/majors/{id}") { c ->
            val d = Store.get("majors", c.param("id"))?.takeIf { it.b("isActive") != false || c.role == "admin" }
                ?: fail(404, "رشته پیدا نشد")
            d.deepCopy().apply { if (get("gallery") !is JsonArray) add("gallery", JsonArray()) }
        }
    }

    // ───────── online exams (student side) ─────────

    private val letters = listOf("الف", "ب", "ج", "د")

    /** An exam this student may take: active, and made for them, or for their field and grade when made for no one. */
    private fun visible(e: JsonObject, me: JsonObject): Boolean {
        if (e.b("isActive") == false) return false
        val target = e.s("studentTarget").orEmpty()
        if (target.isNotBlank()) return target == me.s("_id")
        return (e.s("field").isNullOrBlank() || e.s("field") == me.s("field")) &&
            (e.s("grade").isNullOrBlank() || e.s("grade") == me.s("grade"))
    }

    /** The exam without its answer key. */
    private fun forStudent(e: JsonObject): JsonObject = e.deepCopy().apply {
        (get("questions") as? JsonArray)?.forEach { q -> (q as? JsonObject)?.remove("correct_answer") }
        remove("studentTarget"); remove("createdBy")
    }

    private fun attemptsOf(uid: String, examId: String? = null) =
        Store.list("examAttempts") { it.s("studentId") == uid && (examId == null || it.s("examId") == examId) }

    private fun round1(v: Double) = Math.round(v * 10) / 10.0

    private fun exams(r: Router) {
        r.get("api/exam", "student") { c -> arrOf(Store.list("exams") { visible(it, c.me) }.reversed().map { forStudent(it) }) }

        r.get("api/exam/attempts/mine", "student") { c -> arrOf(attemptsOf(c.uid).reversed()) }

        r.get("api/exam/{id}", "student") { c ->
            forStudent(Store.get("exams", c.param("id"))?.takeIf { visible(it, c.me) } ?: fail(404, "آزمون پیدا نشد"))
        }

        // Scored from the stored key: a wrong answer costs a third of a right one (konkur rule).
        r.post("api/exam/{id}/submit", "student") { c ->
            val exam = Store.get("exams", c.param("id"))?.takeIf { visible(it, c.me) } ?: fail(404, "آزمون پیدا نشد")
            val given = c.json.getAsJsonObject("answers") ?: JsonObject()
            val answers = JsonObject()
            given.entrySet().forEach { (k, v) ->
                val letter = v.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()
                if (letter.isNotEmpty()) {
                    if (letter !in letters) fail(400, "پاسخِ سؤال $k نامعتبر است")
                    answers.addProperty(k, letter)
                }
            }
            val questions = (exam.get("questions") as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()
            var correct = 0; var wrong = 0
            questions.forEachIndexed { i, q ->
                val n = q.s("number") ?: (i + 1).toString()
                val a = answers.s(n) ?: return@forEachIndexed
                if (a == q.s("correct_answer")) correct++ else wrong++
            }
            val total = questions.size
            val blank = total - correct - wrong
            val percent = if (total == 0) 0.0 else round1((3.0 * correct - wrong) / (3.0 * total) * 100)
            val raw = if (total == 0) 0.0 else round1(correct * 100.0 / total)
            val examId = exam.s("_id")!!
            Store.insert("examAttempts", obj(
                "examId" to examId, "studentId" to c.uid, "attemptNumber" to attemptsOf(c.uid, examId).size + 1,
                "total" to total, "correct" to correct, "wrong" to wrong, "blank" to blank,
                "percent" to percent, "rawPercent" to raw, "answers" to answers,
                "completedAt" to nowIso(), "advisorAnalysis" to "",
            ), uploads = false)
            obj("total" to total, "correct" to correct, "wrong" to wrong, "blank" to blank,
                "score" to 3 * correct - wrong, "maxScore" to 3 * total, "percent" to percent, "rawPercent" to raw,
                "attempts" to arrOf(attemptsOf(c.uid, examId)))
        }
    }

    // ───────── job application: a draft kept by token, then submitted into "jobs" ─────────

    private val sections = listOf("personal", "education", "konkurRecord", "finalExams", "additional")

    private fun sectionsOf(c: Call) = JsonObject().also { o ->
        sections.forEach { s -> o.add(s, (c.json.get(s) as? JsonObject)?.deepCopy() ?: JsonObject()) }
    }

    /** The draft [id] when the query's token is its own. */
    private fun draftOf(c: Call): JsonObject {
        val d = Store.get("jobDrafts", c.param("id")) ?: fail(404, "پیش‌نویس پیدا نشد")
        if (c.query["token"].isNullOrBlank() || c.query["token"] != d.s("token")) fail(403, "این پیش‌نویس مال تو نیست")
        return d
    }

    private fun jobs(r: Router) {
        r.post("api/jobs/draft", open = true) { c ->
            val token = Store.newId() + Store.newId()
            val d = Store.insert("jobDrafts", sectionsOf(c).apply { addProperty("token", token); addProperty("userId", c.user?.s("_id")) }, uploads = false)
            obj("_id" to d.s("_id"), "token" to token, "message" to "پیش‌نویس ذخیره شد")
        }

        r.put("api/jobs/draft/{id}", open = true) { c ->
            draftOf(c)
            Store.update("jobDrafts", c.param("id"), sectionsOf(c), uploads = false)
            msg("پیش‌نویس ذخیره شد")
        }

        r.post("api/jobs/draft/{id}/submit", open = true) { c ->
            val d = draftOf(c)
            val personal = d.getAsJsonObject("personal")
            val additional = d.getAsJsonObject("additional")
            if (personal.s("name").isNullOrBlank()) fail(400, "نام و نام خانوادگی را وارد کنید")
            val phone = additional.s("contactPhone").orEmpty()
            if (!Users.PHONE.matches(phone)) fail(400, "شمارهٔ تماس باید ۱۱ رقم و با ۰۹ شروع شود")
            val nid = personal.s("nationalId").orEmpty()
            if (nid.isNotEmpty() && !Regex("^\\d{10}$").matches(nid)) fail(400, "کد ملی باید ۱۰ رقم باشد")
            // The voice note is kept as a file; the item names it (the admin downloads it by that name).
            val job = JsonObject().apply { sections.forEach { add(it, d.get(it).deepCopy()) } }
            val extra = job.getAsJsonObject("additional")
            extra.s("voiceFile")?.takeIf { Uploads.isDataUri(it) }?.let { extra.addProperty("voiceFile", Uploads.saveDataUri(it).substringAfterLast('/')) }
            job.addProperty("status", "pending"); job.addProperty("adminNote", "")
            d.s("userId")?.let { job.addProperty("userId", it) }
            Store.insert("jobs", job, uploads = false)
            Store.delete("jobDrafts", d.s("_id")!!)
            msg("درخواستِ همکاری‌ات ثبت شد؛ نتیجه را با شمارهٔ $phone خبر می‌دهیم")
        }
    }

    internal fun pct(v: Double): String = String.format(Locale.US, "%.2f", v)
}
