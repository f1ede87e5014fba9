// Stand-in for the app's backend (in-memory, for tests and local runs only): what the student's Home and Me read,
// plus the daily tip, the to-do lists and the konkur files.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

object HomeRoutes : Area {
    private val tehran: ZoneId = ZoneId.of("Asia/Tehran")

    /** Today in Tehran as the app writes it (PomodoroEngine.tehranDay): yyyy-MM-dd. */
    fun tehranDay(): String = LocalDate.now(tehran).toString()

    /** Now in Tehran as a Jalali "yyyy/MM/dd HH:mm", comparable as text with the CRUD window fields. */
    fun jalaliNow(): String {
        val t = ZonedDateTime.now(tehran)
        val (y, m, d) = jalali(t.toLocalDate())
        return "%04d/%02d/%02d %02d:%02d".format(y, m, d, t.hour, t.minute)
    }

    /** A CRUD DATE ("1403/5/12", Persian digits allowed) plus TIME ("08:00") as "yyyy/MM/dd HH:mm"; null when no date. */
    private fun windowPoint(date: String?, time: String?, dayEnd: Boolean): String? {
        val en = { s: String -> s.map { if (it in '۰'..'۹') '0' + (it - '۰') else it }.joinToString("").trim() }
        val p = en(date ?: return null).split('/', '-').mapNotNull { it.trim().toIntOrNull() }
        if (p.size != 3) return null
        val hm = en(time.orEmpty()).split(':').mapNotNull { it.trim().toIntOrNull() }
        val (h, m) = if (hm.size >= 2) hm[0] to hm[1] else if (dayEnd) 23 to 59 else 0 to 0
        return "%04d/%02d/%02d %02d:%02d".format(p[0], p[1], p[2], h, m)
    }

    /** Active (isActive not false) and inside its start/end window, when it has one. */
    fun shownNow(d: JsonObject): Boolean {
        if (d.b("isActive") == false) return false
        val now = jalaliNow()
        val from = windowPoint(d.s("startDate"), d.s("startTime"), false)
        val to = windowPoint(d.s("endDate"), d.s("endTime"), true)
        return (from == null || from <= now) && (to == null || now <= to)
    }

    /** The caller's latest paid plan payment (as the profile reads it): `{planName, endDate}` or null. */
    private fun latestPlan(uid: String): Pair<String?, Instant?>? {
        val p = Store.list("payments") { d ->
            d.s("status") == "paid" && d.s("planName") != null &&
                listOf("userId", "studentId", "student", "user").any { d.s(it) == uid }
        }.maxByOrNull { it.s("paidAt") ?: it.s("createdAt").orEmpty() } ?: return null
        val months = p.s("months")?.toDoubleOrNull()?.toLong() ?: 1L
        val end = p.s("endDate")?.let { runCatching { Instant.parse(it) }.getOrNull() }
            ?: (p.s("startDate") ?: p.s("paidAt") ?: p.s("createdAt"))
                ?.let { runCatching { Instant.parse(it).plus(30 * months, ChronoUnit.DAYS) }.getOrNull() }
        return p.s("planName") to end
    }

    // ── to-do ──
    private const val LISTS = "todoLists"
    private const val TASKS = "todoTasks"

    /** The caller's default list, made on first use. */
    private fun defaultList(uid: String): JsonObject =
        Store.find(LISTS) { it.s("userId") == uid && it.b("isDefault") == true }
            ?: Store.insert(LISTS, obj("userId" to uid, "name" to "کارها", "icon" to "📋", "isDefault" to true))

    private fun myTask(c: Call, id: String = c.param("id")): JsonObject = docOf(c, TASKS, id, "userId")

    private fun steps(t: JsonObject): JsonArray = t.arrOrNew("steps")

    private fun step(c: Call, t: JsonObject): JsonObject =
        steps(t).map { it.asJsonObject }.firstOrNull { it.s("_id") == c.param("s") } ?: fail(404, "مرحله پیدا نشد")

    /** Stores the task's changed steps → the task. */
    private fun saveSteps(t: JsonObject): JsonObject =
        Store.update(TASKS, t.s("_id")!!, obj("steps" to steps(t).deepCopy()))!!

