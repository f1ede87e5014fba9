// Stand-in for the app's backend (in-memory, for tests and local runs only): the admin's review queues —
// advisors' submitted content, job applications, applicants' identity documents, the advisor recruitment exam
// (attempts, questions, settings) — and letters on letterhead. Registered by ContentRoutes.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object ContentReviewRoutes {
    private val FIELDS = setOf("تجربی", "ریاضی", "انسانی")

    fun register(r: Router) {
        submissions(r)
        jobs(r)
        verification(r)
        recruitExam(r)
        letters(r)
    }

    private fun arr(docs: List<JsonObject>) = JsonArray().also { a -> docs.forEach { a.add(it) } }

    // ───────── advisors' content: submitted in the advisor area with status pending ─────────

    private fun submissions(r: Router) {
        r.get("api/content/admin/submissions", "admin") { _ ->
            arr(Store.list("contentSubmissions").reversed().map { s ->
                s.deepCopy().apply {
                    addProperty("adminStatus", s.s("status") ?: "pending")
                    add("advisor", Admins.person(s.s("advisorId")) ?: obj("name" to s.s("advisorName")))
                }
            })
        }
        // Approval adds the points (or the type's default when none are given) to the advisor's contentScore.
        r.put("api/content/admin/submissions/{id}/review", "admin") { c ->
            val s = docOf(c, "contentSubmissions", c.param("id"))
            val status = c.need("status").also { if (it !in setOf("approved", "rejected")) fail(400, "وضعیت نامعتبر است") }
            if (s.s("status") != null && s.s("status") != "pending") fail(409, "این محتوا قبلاً بررسی شده است")
            val given = c.json.s("points")?.toDoubleOrNull()?.toLong() ?: 0L
            if (given < 0) fail(400, "امتیاز نمی‌تواند منفی باشد")
            val points = if (status != "approved") 0L
                else given.takeIf { it > 0 } ?: Store.get("contentTypes", s.s("contentType").orEmpty())?.numAt("defaultPoints") ?: 0L
            if (points > 0) s.s("advisorId")?.let { Store.get(Users.COL, it) }?.let { u ->
                Store.update(Users.COL, u.s("_id")!!, obj("contentScore" to (u.numAt("contentScore") ?: 0L) + points))
            }
            Store.update("contentSubmissions", c.param("id"), obj(
                "status" to status, "adminNote" to c.str("note", "adminNote"), "pointsAwarded" to points, "reviewedAt" to nowIso()))
        }
    }

    // ───────── job applications (submitted from the student tools' draft) ─────────

    private fun jobs(r: Router) {
        r.get("api/jobs", "admin") { c -> listFrom(c, "jobs") }
        r.setStatus("api/jobs/{id}/approve", "jobs", "approved")
        r.setStatus("api/jobs/{id}/reject", "jobs", "rejected")
        r.delete("api/jobs/{id}", "admin") { c ->
            docOf(c, "jobs", c.param("id")); Store.delete("jobs", c.param("id")); msg("حذف شد")
        }
        r.download("api/jobs/audio/{f}", "admin") { c ->
            c.param("f").takeIf { f -> Store.find("jobs") { it.getAsJsonObject("additional")?.s("voiceFile") == f } != null }
        }
    }

    // ───────── applicants' identity documents: approval sets users.docsApproved (read by recruit-training) ─────────

    private val docFiles = listOf("studentCardFile", "nationalCardFile", "finalGradesFile", "verificationVideoFile")

    private fun verification(r: Router) {
        r.get("api/verification", "admin") { c -> listFrom(c, "verification") }
        for (path in listOf("verify", "approve")) r.put("api/verification/{id}/$path", "admin") { c -> decide(c, true) }
        r.put("api/verification/{id}/reject", "admin") { c -> decide(c, false) }
        r.download("api/verification/file/{kind}/{f}", "admin") { c ->
            val f = c.param("f")
            val keys = if (c.param("kind") == "video") listOf("verificationVideoFile") else docFiles - "verificationVideoFile"
            f.takeIf { Store.find("verification") { v -> keys.any { k -> v.s(k)?.substringAfterLast('/') == f } } != null }
        }
    }

    private fun decide(c: Call, ok: Boolean): JsonObject {
        val v = docOf(c, "verification", c.param("id"))
        val user = (v.s("userId") ?: v.s("applicantId"))?.let { Store.get(Users.COL, it) }
            ?: v.s("mobile")?.let { Users.byPhone(it) }
        user?.let { Store.update(Users.COL, it.s("_id")!!, obj("docsApproved" to ok)) }
        val patch = obj("status" to if (ok) "approved" else "rejected", "reviewedAt" to nowIso())
        if (!ok) patch.addProperty("adminNote", c.str("adminNote", "note"))
        return Store.update("verification", c.param("id"), patch)!!
    }

    // ───────── recruitment exam: attempts (written by the recruit area), questions, settings ─────────

    private fun applicantOf(a: JsonObject): JsonObject? =
        (a.s("userId") ?: a.s("applicantId"))?.let { Store.get(Users.COL, it) }

    private fun recruitExam(r: Router) {
        // Submitted attempts (not the ones still being taken); a submitted one shows as pending.
        r.get("api/advisor-exam", "admin") { _ ->
            arr(Store.list("advisorExamAttempts") { it.s("status") !in setOf("draft", "started", "in_progress") }.reversed().map { a ->
                a.deepCopy().apply {
                    if (a.s("status") in setOf(null, "submitted")) addProperty("status", "pending")
                    add("applicant", applicantOf(a)?.let { obj("_id" to it.s("_id"), "name" to it.s("name"), "phone" to it.s("phone")) })
                }
            })
        }
        // The applicant becomes an advisor of [workField].
        r.put("api/advisor-exam/{id}/approve", "admin") { c ->
            val a = docOf(c, "advisorExamAttempts", c.param("id"))
            val field = c.need("workField").also { if (it !in FIELDS) fail(400, "رشتهٔ کاری نامعتبر است") }
            val u = applicantOf(a) ?: fail(404, "متقاضی پیدا نشد")
            if (u.s("role") == "applicant") Store.update(Users.COL, u.s("_id")!!, obj(
                "role" to "advisor", "workField" to field, "advisorLevel" to (u.numAt("advisorLevel") ?: 1L),
                "extraCapacity" to (u.numAt("extraCapacity") ?: 0L), "students" to (u.get("students") ?: JsonArray()),
                "becameAdvisorAt" to nowIso()))
            else if (u.s("role") != "advisor") fail(409, "این کاربر متقاضی نیست")
            Store.update("advisorExamAttempts", c.param("id"), obj("status" to "approved", "workField" to field, "reviewedAt" to nowIso()))
        }
        r.setStatus("api/advisor-exam/{id}/reject", "advisorExamAttempts", "rejected")
        r.download("api/advisor-exam/file/{f}", "admin") { c ->
            val f = c.param("f")
            f.takeIf {
                Store.find("advisorExamAttempts") { a ->
                    (a.get("answers") as? JsonArray)?.any { (it as? JsonObject)?.s("voiceAnswerFile")?.substringAfterLast('/') == f } == true
                } != null
            }
        }

        r.editable("api/advisor-exam/questions", "advisorExamQuestions", required = listOf("text"), before = { c, old ->
            val b = c.json
            val type = b.s("type") ?: old?.s("type") ?: "multiple_choice"
            if (type !in setOf("multiple_choice", "written", "voice")) fail(400, "نوعِ سؤال نامعتبر است")
            if (type == "multiple_choice") {
                val options = (b.get("options") ?: old?.get("options")) as? JsonArray ?: JsonArray()
                if (options.size() < 2) fail(400, "سؤالِ تستی حداقل دو گزینه لازم دارد")
                val idx = (b.s("correctOptionIndex") ?: old?.s("correctOptionIndex"))?.toDoubleOrNull()?.toInt() ?: 0
                if (idx !in 0 until options.size()) fail(400, "شمارهٔ گزینهٔ درست باید بین ۰ و ${persian(options.size() - 1)} باشد")
            }
            if (old == null && !b.has("active")) b.addProperty("active", true)
        })

        // One settings document; GET and PUT on the same path.
        r.get("api/advisor-exam/config", "admin") { Store.single("recruitConfig") }
        r.put("api/advisor-exam/config", "admin") { c ->
            for (k in listOf("multipleChoiceCount", "writtenCount", "voiceCount")) c.json.s(k)?.let { v ->
                if ((v.toDoubleOrNull() ?: -1.0) < 0) fail(400, "تعدادِ سؤال‌ها باید عددی صفر یا بیشتر باشد")
            }
            Store.mergeSingle("recruitConfig", c.json)
        }
    }

    // ───────── letters: the server makes the letter's PDF ─────────

    private fun letters(r: Router) {
        r.get("api/letters", "admin") { c -> listFrom(c, "letters") }
        r.post("api/letters", "admin") { c ->
            val date = c.need("date"); val number = c.need("number")
            val template = c.str("template").ifBlank { "institute" }
            if (template !in setOf("institute", "company")) fail(400, "سربرگ نامعتبر است")
            if (Store.find("letters") { it.s("number") == number } != null) fail(409, "نامه‌ای با شمارهٔ $number قبلاً ثبت شده است")
            val pdf = Uploads.save(Pdf.letter(template, number, date, c.str("subject"), c.str("body")), "pdf")
            Store.insert("letters", c.json.apply { addProperty("template", template); addProperty("pdfUrl", pdf) })
        }
        r.delete("api/letters/{id}", "admin") { c ->
            val d = docOf(c, "letters", c.param("id"))
            Uploads.file(d.s("pdfUrl"))?.delete()
            Store.delete("letters", c.param("id")); msg("حذف شد")
        }
    }
}

/** A one-page PDF with a few lines of text (standard Helvetica; characters outside Latin-1 print as '?'). */
internal object Pdf {
    fun letter(template: String, number: String, date: String, subject: String, body: String): ByteArray =
        page(listOf("Letterhead: $template", "No. $number", "Date: $date", "Subject: $subject") + body.lines())

    fun page(lines: List<String>): ByteArray {
        fun esc(s: String) = s.map { if (it.code in 32..255) it else '?' }.joinToString("")
            .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
        val text = buildString {
            append("BT /F1 12 Tf 56 780 Td 16 TL\n")
            lines.take(45).forEach { append("(").append(esc(it)).append(") '\n") }
            append("ET")
        }
        val objs = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length ${text.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$text\nendstream",
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objs.mapIndexed { i, o ->
            val at = out.toString().toByteArray(Charsets.ISO_8859_1).size
            out.append("${i + 1} 0 obj\n$o\nendobj\n"); at
        }
        val xref = out.toString().toByteArray(Charsets.ISO_8859_1).size
        out.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
