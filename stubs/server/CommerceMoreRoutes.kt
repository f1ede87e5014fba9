// Stand-in for the app's backend (in-memory, for tests and local runs only): instant consult (student side and the
// session both sides open), the visitor side of the support chat, and the public news/blog lists and details.
// Registered by CommerceRoutes.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId

object CommerceMore {
    private val tehran: ZoneId = ZoneId.of("Asia/Tehran")
    private val durations = setOf(60, 75, 90)
    private val formats = setOf("video", "audio", "text")
    private val categories = setOf("purchase", "advisor", "technical", "complaint", "general", "other")
    /** A booking counts (takes the advisor's time, opens a session) only once paid. */
    private val live = setOf("paid", "active")

    fun register(r: Router) { instant(r); support(r); listOf("news", "blog").forEach { articles(r, it) } }

    // ───────── instant consult ─────────

    private fun settings() = Store.single("instantConsult")

    /** The student's own advisor, else the first advisor of the student's field, else any advisor. */
    private fun advisorFor(student: JsonObject): JsonObject? {
        val all = Store.list(Users.COL) { it.s("role") == "advisor" && it.b("isBlocked") != true }
        return student.s("advisorId")?.let { id -> all.firstOrNull { it.s("_id") == id } }
            ?: all.firstOrNull { it.s("workField") == student.s("field") } ?: all.firstOrNull()
    }

    private fun start(b: JsonObject): Instant? = b.s("scheduledAt")?.let { runCatching { OffsetDateTime.parse(it).toInstant() }.getOrNull() }
    private fun end(b: JsonObject): Instant? = start(b)?.plus(Duration.ofMinutes(b.lng("duration") ?: 60))

    /** Free when the advisor has no paid booking overlapping [from, from+minutes). */
    private fun free(advisorId: String, from: Instant, minutes: Int): Boolean {
        val to = from.plus(Duration.ofMinutes(minutes.toLong()))
        return Store.list("instantBookings") { it.s("advisorId") == advisorId && it.s("status") in live }.none { b ->
            val s = start(b) ?: return@none false
            s.isBefore(to) && end(b)!!.isAfter(from)
        }
    }

    private fun hours(): IntRange = (settings().lng("openHour")?.toInt() ?: 9) until (settings().lng("closeHour")?.toInt() ?: 22)

    /** Whole-hour starts on [day] (Tehran) that end by closing time, lie ahead and are free. */
    private fun slots(advisorId: String, day: LocalDate, minutes: Int): List<Int> {
        val close = hours().last + 1
        val now = Instant.now()
        return hours().filter { h ->
            val at = day.atTime(h, 0).atZone(tehran).toInstant()
            h * 60 + minutes <= close * 60 && at.isAfter(now) && free(advisorId, at, minutes)
        }
    }

    private fun duration(c: Call, v: String?): Int = v?.toDoubleOrNull()?.toInt()?.takeIf { it in durations } ?: fail(400, "مدت جلسه باید ۶۰، ۷۵ یا ۹۰ دقیقه باشد")

    private fun amount(minutes: Int): Long = (settings().getAsJsonObject("prices")?.lng(minutes.toString()) ?: 0L)

    /** The checked choice of a preview or a payment: (advisor, start, duration, format, amount). */
    private fun choice(c: Call): Quote {
        val minutes = duration(c, c.json.s("duration"))
        val format = c.str("format").also { if (it !in formats) fail(400, "روش مشاوره نامعتبر است") }
        val at = runCatching { OffsetDateTime.parse(c.need("scheduledAt")) }.getOrNull() ?: fail(400, "زمان جلسه نامعتبر است")
        val advisor = advisorFor(c.me) ?: fail(404, "فعلاً مشاوری برای مشاورهٔ فوری در دسترس نیست")
        val day = at.atZoneSameInstant(tehran)
        if (at.minute != 0 || day.hour !in slots(advisor.s("_id")!!, day.toLocalDate(), minutes)) fail(409, "این ساعت دیگر خالی نیست؛ ساعت دیگری انتخاب کن")
        return Quote(advisor, at.toInstant(), minutes, format, amount(minutes))
    }

    class Quote(val advisor: JsonObject, val at: Instant, val minutes: Int, val format: String, val amount: Long)

