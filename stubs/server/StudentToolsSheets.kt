// Stand-in for the app's backend (in-memory, for tests and local runs only): the answer sheets of StudentToolsRoutes.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Answer sheets, scored here from the answers and key sent (three wrong cancel one right). */
internal object AnswerSheets {
    private const val COL = "answerSheets"
    private val summaryKeys = listOf("_id", "examName", "sheetNumber", "totalQuestions", "startNumber", "endNumber", "answeredCount",
        "completionRate", "correct", "wrong", "blank", "percent", "rawPercent", "date", "createdAt")
    private val reasonKinds = setOf("careless", "unknown", "time")
    private val extraKeys = listOf("durationSeconds", "track", "doubtful", "examMode", "timeLimitSeconds", "overtimeSeconds", "konkurSubject")

    private fun pick(d: JsonObject, keys: List<String>) = JsonObject().also { o -> keys.forEach { k -> d.get(k)?.let { o.add(k, it) } } }

    private fun mine(c: Call) = Store.list(COL) { it.s("studentId") == c.uid }

    /** The sheet [id] for its owner (and, to read, the owner's advisor or an admin). */
    private fun sheetOf(c: Call, read: Boolean = false): JsonObject {
        val d = Store.get(COL, c.param("id")) ?: fail(404, "پاسخ‌برگ پیدا نشد")
        val owner = d.s("studentId")
        val ok = owner == c.uid || c.role == "admin" ||
            (read && c.role == "advisor" && Store.get(Users.COL, owner.orEmpty())?.s("advisorId") == c.uid)
        if (!ok) fail(404, "پاسخ‌برگ پیدا نشد")
        return d
    }

    /** An answer map {"n": "1..4"} kept to questions start..end. */
    private fun options(c: Call, key: String, start: Int, end: Int): Map<Int, Int> {
        val o = c.json.get(key) as? JsonObject ?: return emptyMap()
        return o.entrySet().mapNotNull { (k, v) ->
            val n = k.trim().toIntOrNull() ?: fail(400, "شمارهٔ سؤالِ نامعتبر: $k")
            val opt = v.takeIf { it.isJsonPrimitive }?.asString?.trim()?.toIntOrNull()
            if (n !in start..end || opt == null || opt !in 1..4) fail(400, "پاسخِ سؤال $k نامعتبر است")
            n to opt
        }.toMap()
    }

    fun register(r: Router) {
        r.get("api/answersheet/konkur-pacing") { Store.single("konkurPacing") }

        r.get("api/answersheet/my-sheets", "student") { c ->
            JsonArray().also { a -> mine(c).reversed().forEach { a.add(pick(it, summaryKeys)) } }
        }

        // Oldest first: the app charts the last ones.
        r.get("api/answersheet/my-summary", "student") { c ->
            JsonArray().also { a -> mine(c).forEach { a.add(pick(it, listOf("_id", "examName", "percent", "durationSeconds", "totalQuestions", "createdAt"))) } }
        }

        r.post("api/answersheet/submit", "student") { c ->
            val name = c.need("examName")
            val start = c.str("startNumber").toDoubleOrNull()?.toInt() ?: 0
            val end = c.str("endNumber").toDoubleOrNull()?.toInt() ?: 0
            if (start < 1 || end < start) fail(400, "بازهٔ سؤال‌ها نامعتبر است")
            val total = end - start + 1
            val answers = options(c, "answers", start, end)
            val key = options(c, "correctAnswers", start, end)
            var correct = 0; var wrong = 0
            for (n in start..end) {
                val a = answers[n] ?: continue
                val k = key[n] ?: continue
                if (a == k) correct++ else wrong++
            }
            val doc = obj(
                "studentId" to c.uid, "examName" to name, "sheetNumber" to c.str("sheetNumber"),
                "totalQuestions" to total, "startNumber" to start, "endNumber" to end,
                "answers" to answers.mapKeys { it.key.toString() }.mapValues { it.value.toString() },
                "correctAnswers" to key.mapKeys { it.key.toString() }.mapValues { it.value.toString() },
                "answeredCount" to answers.size, "completionRate" to answers.size * 100 / total,
                "correct" to correct, "wrong" to wrong, "blank" to total - correct - wrong,
                "percent" to StudentToolsRoutes.pct((3.0 * correct - wrong) / (3.0 * total) * 100),
                "rawPercent" to StudentToolsRoutes.pct(correct * 100.0 / total),
                "date" to c.str("date").ifBlank { HomeRoutes.jalaliNow().substringBefore(" ") }, "wrongReasons" to JsonObject(),
            )
            extraKeys.forEach { k -> c.json.get(k)?.takeIf { !it.isJsonNull }?.let { doc.add(k, it) } }
            val d = Store.insert(COL, doc, uploads = false)
            obj("message" to "پاسخ‌برگ ذخیره شد", "sheet" to pick(d, summaryKeys))
        }

        r.get("api/answersheet/{id}") { c -> sheetOf(c, read = true) }

        r.delete("api/answersheet/{id}") { c -> sheetOf(c); Store.delete(COL, c.param("id")); msg("پاسخ‌برگ حذف شد") }

        // Reasons for the sheet's wrong answers only.
        r.put("api/answersheet/{id}/wrong-reasons", "student") { c ->
            val d = sheetOf(c)
            val answers = d.getAsJsonObject("answers"); val key = d.getAsJsonObject("correctAnswers")
            val reasons = JsonObject()
            (c.json.get("reasons") as? JsonObject)?.entrySet()?.forEach { (n, v) ->
                val kind = v.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
                if (kind !in reasonKinds) fail(400, "دلیلِ نامعتبر: $kind")
                val a = answers.s(n); val k = key.s(n)
                if (a == null || k == null || a == k) fail(400, "سؤال $n غلط نیست")
                reasons.addProperty(n, kind)
            }
            Store.update(COL, d.s("_id")!!, obj("wrongReasons" to reasons), uploads = false)
            msg("دلیل‌ها ذخیره شد")
        }

        // To the student's own Telegram, with the PDF kept as a file.
        r.post("api/answersheet/send-telegram", "student") { c ->
            val chat = c.me.s("telegramChatId")
            if (chat.isNullOrBlank()) fail(400, "تلگرامت هنوز به حسابت وصل نشده")
            val pdf = c.str("pdfBase64").takeIf { it.isNotEmpty() }?.let {
                try { Uploads.save(java.util.Base64.getMimeDecoder().decode(it), "pdf") } catch (e: IllegalArgumentException) { fail(400, "فایلِ PDF نامعتبر است") }
            }
            val text = "کارنامهٔ «${c.need("examName")}»: درصد ${c.str("percent")} (خام ${c.str("rawPercent")}) · درست ${c.str("correct")} · غلط ${c.str("wrong")} · نزده ${c.str("blank")}"
            Store.insert("telegramHistory", obj("recipientId" to c.uid, "chatId" to chat, "message" to text, "file" to pdf,
                "status" to "sent", "sentById" to c.uid), uploads = false)
            msg("کارنامه به تلگرامت فرستاده شد")
        }
    }
}
