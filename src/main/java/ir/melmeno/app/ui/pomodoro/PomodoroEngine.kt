package ir.melmeno.app.ui.pomodoro

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.google.gson.Gson
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.int
import ir.melmeno.app.network.str
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * موتور مشترک تایمر پومودورو (تب پومودورو، حالت تمرکز و خانه).
 * وضعیت و تنظیمات در SharedPreferences «quantum_pomodoro» به‌صورت JSON ذخیره می‌شوند.
 */
object PomodoroEngine {

    data class Completion(val finished: String, val next: String, val skipped: Boolean, val plan: PlanRef?)

    private const val PREFS = "quantum_pomodoro"
    private const val CHANNEL = "pomodoro"
    private val gson = Gson()
    private val mutex = Mutex()
    private var cachedState: PomoState? = null
    private var cachedSettings: PomoSettings? = null

    private fun prefs(c: Context) = c.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun now() = System.currentTimeMillis()

    // ─── State ───────────────────────────────────────────────
    @Synchronized
    fun state(c: Context): PomoState {
        val s = cachedState ?: (prefs(c).getString("state", null)
            ?.let { try { gson.fromJson(it, PomoState::class.java) } catch (e: Exception) { null } }
            ?: PomoState().also { fresh -> minutes(c, fresh.phase).let { fresh.plannedSeconds = it * 60; fresh.remainingAtStart = it * 60.0 } })
            .also { cachedState = it }
        return s.copy(distractions = s.distractions.toMutableList())
    }

    @Synchronized
    private fun saveState(c: Context, s: PomoState) {
        cachedState = s.copy(distractions = s.distractions.toMutableList())
        prefs(c).edit().putString("state", gson.toJson(cachedState)).apply()
    }

    /** f may mutate the state it gets, or return a new PomoState to store instead. */
    fun updateState(c: Context, f: (PomoState) -> Any?) {
        synchronized(this) {
            val cur = state(c)
            saveState(c, f(cur) as? PomoState ?: cur)
        }
        PomodoroBus.post()
    }

    // ─── Settings ────────────────────────────────────────────
    @Synchronized
    fun settings(c: Context): PomoSettings {
        val s = cachedSettings ?: (prefs(c).getString("settings", null)
            ?.let { try { gson.fromJson(it, PomoSettings::class.java) } catch (e: Exception) { null } }
            ?: PomoSettings()).also { cachedSettings = it }
        return s.copy()
    }

    fun saveSettings(c: Context, s: PomoSettings) {
        synchronized(this) {
            cachedSettings = s.copy()
            prefs(c).edit().putString("settings", gson.toJson(s)).apply()
            // A stopped timer takes the new length of its phase at once.
            val st = state(c)
            val secs = minutes(c, st.phase) * 60
            if (!st.running && st.plannedSeconds != secs) {
                st.plannedSeconds = secs; st.remainingAtStart = secs.toDouble()
                saveState(c, st)
            }
        }
        PomodoroBus.post()
    }

    private fun minutes(c: Context, phase: String): Int {
        val s = settings(c)
        return when (phase) { "short" -> s.short; "long" -> s.long; else -> s.work }
    }

    /** Pulls settings, the daily goal and (when blank) the field from the server; never throws. */
    suspend fun syncSettings(c: Context) {
        try {
            val s = settings(c)
            Api.get(c, "api/pomodoro/goal").obj?.let { s.dailyGoal = it.int("goal", s.dailyGoal) }
            Api.get(c, "api/pomodoro/settings").obj?.let {
                s.work = it.int("work", it.int("workMinutes", s.work))
                s.short = it.int("short", it.int("shortBreakMinutes", s.short))
                s.long = it.int("long", it.int("longBreakMinutes", s.long))
                s.dailyGoal = it.int("dailyGoal", s.dailyGoal)
            }
            if (s.field.isBlank()) Api.get(c, "api/student/profile").obj?.let { s.field = it.str("field") }
            saveSettings(c, s)
        } catch (e: Exception) { }
    }

    // ─── Timer ───────────────────────────────────────────────
    /** Seconds left in the current phase. */
    fun remaining(s: PomoState): Double =
        if (s.running) s.remainingAtStart - (now() - s.startTime) / 1000.0 else s.remainingAtStart

    fun workInProgress(s: PomoState): Boolean =
        s.phase == "work" && (s.running || s.remainingAtStart < s.plannedSeconds)