    /** The payment body for type `instant`: a pending booking is stored with it. */
    fun instantPayment(c: Call): JsonObject {
        val q = choice(c)
        val topic = c.need("topic")
        val b = Store.insert("instantBookings", obj("studentId" to c.uid, "advisorId" to q.advisor.s("_id"), "duration" to q.minutes,
            "format" to q.format, "scheduledAt" to q.at.toString(), "topic" to topic, "notes" to c.str("notes"),
            "amount" to q.amount, "status" to "pending"))
        return obj("type" to "instant", "bookingId" to b.s("_id"), "advisorId" to q.advisor.s("_id"), "duration" to q.minutes,
            "description" to "مشاورهٔ فوری ${persian(q.minutes)} دقیقه‌ای", "fullAmount" to q.amount, "amount" to q.amount)
    }

    private fun instant(r: Router) {
        // Student: their paid bookings; advisor: paid bookings with them. activeId = one not yet over (open or upcoming).
        r.get("api/instant-consult/my-status") { c ->
            val key = if (c.role == "advisor") "advisorId" else "studentId"
            val mine = Store.list("instantBookings") { it.s(key) == c.uid && it.s("status") in live }
            val now = Instant.now()
            val active = mine.filter { b -> start(b)?.plus(Duration.ofHours(24))?.isAfter(now) == true }.minByOrNull { start(it)!! }
            obj("hasBooked" to mine.isNotEmpty(), "activeId" to active?.s("_id"))
        }

        r.get("api/instant-consult/availability", "student") { c ->
            val minutes = duration(c, c.query["duration"])
            val day = runCatching { LocalDate.parse(c.query["date"].orEmpty()) }.getOrNull() ?: fail(400, "تاریخ نامعتبر است")
            val advisor = advisorFor(c.me)
            obj("slots" to (advisor?.let { slots(it.s("_id")!!, day, minutes) } ?: emptyList<Int>()))
        }

        r.post("api/instant-consult/preview", "student") { c ->
            val q = choice(c)
            obj("advisorTitle" to (if (q.advisor.s("gender") == "زن") "خانم" else "آقای"), "advisorName" to q.advisor.s("name"),
                "advisorId" to q.advisor.s("_id"), "scheduledFa" to jalaliText(q.at), "duration" to q.minutes, "format" to q.format, "amount" to q.amount)
        }

        // Open from the booked time for 24 h; before it "not_yet"; after it, or unpaid, "closed".
        r.get("api/instant-consult/{id}/session") { c ->
            val b = Store.get("instantBookings", c.param("id"))?.takeIf { it.s("studentId") == c.uid || it.s("advisorId") == c.uid }
                ?: fail(404, "جلسه پیدا نشد")
            val isAdvisor = b.s("advisorId") == c.uid
            val other = Store.get(Users.COL, b.s(if (isAdvisor) "studentId" else "advisorId").orEmpty())
            val at = start(b)
            val now = Instant.now()
            val status = when {
                b.s("status") !in live || at == null -> "closed"
                now.isBefore(at) -> "not_yet"
                now.isBefore(at.plus(Duration.ofHours(24))) -> "open"
                else -> "closed"
            }
            obj("status" to status, "booking" to obj("_id" to b.s("_id"), "role" to (if (isAdvisor) "advisor" else "student"),
                "otherPartyId" to other?.s("_id"), "otherPartyName" to other?.s("name"), "scheduledAt" to b.s("scheduledAt"),
                "scheduledFa" to at?.let { jalaliText(it) }, "duration" to b.lng("duration"), "format" to b.s("format"),
                "topic" to b.s("topic"), "notes" to b.s("notes")))
        }

        // The advisor of a paid booking (or the student's own advisor) reads the student's basics for a one-month plan.
        r.get("api/instant-consult/student-info/{studentId}", "advisor", "admin") { c ->
            val id = c.param("studentId")
            val s = Store.get(Users.COL, id)?.takeIf { it.s("role") == "student" } ?: fail(404, "دانش‌آموز پیدا نشد")
            if (c.role == "advisor" && s.s("advisorId") != c.uid &&
                Store.find("instantBookings") { it.s("advisorId") == c.uid && it.s("studentId") == id && it.s("status") in live } == null)
                fail(403, "این دانش‌آموز با تو جلسه‌ای ندارد")
            obj("_id" to id, "name" to s.s("name"), "field" to s.s("field"), "grade" to s.s("grade"))
        }
    }

    // ───────── support chat, visitor side ─────────

