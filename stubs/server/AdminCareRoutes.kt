// Stand-in for the app's backend (in-memory, for tests and local runs only): the admin's review moderation, survey
// panel and survey questions, daily tips and motivational quotes (registered by AdminRoutes).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object AdminCareRoutes {
    private val types = setOf("rating", "text", "boolean")

    fun register(r: Router) {
        reviews(r)
        surveys(r)
        surveyQuestions(r)
        texts(r)
    }

    // ───────── reviews (students' reviews of advisors; the student side is commerce's) ─────────

    private fun reviews(r: Router) {
        r.admin("GET", "api/reviews/pending", "advisors_page") { _ ->
            Store.list("reviews") { it.s("status") == "pending" }.reversed().map { rv ->
                obj("_id" to rv.s("_id"), "advisor" to Admins.person(rv.s("advisorId")), "student" to Admins.person(rv.s("studentId")),
                    "comment" to rv.s("comment"), "createdAt" to rv.s("createdAt"))
            }
        }

        r.admin("PUT", "api/reviews/{id}/approve", "advisors_page") { c ->
            val rv = docOf(c, "reviews", c.param("id"))
            if (rv.s("status") == "approved") fail(400, "این نظر قبلاً تأیید شده است")
            Store.update("reviews", c.param("id"), obj("status" to "approved", "approvedAt" to nowIso(), "approvedBy" to c.uid))
            msg("نظر تأیید شد")
        }

        r.admin("DELETE", "api/reviews/{id}", "advisors_page") { c ->
            docOf(c, "reviews", c.param("id"))
            Store.delete("reviews", c.param("id"))
            msg("نظر حذف شد")
        }
    }

    // ───────── survey panel (pending/completed per student; the student side is commerce's) ─────────

    private fun out(s: JsonObject) = s.deepCopy().apply {
        add("student", toJson(Admins.person(s.s("studentId"))))
        add("advisor", toJson(Admins.person(s.s("advisorId"))))
        arrOrNew("answers")
    }

    /** The active questions for [appliesTo] (self: the student's form, phone: the admin's call), by order, as a survey's answers. */
    fun questions(appliesTo: String) = JsonArray().apply {
        Store.list("surveyQuestions") { it.s("appliesTo") == appliesTo && it.b("active") != false }.sortedBy { it.numAt("order") ?: 0 }
            .forEach { add(obj("questionText" to it.s("text"), "questionType" to it.s("type"))) }
    }

    /** Serves [appliesTo]'s active questions as survey [s]'s form, and keeps them on it: its answers are stored under them. */
    fun serve(s: JsonObject, appliesTo: String): JsonArray =
        questions(appliesTo).also { Store.update("surveys", s.s("_id")!!, obj("form_$appliesTo" to it)) }

    /** The questions that survey [s]'s [appliesTo] form was last served. */
    fun served(s: JsonObject, appliesTo: String): List<JsonObject> =
        (s.get("form_$appliesTo") as? JsonArray ?: questions(appliesTo)).map { it.asJsonObject }

    private fun completed(s: JsonObject) = s.s("status") in setOf("completed", "answered")

    /** The rating answers of the advisor's completed surveys, and how many of those surveys hold a rating. */
    fun scores(advisorId: String): Pair<List<Double>, Int> {
        val rated = Store.list("surveys") { it.s("advisorId") == advisorId && completed(it) }.map(::ratings).filter { it.isNotEmpty() }
        return rated.flatten() to rated.size
    }

    private fun ratings(s: JsonObject): List<Double> = (s.get("answers") as? JsonArray)?.mapNotNull { a ->
        (a as? JsonObject)?.takeIf { it.s("questionType") == "rating" }?.s("ratingValue")?.toDoubleOrNull()
    }.orEmpty()

    private fun surveys(r: Router) {
        r.admin("GET", "api/survey/pending", "survey_jobs") { _ -> Store.list("surveys") { it.s("status") == "pending" }.map { out(it).apply { add("answers", serve(it, "phone")) } } }

        r.admin("GET", "api/survey/responses", "survey_jobs") { c ->
            val status = c.query["status"].orEmpty()
            Store.list("surveys") { if (status == "completed") completed(it) else status.isEmpty() || it.s("status") == status }
                .sortedByDescending { it.s("completedAt").orEmpty() }.map(::out)
        }

        r.admin("GET", "api/survey/advisor-scores", "survey_jobs") { _ ->
            Store.list(Users.COL) { it.s("role") == "advisor" }.map { a ->
                val done = Store.list("surveys") { it.s("advisorId") == a.s("_id") && completed(it) }
                val (all, rated) = scores(a.s("_id")!!)
                obj("_id" to a.s("_id"), "name" to a.s("name"), "advisorLevel" to (a.numAt("advisorLevel") ?: 0),
                    "surveyRatingAvg" to if (all.isEmpty()) null else Math.round(all.average() * 100) / 100.0,
                    "surveyRatingCount" to rated,
                    "responses" to done.sortedByDescending { it.s("completedAt").orEmpty() }.map { s ->
                        obj("student" to Admins.person(s.s("studentId"))?.s("name"), "milestoneDay" to s.numAt("milestoneDay"),
                            "avgRating" to ratings(s).takeIf { it.isNotEmpty() }?.average())
                    })
            }
        }

        r.admin("PUT", "api/survey/settings", "survey_jobs") { c ->
            Store.mergeSingle("surveySettings", obj("introText" to c.str("introText")))
        }

        r.admin("PUT", "api/survey/{id}/mark-reviewed", "survey_jobs") { c ->
            val s = docOf(c, "surveys", c.param("id"))
            if (!completed(s)) fail(400, "این نظرسنجی هنوز پاسخ داده نشده است")
            Store.update("surveys", c.param("id"), obj("reviewedByAdmin" to true, "reviewedBy" to c.uid))
            msg("بازبینی شد")
        }

        // The admin's phone call: answers in the order of the questions that the call's form was served.
        r.admin("PUT", "api/survey/{id}/phone-answer", "survey_jobs") { c ->
            val s = docOf(c, "surveys", c.param("id"))
            if (s.s("status") != "pending") fail(409, "این نظرسنجی قبلاً پاسخ داده شده است")
            val qs = served(s, "phone")
            val given = (c.json.get("answers") as? JsonArray)?.map { it as? JsonObject ?: JsonObject() }.orEmpty()
            if (given.size != qs.size) fail(400, "پاسخِ همهٔ ${qs.size} سؤال لازم است")
            val answers = JsonArray()
            qs.forEachIndexed { i, q ->
                val g = given[i]
                val a = obj("questionText" to q.s("questionText"), "questionType" to q.s("questionType"))
                when (q.s("questionType")) {
                    "rating" -> a.addProperty("ratingValue", g.numAt("ratingValue")?.toInt()?.also {
                        if (it !in 1..5) fail(400, "امتیازِ سؤالِ ${i + 1} باید بین ۱ تا ۵ باشد")
                    })
                    "boolean" -> { a.addProperty("boolValue", g.b("boolValue") ?: false); a.addProperty("textValue", g.s("textValue").orEmpty()) }
                    else -> a.addProperty("textValue", g.s("textValue").orEmpty())
                }
                answers.add(a)
            }
            Store.update("surveys", c.param("id"), obj("answers" to answers, "status" to "completed", "method" to "phone",
                "adminNote" to c.str("adminNote"), "reviewedByAdmin" to true, "completedAt" to nowIso(), "answeredBy" to c.uid))
            msg("پاسخ‌ها ثبت شد")
        }
    }

    private fun surveyQuestions(r: Router) {
        Store.numberFields.getOrPut("surveyQuestions") { mutableSetOf() } += "order"
        r.admin("GET", "api/survey/questions", "survey_jobs") { _ ->
            Store.list("surveyQuestions").sortedBy { it.numAt("order") ?: 0 }.map { q -> q.deepCopy().apply { if (!has("active")) addProperty("active", true) } }
        }

        r.admin("POST", "api/survey/questions", "survey_jobs") { c ->
            val text = c.need("text")
            val type = c.need("type").also { if (it !in types) fail(400, "نوعِ سؤال نامعتبر است") }
            val applies = c.str("appliesTo").ifBlank { "self" }.also { if (it !in setOf("self", "phone")) fail(400, "کاربردِ سؤال نامعتبر است") }
            val order = c.json.numAt("order") ?: 0
            Store.insert("surveyQuestions", obj("text" to text, "type" to type, "appliesTo" to applies, "order" to order, "active" to true))
            msg("سؤال اضافه شد")
        }

        // The screen sends the wanted {active}.
        r.admin("PUT", "api/survey/questions/{id}", "survey_jobs") { c ->
            docOf(c, "surveyQuestions", c.param("id"))
            val active = c.json.b("active") ?: fail(400, "مقدار «active» را وارد کنید")
            Store.update("surveyQuestions", c.param("id"), obj("active" to active))
            msg(if (active) "سؤال فعال شد" else "سؤال غیرفعال شد")
        }

        r.admin("DELETE", "api/survey/questions/{id}", "survey_jobs") { c ->
            docOf(c, "surveyQuestions", c.param("id"))
            Store.delete("surveyQuestions", c.param("id"))
            msg("سؤال حذف شد")
        }
    }

    // ───────── daily tips and motivational quotes: `{_id,text,createdAt}` ─────────

    private fun texts(r: Router) {
        for ((base, name) in listOf("api/daily-tip" to "dailyTips", "api/motivational-quotes" to "quotes")) {
            r.admin("GET", base, "content") { _ -> Admins.list(Store.list(name).reversed()) }
            r.admin("POST", base, "content") { c -> Store.insert(name, obj("text" to c.need("text"), "isActive" to true)) }
            r.admin("PUT", "$base/{id}", "content") { c ->
                docOf(c, name, c.param("id"))
                Store.update(name, c.param("id"), obj("text" to c.need("text")))
            }
            r.admin("DELETE", "$base/{id}", "content") { c ->
                docOf(c, name, c.param("id"))
                Store.delete(name, c.param("id"))
                msg("حذف شد")
            }
        }
    }
}
