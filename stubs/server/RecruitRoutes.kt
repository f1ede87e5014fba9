// Stand-in for the app's backend (in-memory, for tests and local runs only): the advisor applicant's side of
// recruitment — the training course (after the documents are approved) and the final exam.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.MessageDigest

/**
 * Training items are in "recruitTraining" `{title,kind:"video"|"pages",src,durationSec,pages[],order,active}`;
 * each applicant's progress per item in "recruitProgress" `{userId,itemId,watched(s),pages[],pct,completed,awayCount}`.
 * Exam attempts in "advisorExamAttempts" `{userId,status:"draft"→"submitted",nonce,questions[],answers[],…}`
 * (the admin side lists, approves and rejects them); questions drawn from "advisorExamQuestions" per the
 * "recruitConfig" counts.
 */
object RecruitRoutes : Area {
    /** Beats come every 10 s: one beat may carry at most this much new watching (seconds). */
    private const val STEP = 15.0
    /** How old an X-Quantum-App signature may be (seconds). */
    private const val SIG_AGE = 600L
    private val counts = listOf("multiple_choice" to "multipleChoiceCount", "written" to "writtenCount", "voice" to "voiceCount")

    override fun register(r: Router) {
        // An approved applicant is an advisor already, and still reads the exam's outcome here.
        r.get("api/recruit-training/mine", "applicant", "advisor") { c ->
            signed(c)
            if (c.role == "advisor" && attempt(c.uid) == null) fail(403, "به این بخش دسترسی ندارید")
            approved(c)
            val items = items().map { summary(it, progress(c.uid, it.s("_id")!!)) }
            val exam = attempt(c.uid)?.let { obj("status" to it.s("status"), "started" to (it.s("status") == "draft")) }
            obj("items" to items, "allDone" to allDone(c.uid), "exam" to exam)
        }

        r.get("api/recruit-training/mine/{id}/open", "applicant") { c ->
            signed(c); approved(c)
            val it = item(c)
            val p = progress(c.uid, it.s("_id")!!)
            val pages = it.get("pages") as? JsonArray ?: JsonArray()
            obj("_id" to it.s("_id"), "title" to it.s("title"), "kind" to it.s("kind"), "src" to it.s("src").orEmpty(),
                "resumeAt" to (p?.get("watched")?.asDouble ?: 0.0).toInt(), "pages" to pages,
                "watermark" to "${c.me.s("name").orEmpty()} · ${c.me.s("phone").orEmpty()}",
                "progress" to obj("pct" to pct(p), "completed" to done(p)))
        }

        r.post("api/recruit-training/mine/{id}/beat", "applicant") { c ->
            signed(c); approved(c)
            val it = item(c)
            val id = it.s("_id")!!
            val p = progress(c.uid, id) ?: Store.insert("recruitProgress", obj("userId" to c.uid, "itemId" to id,
                "watched" to 0.0, "pages" to JsonArray(), "pct" to 0, "completed" to false, "awayCount" to 0))
            val b = c.json
            val patch = JsonObject()
            when {
                b.b("away") == true -> patch.addProperty("awayCount", (p.numAt("awayCount") ?: 0) + 1)
                it.s("kind") == "video" && b.has("pos") -> {
                    val dur = (it.numAt("durationSec") ?: 0).coerceAtLeast(1).toDouble()
                    val was = p.get("watched")?.asDouble ?: 0.0
                    // A position past what was watched plus one beat's worth is a skip: it does not count.
                    val now = maxOf(was, minOf(b.get("pos").asDouble, was + STEP, dur))
                    patch.addProperty("watched", now)
                    patch.addProperty("lastPos", b.get("pos").asDouble)
                    patch.addProperty("pct", (now * 100 / dur).toInt().coerceIn(0, 100))
                    patch.addProperty("completed", done(p) || now >= dur - 1)
                }
                it.s("kind") != "video" && b.has("page") -> {
                    val count = (it.get("pages") as? JsonArray)?.size() ?: 0
                    val page = b.get("page").asInt
                    val seen = (p.get("pages") as? JsonArray ?: JsonArray()).map { e -> e.asInt }.toMutableSet()
                    if (page in 0 until count) seen += page
                    patch.add("pages", toJson(seen.sorted()))
                    patch.addProperty("pct", if (count == 0) 0 else seen.size * 100 / count)
                    patch.addProperty("completed", done(p) || (count > 0 && seen.size >= count))
                }
                else -> fail(400, "گزارش پیشرفت نامعتبر است")
            }
            val saved = Store.update("recruitProgress", p.s("_id")!!, patch)!!
            obj("pct" to pct(saved), "completed" to done(saved))
        }

        r.post("api/advisor-exam/start", "applicant") { c ->
            signed(c); approved(c)
            if (!allDone(c.uid)) fail(403, "اول همه‌ی آموزش‌ها را کامل کنید")
            val old = attempt(c.uid)
            if (old != null && old.s("status") != "draft") fail(409, "آزمون شما قبلاً ثبت شده است")
            val a = old ?: Store.insert("advisorExamAttempts", obj(
                "userId" to c.uid, "status" to "draft", "nonce" to Store.newId() + Store.newId(),
                "questions" to draw(), "startedAt" to nowIso()), uploads = false)
            val questions = (a.get("questions") as JsonArray).map { q ->
                val o = q.asJsonObject
                obj("_id" to o.s("_id"), "type" to o.s("type"), "text" to o.s("text"), "options" to (o.get("options") ?: JsonArray()))
            }
            obj("nonce" to a.s("nonce"), "questions" to questions)
        }

        r.post("api/advisor-exam/submit", "applicant") { c ->
            signed(c)
            val a = attempt(c.uid)?.takeIf { it.s("status") == "draft" } ?: fail(409, "آزمونِ بازی برای ثبت ندارید")
            if (c.headers.entries.firstOrNull { it.key.equals("X-Exam-Nonce", true) }?.value != a.s("nonce"))
                fail(403, "نشستِ آزمون نامعتبر است؛ آزمون را دوباره باز کنید")
            val sent = (c.json.get("answers") as? JsonArray ?: JsonArray()).mapNotNull { it as? JsonObject }
                .associateBy { it.s("questionId") }
            var score = 0
            val answers = (a.get("questions") as JsonArray).map { q ->
                val o = q.asJsonObject
                val ans = sent[o.s("_id")]
                val row = obj("questionId" to o.s("_id"), "text" to o.s("text"), "type" to o.s("type"),
                    "options" to (o.get("options") ?: JsonArray()))
                when (o.s("type")) {
                    "multiple_choice" -> {
                        row.add("correctOptionIndex", o.get("correctOptionIndex"))
                        ans?.s("selectedOptionIndex")?.toDoubleOrNull()?.toInt()?.let { sel ->
                            row.addProperty("selectedOptionIndex", sel)
                            if (sel.toLong() == o.numAt("correctOptionIndex")) score++
                        }
                    }
                    "voice" -> ans?.s("voiceAnswer")?.takeIf { Uploads.isDataUri(it) }?.let {
                        row.addProperty("voiceAnswerFile", Uploads.saveDataUri(it).substringAfterLast('/'))
                    }
                    else -> row.addProperty("writtenAnswer", ans?.s("writtenAnswer")?.trim().orEmpty())
                }
                row
            }
            val me = c.me
            Store.update("advisorExamAttempts", a.s("_id")!!, obj(
                "status" to "submitted", "answers" to answers, "multipleChoiceScore" to score,
                "multipleChoiceTotal" to answers.count { it.s("type") == "multiple_choice" },
                "applicant" to obj("_id" to c.uid, "name" to me.s("name"), "phone" to me.s("phone")),
                "submittedAt" to nowIso()), uploads = false)
            msg("آزمون شما ثبت شد؛ نتیجه پس از بررسی پیامک می‌شود")
        }
    }