    private fun chatOut(d: JsonObject) = obj("_id" to d.s("_id"), "sessionId" to d.s("_id"), "status" to d.s("status"), "category" to d.s("category"),
        "visitorName" to d.s("visitorName"), "messages" to d.arrOrNew("messages"))

    /** Session {sid}: one that a signed-in user opened is theirs alone; a signed-out visitor's is keyed by its id. */
    private fun mine(c: Call): JsonObject = Store.get("supportChats", c.param("sid"))
        ?.takeIf { d -> d.s("userId").let { it == null || it == c.user?.s("_id") } } ?: fail(404, "گفتگو پیدا نشد")

    private fun support(r: Router) {
        // Visitors may be signed out: the session id is their key.
        r.post("api/support-chat/start", open = true) { c ->
            val name = c.need("visitorName")
            val phone = c.need("phone").also { if (!Users.PHONE.matches(it)) fail(400, "شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود") }
            val nid = c.str("nationalId").also { if (it.isNotEmpty() && !Regex("^\\d{10}$").matches(it)) fail(400, "کد ملی باید ۱۰ رقم باشد") }
            val cat = c.str("category").ifBlank { "general" }.also { if (it !in categories) fail(400, "موضوع نامعتبر است") }
            val d = Store.insert("supportChats", obj("visitorName" to name, "nationalId" to nid, "phone" to phone, "category" to cat,
                "userId" to c.user?.s("_id"), "status" to "open", "messages" to JsonArray(), "unreadByAdmin" to 0, "lastMessageAt" to nowIso()))
            chatOut(d)
        }

        r.get("api/support-chat/mine/{sid}", open = true) { c -> chatOut(mine(c)) }

        r.post("api/support-chat/mine/{sid}/message", open = true) { c ->
            val d = mine(c)
            if (d.s("status") == "closed") fail(409, "این گفتگو بسته شده است؛ گفتگوی جدیدی شروع کن")
            val text = c.need("text")
            val now = nowIso()
            val msgs = d.arrOrNew("messages").deepCopy().apply { add(obj("_id" to Store.newId(), "sender" to "visitor", "text" to text, "createdAt" to now)) }
            val saved = Store.update("supportChats", d.s("_id")!!, obj("messages" to msgs, "lastMessageAt" to now,
                "unreadByAdmin" to (d.lng("unreadByAdmin") ?: 0L) + 1))!!
            Realtime.supportChatNewMessage("admins", d.s("_id")!!)
            chatOut(saved)
        }
    }

    // ───────── news and blog: public lists and details ─────────

    private val listKeys = listOf("_id", "title", "summary", "category", "coverImage", "pinned", "publishedAt", "createdAt", "views", "slug")

    private fun articles(r: Router, kind: String) {
        // Published only; pinned first, then newest.
        r.get("api/$kind") { c ->
            val limit = c.query["limit"]?.toIntOrNull() ?: 50
            val docs = Store.list(kind) { it.b("published") == true }
                .sortedWith(compareByDescending<JsonObject> { it.b("pinned") == true }.thenByDescending { it.s("publishedAt") ?: it.s("createdAt").orEmpty() })
            JsonArray().also { a ->
                docs.take(limit).forEach { d -> a.add(JsonObject().also { o -> listKeys.forEach { k -> d.get(k)?.let { o.add(k, it) } } }) }
            }
        }
        // One published article (by id or slug); each read counts a view.
        r.get("api/$kind/{id}") { c ->
            val id = c.param("id")
            val d = Store.list(kind) { (it.s("_id") == id || it.s("slug") == id) && it.b("published") == true }.firstOrNull()
                ?: fail(404, "مطلب پیدا نشد")
            Store.update(kind, d.s("_id")!!, obj("views" to (d.lng("views") ?: 0L) + 1))!!.deepCopy()
        }
    }

    // ───────── Jalali text for booking times ─────────

    private val weekdays = listOf("دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه")

    /** e.g. "شنبه ۱۲ مهر ۱۴۰۴ · ساعت ۰۹:۰۰" (Tehran time). */
    fun jalaliText(at: Instant): String {
        val t = at.atZone(tehran)
        val (jy, jm, jd) = jalali(t.toLocalDate())
        return persian("${weekdays[t.dayOfWeek.value - 1]} $jd ${jalaliMonths[jm - 1]} $jy · ساعت ${"%02d:%02d".format(t.hour, t.minute)}")
    }
}