    override fun register(r: Router) {
        // ── Home / Me: plan, first contact, stories, survey ──
        r.get("api/student/plan-status") { c ->
            val (name, end) = latestPlan(c.uid) ?: return@get obj("hasPlan" to false)
            val left = end?.let { Math.ceil((it.toEpochMilli() - System.currentTimeMillis()) / 86_400_000.0).toLong().coerceAtLeast(0) }
            obj("hasPlan" to true, "planName" to name, "daysRemaining" to left)
        }

        // firstContacts: {studentId, advisorId, assignedAt, status: pending|confirmed|not-contacted}
        r.get("api/student/first-contact/pending") { c ->
            val fc = Store.list("firstContacts") { it.s("studentId") == c.uid && it.s("status") == "pending" }
                .maxByOrNull { it.s("assignedAt") ?: it.s("createdAt").orEmpty() } ?: return@get JsonObject()
            val advisor = fc.s("advisorId")?.let { Store.get(Users.COL, it) }
            obj("id" to fc.s("_id"), "advisorName" to advisor?.s("name"), "assignedAt" to fc.s("assignedAt"))
        }

        r.put("api/student/first-contact/{id}") { c ->
            val fc = docOf(c, "firstContacts", c.param("id")).takeIf { it.s("studentId") == c.uid } ?: fail(404, "مورد پیدا نشد")
            if (fc.s("status") != "pending") fail(400, "این مورد قبلاً پاسخ داده شده است")
            val confirmed = c.json.b("confirmed") ?: fail(400, "مقدار «confirmed» را وارد کنید")
            Store.update("firstContacts", c.param("id"), obj(
                "status" to if (confirmed) "confirmed" else "not-contacted", "studentConfirmed" to confirmed, "answeredAt" to nowIso()))
            msg("ثبت شد")
        }

        r.get("api/stories/active", open = true) { _ ->
            JsonArray().also { a -> Store.list("stories", ::shownNow).sortedBy { it.s("order")?.toDoubleOrNull() ?: 0.0 }.forEach { a.add(it) } }
        }

        // surveys: {studentId, advisorId, status: pending|completed, answers once completed}; a pending one asks the
        // student's form's questions (kept on it for the submit); nothing pending → 404.
        r.get("api/survey/my-pending") { c ->
            val s = Store.list("surveys") { it.s("studentId") == c.uid && it.s("status") == "pending" }.lastOrNull()
                ?: fail(404, "نظرسنجیِ در انتظاری نداری")
            val advisor = s.s("advisorId")?.let { Store.get(Users.COL, it) }
            s.deepCopy().apply {
                add("advisor", obj("name" to advisor?.s("name"), "phone" to advisor?.s("phone")))
                add("answers", AdminCareRoutes.serve(s, "self"))
            }
        }

        // ── daily tip ──
        r.get("api/daily-tip/today") { _ ->
            // Today's tip is the newest one the admin added (their list marks it so).
            val tips = Store.list("dailyTips") { it.b("isActive") != false && !it.s("text").isNullOrBlank() }
            tips.maxByOrNull { it.s("createdAt").orEmpty() }?.let { obj("_id" to it.s("_id"), "text" to it.s("text")) } ?: JsonObject()
        }

        r.post("api/daily-tip/save") { c ->
            val tip = Store.get("dailyTips", c.need("tipId")) ?: fail(404, "نکته پیدا نشد")
            if (Store.find("savedTips") { it.s("userId") == c.uid && it.s("tipId") == tip.s("_id") } != null)
                fail(409, "این نکته قبلاً ذخیره شده است")
            Store.insert("savedTips", obj("userId" to c.uid, "tipId" to tip.s("_id"), "tipText" to tip.s("text"),
                "starred" to false, "savedAt" to nowIso()))
            msg("نکته ذخیره شد")
        }

        r.get("api/daily-tip/my-saved") { c -> listFrom(c, "savedTips", "userId") }
        r.flip("api/daily-tip/my-saved/{id}/star", "savedTips", "starred", owner = "userId")
        r.delete("api/daily-tip/my-saved/{id}") { c ->
            docOf(c, "savedTips", c.param("id"), "userId"); Store.delete("savedTips", c.param("id")); msg("حذف شد")
        }

        // ── konkur files ──
        r.get("api/konkur-files/active") { c ->
            val field = c.query["field"].orEmpty()
            JsonArray().also { a ->
                Store.list("konkurFiles") { it.b("isActive") != false && (field.isBlank() || it.s("field") == field) }
                    .sortedBy { it.s("order")?.toDoubleOrNull() ?: 0.0 }.forEach { a.add(it) }
            }
        }

        // ── to-do ──
        r.get("api/todo/lists") { c ->
            val def = defaultList(c.uid)
            val lists = listOf(def) + Store.list(LISTS) { it.s("userId") == c.uid && it.s("_id") != def.s("_id") }
            JsonArray().also { a ->
                lists.forEach { l ->
                    a.add(l.deepCopy().apply {
                        addProperty("taskCount", Store.list(TASKS) { it.s("list") == l.s("_id") && it.b("completed") != true }.size)
                    })
                }
            }
        }

        r.post("api/todo/lists") { c ->
            Store.insert(LISTS, obj("userId" to c.uid, "name" to c.need("name"), "icon" to c.str("icon").ifBlank { "📋" }, "isDefault" to false))
        }

        r.delete("api/todo/lists/{id}") { c ->
            val l = docOf(c, LISTS, c.param("id"), "userId")
            if (l.b("isDefault") == true) fail(400, "لیستِ پیش‌فرض حذف نمی‌شود")
            val def = defaultList(c.uid)
            Store.list(TASKS) { it.s("list") == l.s("_id") }.forEach { Store.update(TASKS, it.s("_id")!!, obj("list" to def.s("_id"))) }
            Store.delete(LISTS, l.s("_id")!!)
            msg("لیست حذف شد")
        }

        r.get("api/todo/tasks") { c ->
            val view = c.query["view"].orEmpty().ifBlank { "all" }
            val today = tehranDay()
            val listId = c.query["listId"].orEmpty()
            val mine = Store.list(TASKS) { t ->
                t.s("userId") == c.uid && when (view) {
                    "myday" -> t.s("myDayDate") == today
                    "important" -> t.b("important") == true
                    "planned" -> !t.s("dueDate").isNullOrBlank()
                    "list" -> t.s("list") == listId
                    else -> true
                }
            }
            JsonArray().also { a -> mine.reversed().forEach { a.add(it) } }
        }

        r.post("api/todo/tasks") { c ->
            val listId = c.str("list").ifBlank { null }?.also { docOf(c, LISTS, it, "userId") } ?: defaultList(c.uid).s("_id")
            Store.insert(TASKS, obj(
                "userId" to c.uid, "title" to c.need("title"), "list" to listId, "completed" to false, "important" to false,
                "myDayDate" to if (c.json.b("myDay") == true) tehranDay() else null, "notes" to "", "steps" to JsonArray(),
            ))
        }

        r.put("api/todo/tasks/{id}") { c ->
            myTask(c)
            val patch = JsonObject()
            if (c.json.has("title")) patch.addProperty("title", c.need("title"))
            if (c.json.has("notes")) patch.addProperty("notes", c.str("notes"))
            Store.update(TASKS, c.param("id"), patch)
        }

        r.delete("api/todo/tasks/{id}") { c -> myTask(c); Store.delete(TASKS, c.param("id")); msg("حذف شد") }

        r.put("api/todo/tasks/{id}/toggle-complete") { c ->
            val done = myTask(c).b("completed") != true
            Store.update(TASKS, c.param("id"), obj("completed" to done, "completedAt" to if (done) nowIso() else null))
        }
        r.flip("api/todo/tasks/{id}/toggle-important", TASKS, "important", owner = "userId")
        r.put("api/todo/tasks/{id}/toggle-myday") { c ->
            val inMyDay = myTask(c).s("myDayDate") == tehranDay()
            Store.update(TASKS, c.param("id"), obj("myDayDate" to if (inMyDay) null else tehranDay()))
        }

        r.post("api/todo/tasks/{id}/steps") { c ->
            val t = myTask(c)
            steps(t).add(obj("_id" to Store.newId(), "text" to c.need("text"), "completed" to false))
            saveSteps(t)
        }
        r.put("api/todo/tasks/{id}/steps/{s}/toggle") { c ->
            val t = myTask(c)
            val s = step(c, t)
            s.addProperty("completed", s.b("completed") != true)
            saveSteps(t)
        }
        r.delete("api/todo/tasks/{id}/steps/{s}") { c ->
            val t = myTask(c)
            val s = step(c, t)
            steps(t).remove(s)
            saveSteps(t)
        }
    }
}
