// Stand-in for the app's backend (in-memory, for tests and local runs only): pomodoro timer data and motivational quotes.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Finished sessions in "pomodoroSessions" (one per finished work phase, posted by the app's timer), heartbeats in
 * "pomodoroLive" (one per user), settings in the singleton "pomodoroSettings:<userId>", today's plan read from the
 * student's latest schedule in "schedules". Days are Tehran days; the month card is the Jalali month.
 */
object PomodoroRoutes : Area {
    private const val SESSIONS = "pomodoroSessions"
    private const val LIVE = "pomodoroLive"
    private val TEHRAN: ZoneId = ZoneId.of("Asia/Tehran")
    private val DEFAULTS = linkedMapOf("work" to 25, "short" to 5, "long" to 15, "dailyGoal" to 8)
    /** Saturday first, as the app's calendar header. */
    private val WEEKDAYS = listOf("شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه")

    override fun register(r: Router) {
        r.get("api/pomodoro/goal") { c -> obj("goal" to settingsOf(c.uid).get("dailyGoal")) }

        r.get("api/pomodoro/settings") { c -> settingsOf(c.uid) }

        // {workMinutes,shortBreakMinutes,longBreakMinutes} from the settings sheet, or {dailyGoal} from the goal dialog.
        r.put("api/pomodoro/settings") { c ->
            val patch = JsonObject()
            for ((key, alt) in listOf("work" to "workMinutes", "short" to "shortBreakMinutes", "long" to "longBreakMinutes")) {
                val v = c.str(alt, key).ifEmpty { null } ?: continue
                val n = v.toIntOrNull()?.takeIf { it in 1..180 } ?: fail(400, "مقدار هر فاز باید بین ۱ تا ۱۸۰ دقیقه باشد")
                patch.addProperty(key, n)
            }
            c.str("dailyGoal", "goal").ifEmpty { null }?.let { v ->
                patch.addProperty("dailyGoal", v.toIntOrNull()?.takeIf { it in 1..20 } ?: fail(400, "هدف روزانه باید بین ۱ تا ۲۰ باشد"))
            }
            if (patch.size() == 0) fail(400, "تنظیماتی فرستاده نشد")
            Store.mergeSingle("pomodoroSettings:${c.uid}", patch)
            settingsOf(c.uid).apply { addProperty("message", "تنظیمات ذخیره شد") }
        }

        r.post("api/pomodoro/sessions") { c ->
            val minutes = c.str("durationMinutes").toDoubleOrNull()?.toInt()?.takeIf { it > 0 }
                ?: fail(400, "مدت جلسه نامعتبر است")
            val doc = obj("userId" to c.uid, "subject" to c.str("subject"), "task" to c.str("task"), "durationMinutes" to minutes,
                "distractions" to ((c.json.get("distractions") as? JsonArray)?.mapNotNull { e -> e.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() } }.orEmpty()))
            c.str("scheduleId").takeIf { it.isNotEmpty() }?.let { id ->
                doc.addProperty("scheduleId", id)
                doc.addProperty("dayIndex", c.str("dayIndex").toIntOrNull())
                doc.addProperty("partIndex", c.str("partIndex").toIntOrNull())
            }
            val saved = Store.insert(SESSIONS, doc, uploads = false)
            Store.update(SESSIONS, saved.s("_id")!!, obj("completedAt" to saved.s("createdAt")))
        }

        r.get("api/pomodoro/sessions") { c ->
            val limit = c.query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
            JsonArray().also { a -> sessionsOf(c.uid).reversed().take(limit).forEach { a.add(it) } }
        }

        r.get("api/pomodoro/days") { c -> sessionsOf(c.uid).map { dayOf(it) }.distinct().sorted().map { it.toString() } }

        r.get("api/pomodoro/stats") { c -> stats(c.uid) }

        // Heartbeat: what this user's timer is doing now.
        r.post("api/pomodoro/live") { c ->
            val patch = obj("userId" to c.uid, "phase" to c.str("phase").ifEmpty { "work" }, "running" to (c.json.b("running") == true),
                "subject" to c.str("subject"), "task" to c.str("task"), "remaining" to (c.str("remaining").toDoubleOrNull()?.toInt() ?: 0))
            val mine = Store.find(LIVE) { it.s("userId") == c.uid }
            if (mine == null) Store.insert(LIVE, patch, uploads = false) else Store.update(LIVE, mine.s("_id")!!, patch, uploads = false)
        }