    fun start(c: Context) = updateState(c) { s ->
        if (!s.running) { s.running = true; s.startTime = now() }
        s
    }

    fun pause(c: Context) = updateState(c) { s ->
        if (s.running) { s.remainingAtStart = remaining(s); s.running = false }
        s
    }

    fun reset(c: Context) = updateState(c) { s ->
        plan(c, s, s.phase); s.distractions = arrayListOf(); s
    }

    fun switchMode(c: Context, phase: String) = updateState(c) { s -> plan(c, s, phase); s }

    /** Stops the timer and sets the phase to its full length. */
    private fun plan(c: Context, s: PomoState, phase: String) {
        s.phase = phase; s.running = false
        s.plannedSeconds = minutes(c, phase) * 60; s.remainingAtStart = s.plannedSeconds.toDouble()
    }

    /**
     * Ends the current phase and moves to the next one. A finished (not skipped) work phase is
     * counted and posted to the server. Null when there is nothing to finish.
     */
    suspend fun complete(c: Context, skipped: Boolean): Completion? = mutex.withLock {
        val s = state(c)
        if (!skipped && !(s.running && remaining(s) <= 0)) return@withLock null
        val finished = s.phase
        val counted = finished == "work" && !skipped
        val session = s.copy(distractions = s.distractions.toMutableList())
        if (counted) {
            s.cycleCount++
            setTodayDone(c, todayDone(c) + 1)
            s.pendingAsk = s.planRef
        }
        if (finished == "work") s.distractions = arrayListOf()
        val next = if (finished != "work") "work" else if (s.cycleCount > 0 && s.cycleCount % 4 == 0) "long" else "short"
        plan(c, s, next)
        updateState(c) { s }
        if (counted) {
            Api.post(c, "api/pomodoro/sessions", mapOf(
                "subject" to session.subject, "task" to session.task,
                "durationMinutes" to session.plannedSeconds / 60, "distractions" to session.distractions,
                "scheduleId" to session.planRef?.scheduleId, "dayIndex" to session.planRef?.dayIndex,
                "partIndex" to session.planRef?.partIndex))
        }
        Completion(finished, next, skipped, if (counted) session.planRef else null)
    }

    suspend fun completeIfDue(c: Context): Completion? {
        val s = state(c)
        return if (s.running && remaining(s) <= 0) complete(c, false) else null
    }

    /** A local notification (with the channel's sound) and a short vibration at the end of a phase. */
    fun notifyEnd(c: Context, comp: Completion) {
        try {
            val nm = c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val title = if (comp.finished == "work") "🍅 پومودورو تموم شد!" else "⏰ استراحت تموم شد"
            val body = when (comp.next) {
                "work" -> "وقتِ یه پومودوروی دیگه‌ست"
                "long" -> "یه استراحتِ حسابی کن"
                else -> "یه نفس بکش"
            }
            val b = if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(NotificationChannel(CHANNEL, "پومودورو", NotificationManager.IMPORTANCE_HIGH))
                android.app.Notification.Builder(c, CHANNEL)
            } else {
                @Suppress("DEPRECATION")
                android.app.Notification.Builder(c).setDefaults(android.app.Notification.DEFAULT_ALL)
            }
            nm.notify(4201, b.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title)
                .setContentText(body).setAutoCancel(true).build())
            val vib = c.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            if (Build.VERSION.SDK_INT >= 26) vib?.vibrate(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE))
            else @Suppress("DEPRECATION") vib?.vibrate(400)
        } catch (e: Exception) { }
    }

    /** Tells the server what this user is doing now. */
    suspend fun heartbeat(c: Context) {
        val s = state(c)
        Api.post(c, "api/pomodoro/live", mapOf(
            "phase" to s.phase, "running" to s.running, "subject" to s.subject, "task" to s.task,
            "remaining" to remaining(s).coerceAtLeast(0.0).toInt()))
    }

    // ─── Today ───────────────────────────────────────────────
    fun todayDone(c: Context): Int {
        val p = prefs(c)
        return if (p.getString("today_day", null) == tehranDay()) p.getInt("today_done", 0) else 0
    }

    fun setTodayDone(c: Context, n: Int) {
        prefs(c).edit().putString("today_day", tehranDay()).putInt("today_done", n).apply()
    }

    fun tehranDay(ms: Long = System.currentTimeMillis()): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Tehran") }.format(Date(ms))
}