    /** X-Quantum-App = "<epochSeconds>.<sha256 hex of userId.epochSeconds>", recent; otherwise 403. */
    private fun signed(c: Call) {
        val h = c.headers.entries.firstOrNull { it.key.equals("X-Quantum-App", true) }?.value.orEmpty()
        val ts = h.substringBefore('.').toLongOrNull()
        val hash = MessageDigest.getInstance("SHA-256").digest("${c.uid}.$ts".toByteArray()).joinToString("") { "%02x".format(it) }
        if (ts == null || h.substringAfter('.') != hash || Math.abs(System.currentTimeMillis() / 1000 - ts) > SIG_AGE)
            fail(403, "درخواست از نسخه‌ی معتبر اپ نیست")
    }

    /** The documents step: the user's docsApproved flag (set by the admin's verification), else their verification doc. */
    private fun approved(c: Call) {
        val v = Store.list("verification") { it.s("userId") == c.uid || it.s("applicantId") == c.uid || it.s("mobile") == c.me.s("phone") }.lastOrNull()
        val ok = c.me.b("docsApproved") ?: (v?.s("status") in setOf("approved", "verified"))
        if (ok) return
        fail(403, when (v?.s("status")) {
            null -> "هنوز مدارکی بارگذاری نکرده‌اید؛ مدارک را از سایت بارگذاری کنید."
            "rejected" -> "مدارک شما تأیید نشد" + (v?.s("adminNote")?.takeIf { it.isNotBlank() }?.let { ": $it" } ?: ".")
            else -> "مدارک شما در حال بررسی است؛ بعد از تأیید، دوره‌ی آموزشی باز می‌شود."
        })
    }

    private fun items(): List<JsonObject> =
        Store.list("recruitTraining") { it.b("active") != false }.sortedBy { it.numAt("order") ?: 0 }

    private fun item(c: Call): JsonObject =
        items().firstOrNull { it.s("_id") == c.param("id") } ?: fail(404, "آموزش پیدا نشد")

    private fun progress(uid: String, itemId: String): JsonObject? =
        Store.find("recruitProgress") { it.s("userId") == uid && it.s("itemId") == itemId }

    private fun pct(p: JsonObject?) = (p?.numAt("pct") ?: 0).toInt()
    private fun done(p: JsonObject?) = p?.b("completed") == true

    private fun summary(it: JsonObject, p: JsonObject?) = obj(
        "_id" to it.s("_id"), "title" to it.s("title"), "kind" to it.s("kind"),
        "durationSec" to (it.numAt("durationSec") ?: 0), "pageCount" to ((it.get("pages") as? JsonArray)?.size() ?: 0),
        "pct" to pct(p), "completed" to done(p))

    private fun allDone(uid: String): Boolean = items().let { l -> l.isNotEmpty() && l.all { done(progress(uid, it.s("_id")!!)) } }

    private fun attempt(uid: String): JsonObject? = Store.list("advisorExamAttempts") { it.s("userId") == uid }.lastOrNull()

    /** Per type, the configured number of active questions at random (all of that type when no count is set). */
    private fun draw(): JsonArray {
        val conf = Store.single("recruitConfig")
        val all = Store.list("advisorExamQuestions") { it.b("active") != false }
        return toJson(counts.flatMap { (type, key) ->
            val of = all.filter { (it.s("type") ?: "multiple_choice") == type }.shuffled()
            of.take(conf.numAt(key)?.toInt() ?: of.size)
        }).asJsonArray
    }
}