        // Everyone: users working now (a running work phase heard from in the last 2 minutes) and today's sessions.
        r.get("api/pomodoro/live") { _ ->
            val now = Instant.now()
            val working = Store.list(LIVE) { d ->
                d.b("running") == true && d.s("phase") == "work" &&
                    Instant.parse(d.s("updatedAt")).isAfter(now.minusSeconds(120))
            }
            val today = LocalDate.now(TEHRAN)
            val todays = Store.list(SESSIONS) { dayOf(it) == today }
            val top = todays.mapNotNull { it.s("subject")?.takeIf { s -> s.isNotBlank() } }.groupingBy { it }.eachCount()
                .maxByOrNull { it.value }?.key.orEmpty()
            obj("now" to working.size, "todayCount" to todays.size, "todayMinutes" to todays.sumOf { minutesOf(it) }, "topSubject" to top)
        }

        r.get("api/pomodoro/today-plan") { c -> todayPlan(c.uid) }

        // The student marks a part of their own schedule done.
        r.put("api/pomodoro/plan-done") { c ->
            val id = c.need("scheduleId")
            val sch = Store.get("schedules", id)?.takeIf { it.s("studentId") == c.uid } ?: fail(404, "برنامه پیدا نشد")
            val days = sch.getAsJsonArray("days")?.deepCopy() ?: JsonArray()
            val day = days.getOrNullObj(c.str("dayIndex").toIntOrNull()) ?: fail(404, "روز برنامه پیدا نشد")
            val part = (day.get("parts") as? JsonArray).getOrNullObj(c.str("partIndex").toIntOrNull()) ?: fail(404, "بخش برنامه پیدا نشد")
            part.addProperty("student_done", true)
            Store.update("schedules", id, obj("days" to days), uploads = false)
            msg("ثبت شد")
        }

        // For the advisor's report: sessions per part of one schedule, keyed "dayIndex-partIndex".
        r.get("api/pomodoro/by-schedule/{id}", "advisor", "admin") { c ->
            val id = c.param("id")
            val sch = Store.get("schedules", id) ?: fail(404, "برنامه پیدا نشد")
            if (c.role == "advisor" && sch.s("advisorId") != c.uid &&
                Store.get(Users.COL, sch.s("studentId").orEmpty())?.s("advisorId") != c.uid) fail(403, "این برنامه مال دانش‌آموز شما نیست")
            val out = JsonObject()
            Store.list(SESSIONS) { it.s("scheduleId") == id && it.s("dayIndex") != null && it.s("partIndex") != null }.forEach { s ->
                val key = "${s.s("dayIndex")}-${s.s("partIndex")}"
                val cur = out.getAsJsonObject(key) ?: obj("count" to 0, "minutes" to 0).also { out.add(key, it) }
                cur.addProperty("count", cur.get("count").asInt + 1)
                cur.addProperty("minutes", cur.get("minutes").asInt + minutesOf(s))
            }
            out
        }

        // No token: a random quote from "quotes".
        r.post("api/motivational-quotes/next", open = true) { _ ->
            val quotes = Store.list("quotes") { it.b("isActive") != false && !it.s("text").isNullOrBlank() }
            obj("text" to quotes.randomOrNull()?.s("text").orEmpty())
        }
    }

    private fun JsonArray?.getOrNullObj(i: Int?): JsonObject? =
        if (this == null || i == null || i !in 0 until size()) null else get(i) as? JsonObject

    private fun settingsOf(uid: String): JsonObject {
        val stored = Store.single("pomodoroSettings:$uid")
        return JsonObject().also { o -> DEFAULTS.forEach { (k, v) -> o.addProperty(k, stored.s(k)?.toIntOrNull() ?: v) } }
    }

    private fun sessionsOf(uid: String) = Store.list(SESSIONS) { it.s("userId") == uid }

    private fun dayOf(d: JsonObject): LocalDate =
        Instant.parse(d.s("completedAt") ?: d.s("createdAt")).atZone(TEHRAN).toLocalDate()

    private fun minutesOf(d: JsonObject) = d.s("durationMinutes")?.toDoubleOrNull()?.toInt() ?: 0

    /** Saturday = 0 … Friday = 6. */
    private fun satIndex(d: LocalDate) = (d.dayOfWeek.value + 1) % 7

    /** Days with an answer sheet (for the streak); the sheet's owner is `studentId` or `userId`. */
    private fun sheetDays(uid: String): Set<LocalDate> =
        Store.list("answerSheets") { (it.s("studentId") ?: it.s("userId")) == uid && it.s("createdAt") != null }
            .map { Instant.parse(it.s("createdAt")).atZone(TEHRAN).toLocalDate() }.toSet()

    private fun stats(uid: String): JsonObject {
        val today = LocalDate.now(TEHRAN)
        val sessions = sessionsOf(uid)
        val byDay = sessions.groupBy { dayOf(it) }
        val count = { d: LocalDate -> byDay[d]?.size ?: 0 }

        // Streak: consecutive days with a pomodoro or an answer sheet, ending today (or yesterday while today is empty).
        val sheets = sheetDays(uid)
        val active = byDay.keys + sheets
        val doneToday = today in active
        var day = if (doneToday) today else today.minusDays(1)
        val run = mutableListOf<LocalDate>()
        while (day in active) { run += day; day = day.minusDays(1) }
        var longest = 0; var len = 0; var prev: LocalDate? = null
        for (d in active.sorted()) { len = if (prev != null && prev.plusDays(1) == d) len + 1 else 1; longest = maxOf(longest, len); prev = d }

        val last7 = (6 downTo 0).map { today.minusDays(it.toLong()) }
        val week = sessions.filter { dayOf(it) in last7 }
        val bySubject = week.groupBy { it.s("subject").orEmpty() }.map { (s, l) ->
            obj("subject" to s, "minutes" to l.sumOf { minutesOf(it) }, "count" to l.size)
        }.sortedByDescending { it.get("minutes").asInt }

        val (jy, jm, jd) = jalali(today)
        val first = today.minusDays(jd - 1L)
        val monthDays = generateSequence(first) { it.plusDays(1) }.takeWhile { jalali(it).second == jm }.toList()
        return obj(
            "today" to count(today),
            "allTimeMinutes" to sessions.sumOf { minutesOf(it) },
            "allTimeTotal" to sessions.size,
            "streak" to obj("current" to run.size, "doneToday" to doneToday, "longest" to longest,
                "pomoDaysInStreak" to run.count { it in byDay }, "sheetDaysInStreak" to run.count { it in sheets }),
            "last7Days" to last7.map { obj("date" to it.toString(), "count" to count(it), "weekday" to WEEKDAYS[satIndex(it)].take(1)) },
            "month" to obj("title" to "${jalaliMonths[jm - 1]} ${persian(jy.toString())}", "firstWeekday" to satIndex(first), "todayDay" to jd),
            "currentMonthDaily" to monthDays.mapIndexed { i, d -> obj("day" to i + 1, "count" to count(d), "future" to d.isAfter(today)) },
            "bySubject" to bySubject,
            "monthDistractions" to sessions.filter { dayOf(it) in monthDays }
                .flatMap { s -> (s.get("distractions") as? JsonArray)?.map { it.asString }.orEmpty() },
        )
    }

    /** Today's day of the student's latest schedule: the day dated today, else the day named as today's weekday. */
    private fun todayPlan(uid: String): JsonObject {
        val today = LocalDate.now(TEHRAN)
        val plain = { s: String? -> s.orEmpty().replace("\u200c", "").replace(" ", "") }
        val sch = Store.list("schedules") { it.s("studentId") == uid }.maxByOrNull { it.s("createdAt").orEmpty() }
            ?: return obj("parts" to JsonArray())
        val days = sch.getAsJsonArray("days")?.map { it.asJsonObject }.orEmpty()
        val idx = days.indexOfFirst { it.s("full_date") == today.toString() }
            .takeIf { it >= 0 } ?: days.indexOfFirst { plain(it.s("day_name")) == plain(WEEKDAYS[satIndex(today)]) }
        val day = days.getOrNull(idx) ?: return obj("scheduleId" to sch.s("_id"), "parts" to JsonArray())
        val parts = JsonArray()
        (day.get("parts") as? JsonArray)?.forEachIndexed { i, p ->
            parts.add(p.asJsonObject.deepCopy().apply { addProperty("partIndex", i); if (!has("student_done")) addProperty("student_done", false) })
        }
        return obj("scheduleId" to sch.s("_id"), "dayIndex" to idx, "dayName" to day.s("day_name"), "date" to day.s("date"), "parts" to parts)
    }
}
