/*
 * Builds and drives the Pomodoro screen: a countdown ring with play, reset and skip controls, mode
 * tabs, a daily-goal dot row, a subject picker, today's study plan, break cards and a live count
 * of other users. Timer state and settings are read from and written to PomodoroEngine, so every
 * render method re-reads that state instead of holding its own copy. A main-thread handler runs a
 * 500 ms ticker and a 45 s presence poll between onResume and onPause, while a PomodoroBus
 * listener forces a full redraw when the timer changes elsewhere. Server calls run in the view
 * lifecycle scope and re-check isAdded before touching views.
 */
package ir.melmeno.app.ui.pomodoro

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.gson.JsonObject

import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.int
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.*

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

/**
 * Pomodoro tab: timer, daily goal, today's plan, break cards and live presence.
 */
class PomodoroFragment : Fragment() {

    /**
     * Every loop, countdown and bus callback in this fragment is posted here, so all view updates
     * happen on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds today's plan only when at least one part has a non-blank subject; null means no plan
     * section is shown and completion questions wait.
     */
    private var todayPlan: JsonObject? = null

    /**
     * Every lateinit view below is assigned in build(), which must run before any render method or
     * those fields throw on access.
     */
    private lateinit var content: LinearLayout
    private lateinit var ring: RingView
    private lateinit var modeRow: LinearLayout
    private lateinit var playBtn: ImageView
    private lateinit var sessionHint: TextView
    private lateinit var subjectPill: TextView
    private lateinit var noteBtn: TextView
    private lateinit var breakBox: LinearLayout
    private lateinit var breakCard: LinearLayout
    private lateinit var breakPos: TextView
    private lateinit var goalDots: LinearLayout
    private lateinit var goalText: TextView
    private lateinit var liveRow: LinearLayout
    private lateinit var liveMain: TextView
    private lateinit var liveSub: TextView
    private lateinit var planBox: LinearLayout

    /**
     * Caches the last drawn running flag and phase so render() skips icon swaps and layout changes
     * on the 500 ms ticks where nothing changed; setting either to null forces the next render()
     * to redraw that part.
     */
    private var lastRunning: Boolean? = null
    internal var lastPhase: String? = null

    /**
     * Runs when PomodoroBus signals a change from elsewhere, such as the focus screen or a
     * notification. It posts to the main handler because the signal may arrive on any thread.
     */
    private val busListener: () -> Unit = {
        handler.post {
            if (isAdded) {
                // Clearing lastPhase makes render() redo phase-dependent visibility and the break
                // deck, not only the clock text.
                lastPhase = null
                render()
                maybeAskCompletion()
                refreshToday()
            }
        }
    }

    // ─── Lifecycle ─────────────────────────────────────────────────
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val ctx = requireContext()
        // scrollBody returns the root, an unused middle value and the content column; all sections
        // are added to that column.
        val (scroll, _, body) = scrollBody(ctx)
        content = body
        // The refresh spinner is cleared at once rather than when loadAll finishes, because
        // loadAll only launches a coroutine and returns.
        scroll.setOnRefreshListener { loadAll(); scroll.isRefreshing = false }
        build()
        return scroll
    }

    private fun build() {
        val ctx = requireContext()
        // Clearing first lets build() run again without leaving duplicate sections.
        content.removeAllViews()

        // Header
        val header = hbox(ctx).apply { setPadding(dp(ctx, 4), dp(ctx, 6), 0, dp(ctx, 12)) }
        header.addView(title(ctx, "پومودورو", 22f).apply { layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) })
        // Each header button is an icon, a description and a click action, added right-to-left
        // with a 6 dp start margin.
        listOf(
            Triple(R.drawable.ic_focus, "حالتِ تمرکز") { openFocus() },
            Triple(R.drawable.ic_chart, "آمار و انگیزه") { startActivity(Intent(requireContext(), PomodoroStatsActivity::class.java)) },
            Triple(R.drawable.ic_sliders, "تنظیمات") { openSettings() },
        ).forEach { (ic, t, action) ->
            val btn = circleIcon(ctx, ic, t, 38, onClick = PomodoroFragmentBuildAction(action))
            (btn.layoutParams as LinearLayout.LayoutParams).marginStart = dp(ctx, 6)
            header.addView(btn)
        }
        content.addView(header)

        // Session segmented
        modeRow = vbox(ctx)
        // This container stays empty until renderModes() fills it with the segmented control.
        content.addView(modeRow)

        // Ring
        ring = RingView(ctx).apply {
            layoutParams = lp(dp(ctx, 220), dp(ctx, 220)).also {
                it.gravity = Gravity.CENTER_HORIZONTAL
                it.topMargin = dp(ctx, 16)
            }
        }
        content.addView(ring)

        sessionHint = muted(ctx, "").apply { gravity = Gravity.CENTER }
        content.addView(sessionHint)

        // Controls
        content.addView(hbox(ctx, Gravity.CENTER).apply {
            setPadding(0, dp(ctx, 14), 0, dp(ctx, 4))
            addView(circleIcon(ctx, R.drawable.ic_reset, "ریست", 48) { reset() })
            addView(circleIcon(ctx, R.drawable.ic_play, "شروع", 68, R.drawable.bg_circle_primary, R.color.white) { toggle() }
                .also {
                    playBtn = it
                    (it.layoutParams as LinearLayout.LayoutParams).setMargins(dp(ctx, 24), 0, dp(ctx, 24), 0)
                    it.setPadding(dp(ctx, 21), dp(ctx, 21), dp(ctx, 21), dp(ctx, 21))
                })
            addView(circleIcon(ctx, R.drawable.ic_skip, "رد کردن", 48) { skip() })
        })

        // Daily goal
        content.addView(vbox(ctx).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, dp(ctx, 8), 0, 0)
            isClickable = true; isFocusable = true
            setOnClickListener { openGoal() }
            addView(hbox(ctx, Gravity.CENTER).also { it.layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT).also { g -> g.gravity = Gravity.CENTER_HORIZONTAL } }
                .also { goalDots = it })
            goalText = muted(ctx, "", 11f).apply { gravity = Gravity.CENTER; setPadding(0, dp(ctx, 3), 0, 0) }
            addView(goalText)
        })

        // Subject pill (work mode) — task/subject selection
        subjectPill = text(ctx, "", 13f, R.color.colorPrimaryLight, true).apply {
            setBackgroundResource(R.drawable.bg_tint_primary)
            gravity = Gravity.CENTER
            setPadding(dp(ctx, 14), dp(ctx, 7), dp(ctx, 14), dp(ctx, 7))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT).also { it.gravity = Gravity.CENTER_HORIZONTAL; it.topMargin = dp(ctx, 12) }
            setOnClickListener { openSubjectPicker() }
        }
        content.addView(subjectPill)

        // Break block (health + daily tip + quote)
        breakBox = vbox(ctx).apply {
            // The break block starts hidden; render() shows it once the phase is not work.
            visibility = View.GONE
            setPadding(0, dp(ctx, 12), 0, 0)
        }
        breakCard = vbox(ctx, 14, 12, R.drawable.bg_card)
        breakBox.addView(breakCard)
        breakBox.addView(hbox(ctx).apply {
            breakPos = muted(ctx, "", 11f).also { it.layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) }
            addView(breakPos)
            addView(text(ctx, "کارتِ بعدی", 13f, R.color.colorPrimaryLight, true).apply {
                layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(dp(ctx, 8), dp(ctx, 6), dp(ctx, 4), dp(ctx, 6))
                setOnClickListener {
                    // Cycles through the deck and wraps to the first card; maxOf(1, …) keeps the
                    // modulo from dividing by zero when the deck is empty.
                    breakIdx = (breakIdx + 1) % maxOf(1, breakDeck.size)
                    renderBreakCard()
                }
            })
        }.apply { setPadding(dp(ctx, 4), dp(ctx, 6), 0, 0) })
        content.addView(breakBox)

        // Note during work
        noteBtn = text(ctx, "یادداشتِ حواس‌پرتی", 13f, R.color.colorTextSecondary, true).apply {
            gravity = Gravity.CENTER
            setPadding(dp(ctx, 12), dp(ctx, 10), dp(ctx, 12), dp(ctx, 4))
            setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_note, 0, 0, 0)
            compoundDrawablePadding = dp(ctx, 6)
            // The note icon is mutated before tinting so the shared drawable elsewhere keeps its
            // own color, then sized to 16 dp.
            compoundDrawablesRelative[0]?.let {
                it.mutate().setTint(col(ctx, R.color.colorTextMuted)); it.setBounds(0, 0, dp(ctx, 16), dp(ctx, 16))
            }
            layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT).also { it.gravity = Gravity.CENTER_HORIZONTAL }
            visibility = View.GONE
            setOnClickListener { openDistractions() }
        }
        content.addView(noteBtn)

        // Chapter/task plan (only when there is a plan for today)
        planBox = vbox(ctx).apply { visibility = View.GONE; setPadding(0, dp(ctx, 8), 0, 0) }
        content.addView(planBox)

        // Live presence (who else is working now + today's overall)
        liveRow = hbox(ctx).apply {
            visibility = View.GONE; setPadding(dp(ctx, 6), dp(ctx, 16), dp(ctx, 6), dp(ctx, 4))
            addView(dot(ctx, R.drawable.dot_green, 9, 10))
        }
        liveRow.addView(vbox(ctx).apply {
            layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            liveMain = text(ctx, "", 13f, R.color.colorTextSecondary, true)
            liveSub = muted(ctx, "", 11f)
            addView(liveMain); addView(liveSub)
        })
        content.addView(liveRow)
    }

    /**
     * The order matters: the bus listener and views are in sync first, then both loops start
     * immediately, then a phase that ran out while the screen was away is completed before the
     * pending completion question is checked.
     */
    override fun onResume() {
        super.onResume()
        PomodoroBus.listen(busListener)
        refreshAll()
        // Posting each runnable once here pairs with removeCallbacks in onPause; without that
        // removal a second resume would run two copies of each loop.
        handler.post(ticker)
        handler.post(liveLoop)
        viewLifecycleOwner.lifecycleScope.launch {
            // Reports a completion only when completeIfDue returns one, so opening the screen
            // mid-phase changes nothing.
            PomodoroEngine.completeIfDue(requireContext())?.let { onCompleted(it) }
            maybeAskCompletion()
        }
        loadAll()
    }

    /**
     * Unregisters the listener and stops both loops so nothing touches views while the fragment is
     * not resumed.
     */
    override fun onPause() {
        PomodoroBus.unlisten(busListener)
        handler.removeCallbacks(ticker)
        handler.removeCallbacks(liveLoop)
        super.onPause()
    }

    /**
     * When the fragment is shown again under show/hide navigation, onResume does not run, so the
     * screen is redrawn and the plan reloaded here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) { refreshAll(); loadPlan() }
    }

    private fun refreshAll() {
        // Resetting both caches makes render() redo every section instead of only the clock.
        lastPhase = null; lastRunning = null
        renderModes(); renderSubject(); render(); renderGoal(); renderPlan()
    }

    /**
     * Captures the context before launching and hands it to the suspending loadAll(ctx) overload.
     */
    private fun loadAll() {
        val ctx = requireContext()
        viewLifecycleOwner.lifecycleScope.launch { loadAll(ctx) }
    }

    /**
     * Pulls the server's count of pomodoros finished today into the engine, then redraws the goal
     * dots. If the request returns no object, nothing changes.
     */
    internal fun refreshToday() {
        viewLifecycleOwner.lifecycleScope.launch {
            Api.get(requireContext(), "api/pomodoro/stats").obj?.let {
                PomodoroEngine.setTodayDone(requireContext(), it.int("today", 0))
                if (isAdded) renderGoal()
            }
        }
    }

    // ─── Timer actions ─────────────────────────────────────────────
    private val ticker = object : Runnable {
        // Every 500 ms it either finishes a running phase whose time is up or just redraws the
        // clock, then reschedules itself. Once the fragment is detached it returns without
        // rescheduling, which ends the loop.
        override fun run() {
            if (!isAdded) return
            val ctx = requireContext()
            val s = PomodoroEngine.state(ctx)
            // Finishing needs a coroutine, so the ticker only launches tickerFinishPhase and keeps
            // ticking; until the engine state changes, later ticks can see remaining ≤ 0 again.
            if (s.running && PomodoroEngine.remaining(s) <= 0) {
                viewLifecycleOwner.lifecycleScope.launch { tickerFinishPhase() }
            } else {
                render()
            }
            handler.postDelayed(this, 500L)
        }
    }

    // Live co-presence, polled every 45 seconds
    private val liveLoop = object : Runnable {
        // Each run refreshes the presence row and launches runLiveLoop, then schedules the next
        // run 45 seconds later. It stops for good once the fragment is detached.
        override fun run() {
            if (!isAdded) return
            loadLive()
            viewLifecycleOwner.lifecycleScope.launch { runLiveLoop() }
            handler.postDelayed(this, 45_000L)
        }
    }

    /**
     * Flips between pause and start in the engine, launches toggleLive with the same context, and
     * redraws at once so the play/pause icon changes without waiting for a tick.
     */
    private fun toggle() {
        val ctx = requireContext()
        val s = PomodoroEngine.state(ctx)
        if (s.running) PomodoroEngine.pause(ctx) else PomodoroEngine.start(ctx)
        viewLifecycleOwner.lifecycleScope.launch { toggleLive(ctx) }
        render()
    }

    /**
     * Shows the broken-pomodoro toast only when a work phase was under way, then resets the engine
     * and sends resetHeartbeat.
     */
    private fun reset() {
        val ctx = requireContext()
        if (PomodoroEngine.workInProgress(PomodoroEngine.state(ctx))) shatter()
        PomodoroEngine.reset(ctx)
        viewLifecycleOwner.lifecycleScope.launch { resetHeartbeat(ctx) }
        render()
    }

    /**
     * A skip goes through finishPhase with skipped = true, so the phase advances without
     * onCompleted, its notification or a goal update.
     */
    private fun skip() {
        val ctx = requireContext()
        if (PomodoroEngine.workInProgress(PomodoroEngine.state(ctx))) shatter()
        viewLifecycleOwner.lifecycleScope.launch { finishPhase(skipped = true) }
    }

    private fun switchMode(phase: String) {
        val ctx = requireContext()
        val s = PomodoroEngine.state(ctx)
        // Tapping the tab that is already active does nothing, so it neither shows the toast nor
        // resets the timer.
        if (s.phase == phase) return
        if (PomodoroEngine.workInProgress(s)) shatter()
        PomodoroEngine.switchMode(ctx, phase)
        viewLifecycleOwner.lifecycleScope.launch { switchModeHeartbeat(ctx) }
        lastPhase = null; render(); renderModes()
    }

    /**
     * Asks the engine to close the current phase. A null result means nothing was finished and the
     * screen is left alone.
     */
    internal suspend fun finishPhase(skipped: Boolean) {
        val ctx = requireContext()
        val finished = PomodoroEngine.complete(ctx, skipped) ?: return
        if (!isAdded) return
        // Only a phase that ran out counts as completed. A skipped one is just redrawn.
        if (!skipped) onCompleted(finished)
        lastPhase = null; render(); renderModes()
    }

    /**
     * Reacts to a finished phase: it updates the goal after work, sends the end notification,
     * redraws, and refreshes the server count. It uses context instead of requireContext so a call
     * after detaching returns quietly.
     */
    private fun onCompleted(comp: PomodoroEngine.Completion) {
        val ctx = context ?: return
        if (comp.finished == "work") renderGoal()
        PomodoroEngine.notifyEnd(ctx, comp)
        lastPhase = null; render(); renderModes(); refreshToday()
        // A completion tied to a plan part reloads the plan so its status is current, then may ask
        // whether that part is done.
        if (comp.plan != null) { loadPlan(); maybeAskCompletion() }
    }

    private fun shatter() {
        context?.let { toast(it, "💥 پومودورو نصفه موند — الکترونش متلاشی شد. دوباره شروع کن!") }
    }

    // ─── Rendering ────────────────────────────────────────────────
    internal fun render() {
        // Redraws the clock on every tick and, only when phase or running state changed, the
        // controls and phase-dependent sections.
        val ctx = context ?: return
        val s = PomodoroEngine.state(ctx)
        // Negative remaining time is clamped so an overrun shows 00:00 rather than a negative
        // value.
        val rem = PomodoroEngine.remaining(s).coerceAtLeast(0.0)
        // Example: 754.3 seconds left gives m = 12 and sec = 34, so the label reads 12:34 before
        // fa converts it.
        val m = (rem / 60).toInt(); val sec = (rem % 60).toInt()
        ring.label = fa("%02d:%02d".format(m, sec))
        ring.phase = s.phase
        // Progress is the fraction still left, so 750 of 1500 planned seconds gives 0.5. A zero
        // plan gives 0 instead of dividing by zero.
        ring.progress = if (s.plannedSeconds > 0) (rem / s.plannedSeconds).toFloat() else 0f
        val phaseFa = when (s.phase) { "work" -> "وقتِ تمرکزه"; "short" -> "یه نفس بکش"; else -> "یه استراحتِ حسابی کن" }
        // Session numbers run 1 to 4 within each set of four; for example, cycleCount 5 shows
        // session 2.
        sessionHint.text = "جلسه‌ی ${fa(s.cycleCount % 4 + 1)} · $phaseFa"
        // Swapping the icon only when the running flag changes avoids reloading the drawable twice
        // a second.
        if (lastRunning != s.running) {
            lastRunning = s.running
            playBtn.setImageResource(if (s.running) R.drawable.ic_pause else R.drawable.ic_play)
            playBtn.contentDescription = if (s.running) "توقف" else "شروع"
        }
        // The distraction-note button appears only while a work phase is actually running.
        noteBtn.visibility = if (s.phase == "work" && s.running) View.VISIBLE else View.GONE

        // Entering a break shuffles a new card deck through startBreak(); entering work shows the
        // subject pill and hides the break block.
        if (lastPhase != s.phase) {
            val isWork = s.phase == "work"
            lastPhase = s.phase
            subjectPill.visibility = if (isWork) View.VISIBLE else View.GONE
            breakBox.visibility = if (isWork) View.GONE else View.VISIBLE
            if (!isWork) startBreak()
            renderModes(); renderSubject()
        }
    }

    /**
     * Rebuilds the segmented control each time with the current phase selected; tapping a segment
     * calls switchMode with the matching phase name.
     */
    private fun renderModes() {
        val ctx = context ?: return
        val s = PomodoroEngine.state(ctx)
        val order = listOf("work", "short", "long")
        modeRow.removeAllViews()
        // An unknown phase gives index −1, which is clamped to 0 so the first segment is selected.
        modeRow.addView(segmented(ctx, listOf("تمرکز", "استراحتِ کوتاه", "استراحتِ بلند"),
            order.indexOf(s.phase).coerceAtLeast(0)) { switchMode(order[it]) })
    }

    /**
     * Builds the subject list for the study field in settings: core subjects first, then shared
     * extras, then the current subject if it is not already listed.
     */
    private fun allSubjects(field: String, current: String?): List<String> {
        val core = when {
            field == "تجربی" -> listOf("زیست‌شناسی", "شیمی", "فیزیک", "ریاضی", "زمین‌شناسی")
            field == "ریاضی" -> listOf("ریاضیات", "فیزیک", "شیمی")
            field == "انسانی" -> listOf("ریاضی و آمار", "ادبیات فارسی", "عربی", "علوم اجتماعی", "روان‌شناسی", "تاریخ و جغرافیا", "فلسفه و منطق", "اقتصاد")
            else -> listOf("ریاضی", "فیزیک", "شیمی", "زیست‌شناسی")
        }
        val extra = if (field == "انسانی") listOf("دین و زندگی", "زبان انگلیسی")
            else listOf("ادبیات فارسی", "عربی", "دین و زندگی", "زبان انگلیسی")
        val merged = (core + extra).toMutableList()
        // A custom current subject stays pickable unless it is blank or the catch-all "سایر"
        // entry, which drawChips always appends itself. For example, field "ریاضی" with current
        // "هندسه" yields 3 core, 4 extra and "هندسه", 8 in all.
        if (!current.isNullOrBlank() && current != "سایر" && current !in merged) merged.add(current)
        // distinct() keeps each subject once, keeping its first position, even if core and extra
        // lists share names.
        return merged.distinct()
    }

    internal fun renderSubject() {
        val ctx = context ?: return
        val s = PomodoroEngine.state(ctx)
        // Blank parts are dropped before joining, so only a subject shows alone and a task-only
        // state shows just the task.
        val txt = listOf(s.subject, s.task).filter { it.isNotBlank() }.joinToString(" · ")
        subjectPill.text = if (txt.isBlank()) "انتخابِ درس  ▾" else "$txt  ▾"
    }

    /**
     * Opens a dialog of subject chips and a free-text task box. The chosen subject lives in a
     * shared reference that the chip callbacks update, and the engine is only updated when the
     * dialog is confirmed.
     */
    private fun openSubjectPicker() {
        val ctx = requireContext()
        val s = PomodoroEngine.state(ctx)
        // The ObjectRef lets each chip's click handler and the confirm button read and change the
        // same selection.
        val perSubject = Ref.ObjectRef<String>().apply { element = s.subject }
        val box = vbox(ctx, 18, 10)
        val chips = vbox(ctx)
        val taskArea = input(ctx, "توضیح (اختیاری) — مثلاً فصل ۲، تست‌های کتاب کار")
        taskArea.setText(s.task)

        // drawChips gets the fragment so it can call the private allSubjects and redraw the grid
        // after each tap.
        drawChips(chips, this, ctx, perSubject, taskArea)
        box.addView(chips)
        taskArea.layoutParams = (taskArea.layoutParams as LinearLayout.LayoutParams).apply { topMargin = dp(ctx, 8) }
        box.addView(taskArea)

        // Confirming passes the chosen subject and trimmed task to the engine through
        // SubjectPickApply. Cancelling throws the selection away.
        AlertDialog.Builder(ctx)
            .setTitle("درسِ این پومودورو")
            .setView(ScrollView(ctx).apply { addView(box) })
            .setPositiveButton("تأیید") { _, _ ->
                PomodoroEngine.updateState(ctx, SubjectPickApply(perSubject, taskArea.text.toString().trim()))
                // The plan rows are redrawn too, since the active-part marker depends on engine
                // state the apply step may change.
                renderSubject(); renderPlan()
                viewLifecycleOwner.lifecycleScope.launch { subjectPickHeartbeat(ctx) }
            }
            .setNegativeButton("انصراف", null).show()
    }

    // ─── Today's plan ─────────────────────────────────────────────
    internal fun loadPlan() {
        // Fetches today's plan, keeps it only if some part has a subject, and clears the engine's
        // plan reference when it points to another schedule or day. Views are redrawn only if the
        // fragment is still added.
        viewLifecycleOwner.lifecycleScope.launch {
            val pv = Api.get(requireContext(), "api/pomodoro/today-plan").obj
            // A plan whose parts all lack a subject is treated as no plan.
            val hasPlan = pv != null && pv.arr("parts").objs().any { (it.str("subject") ?: "").isNotBlank() }
            todayPlan = if (hasPlan) pv else null
            // drop a plan ref that no longer matches today's plan
            val s = PomodoroEngine.state(requireContext())
            val ref = s.planRef
            // With no plan loaded, any existing reference is stale. A reference matches only when
            // both scheduleId and dayIndex agree with the loaded plan.
            val stale = ref == null || todayPlan == null
                || ref.scheduleId != todayPlan!!.str("scheduleId")
                || ref.dayIndex != todayPlan!!.int("dayIndex")
            if (ref != null && stale) PomodoroEngine.updateState(requireContext(), PomodoroFragmentClearPlanRef)
            // Asking about completion here lets a question that waited for the plan appear now.
            if (isAdded) { renderPlan(); renderSubject(); maybeAskCompletion() }
        }
    }

    /**
     * Joins the non-blank subject, chapter and sub-chapter with dashes, for example "فیزیک — فصل
     * ۲".
     */
    private fun partTitle(p: JsonObject): String =
        listOf(p.str("subject"), p.str("chapter"), p.str("subChapter")).filter { it.isNotBlank() }.joinToString(" — ")

    /**
     * Draws today's plan as a header with a done count, one row per part with a subject, and a
     * footer note. It hides the whole block when no plan is loaded.
     */
    private fun renderPlan() {
        val ctx = context ?: return
        val pv = todayPlan
        planBox.removeAllViews()
        if (pv == null) { planBox.visibility = View.GONE; return }
        planBox.visibility = View.VISIBLE
        val parts = pv.arr("parts").objs().filter { (it.str("subject") ?: "").isNotBlank() }
        // The count covers only parts with a subject; for example, 2 done of 5 such parts shows "2
        // از 5".
        val doneN = parts.count { it.bool("student_done") }
        planBox.addView(sectionHeader(ctx, "برنامه‌ی امروز" + (if (pv.str("dayName").isNullOrBlank()) "" else " · " + (pv.str("dayName") ?: "")),
            fa(doneN) + " از " + fa(parts.size)))
        // −1 matches no part index, so no row is marked active when the engine has no plan
        // reference.
        val cur = PomodoroEngine.state(ctx).planRef?.partIndex ?: -1
        val rows = parts.map { p ->
            val pi = p.int("partIndex"); val done = p.bool("student_done")
            hbox(ctx).apply {
                setPadding(dp(ctx, 2), dp(ctx, 12), dp(ctx, 2), dp(ctx, 12))
                // Finished parts are neither clickable nor focusable, so only open parts can start
                // a session.
                isClickable = !done; isFocusable = !done
                if (!done) { setBackgroundResource(selectableBg(ctx)); setOnClickListener { startFromPart(p) } }
                addView(dot(ctx, if (done) R.drawable.dot_green else if (pi == cur) R.drawable.dot_accent else R.drawable.dot_track, 9, 12))
                addView(vbox(ctx).apply {
                    layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    addView(text(ctx, partTitle(p), 13f, if (done) R.color.colorTextMuted else R.color.colorTextPrimary, pi == cur).apply {
                        if (done) paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    })
                    // The time range, page range and description are joined with dots when not
                    // blank. An end time is used only with a start time, so "08:00" and "09:30"
                    // show "08:00 – 09:30", while an end time alone is dropped.
                    val meta = listOf(
                        (p.str("start_time") ?: "").let { if (it.isBlank()) "" else it + if ((p.str("end_time") ?: "").isBlank()) "" else " – ${p.str("end_time")}" },
                        if ((p.str("pageRange") ?: "").isBlank()) "" else "ص ${p.str("pageRange")}",
                        p.str("description") ?: ""
                    ).filter { it.isNotBlank() }.joinToString(" · ")
                    if (meta.isNotBlank()) addView(muted(ctx, fa(meta), 11f))
                })
                val pom = p.int("pomos")
                // The status label follows this priority: done, then active, then the planned
                // session count when above zero, then a plain start label.
                addView(muted(ctx, when {
                    done -> "انجام شد"
                    pi == cur -> "در حالِ انجام"
                    pom > 0 -> fa(pom) + " جلسه"
                    else -> "شروع"
                }, 11f).apply { layoutParams = lp(ViewGroup.LayoutParams.WRAP_CONTENT); if (pi == cur && !done) setTextColor(col(ctx, R.color.colorPrimaryLight)); if (done) setTextColor(col(ctx, R.color.colorGreen)) })
            }
        }
        // The rows are wrapped in a single listGroup container before being added.
        planBox.addView(listGroup(ctx, rows))
        planBox.addView(muted(ctx, "هر جلسه یه پومودوروئه؛ مشاورت توی گزارشِ کارت همین رو می‌بینه.", 11f).apply {
            setPadding(dp(ctx, 6), 0, dp(ctx, 6), 0)
        })
    }

    /**
     * Tapping the active part clears the plan link. Tapping another part links it through
     * StartFromPartSetup and moves to work mode if the timer is idle.
     */
    private fun startFromPart(p: JsonObject) {
        val ctx = requireContext()
        val pv = todayPlan ?: return
        val pi = p.int("partIndex")
        val st = PomodoroEngine.state(ctx)
        // st was read before the update, so this compares against the part that was active before
        // the tap.
        if (st.planRef?.partIndex == pi) {       // tap active chapter → deselect
            PomodoroEngine.updateState(ctx, StartFromPartReset)
            renderPlan(); return
        }
        PomodoroEngine.updateState(ctx, StartFromPartSetup(pv, pi, p))
        // The mode switches to work only when the phase is not work and the timer is stopped, so a
        // running break is left alone.
        if (st.phase != "work" && !st.running) PomodoroEngine.switchMode(ctx, "work")
        lastPhase = null; renderPlan(); renderSubject(); render()
        (view?.let { (it as? ViewGroup)?.getChildAt(0) } as? ScrollView)?.smoothScrollTo(0, 0)
    }

    /**
     * Shows the "did you finish this part?" question once for a completed pomodoro tied to a plan
     * part. It waits while the plan is still loading.
     */
    private fun maybeAskCompletion() {
        val ctx = context ?: return
        val ask = PomodoroEngine.state(ctx).pendingAsk ?: return
        // Until today's plan has loaded, the question waits; loadPlan() asks again once it returns.
        val plan = todayPlan ?: return
        // Finds the plan part whose index matches the pending question.
        val part = plan.arr("parts").objs().firstOrNull { it.int("partIndex") == ask.partIndex }
        // The pending question is cleared before any dialog shows, so the several callers of this
        // method cannot open it twice.
        PomodoroEngine.updateState(ctx, PomodoroFragmentClearPendingAsk)
        // If the part has left the plan or is already marked done, the question is dropped without
        // a dialog.
        if (part == null || part.bool("student_done")) return
        // "Yes" launches markPlanDone for the pending part. "Not yet" just closes, and the
        // question is already cleared.
        AlertDialog.Builder(ctx)
            .setTitle("🍅 پومودورو تموم شد!")
            .setMessage("«${partTitle(part)}» رو کامل انجام دادی؟")
            .setPositiveButton("آره، انجامش دادم") { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch { markPlanDone(ctx, ask) }
            }
            .setNegativeButton("هنوز نه، یه پومودوروی دیگه", null)
            .show()
    }

    // ─── Goal ─────────────────────────────────────────────────────
    internal fun renderGoal() {
        // Draws one dot per pomodoro up to the larger of goal and done, filled for each one done,
        // and a text that changes once the goal is reached.
        val ctx = context ?: return
        val goal = PomodoroEngine.settings(ctx).dailyGoal
        val today = PomodoroEngine.todayDone(ctx)
        goalDots.removeAllViews()
        // Capped at 20 dots: goal 8 with 10 done draws 10 filled dots, while a goal of 30 draws
        // only 20.
        val show = maxOf(goal, today).coerceAtMost(20)
        for (i in 0 until show) {
            // The last dot has no trailing gap, so the row stays centred.
            goalDots.addView(dot(ctx, if (i < today) R.drawable.dot_accent else R.drawable.dot_track, 8, if (i == show - 1) 0 else 5))
        }
        // The completed wording is used as soon as today reaches or passes the goal.
        goalText.text = if (today >= goal) "هدفِ امروز کامل شد: ${fa(today)} از ${fa(goal)}" else "هدفِ امروز: ${fa(today)} از ${fa(goal)}"
    }

    /**
     * Opens a stepper dialog for the daily goal. The value is held in an IntRef shared by the −/+
     * handlers and the number label, and is saved only on confirm.
     */
    private fun openGoal() {
        val ctx = requireContext()
        val st = PomodoroEngine.settings(ctx)
        // The −/+ actions get this IntRef and the label so they can change the value and redraw
        // the number.
        val g = Ref.IntRef().apply { element = st.dailyGoal }
        val num = title(ctx, fa(g.element), 22f); num.gravity = Gravity.CENTER; num.layoutParams = lp(dp(ctx, 64))
        val row = hbox(ctx, Gravity.CENTER).apply {
            setPadding(0, dp(ctx, 16), 0, dp(ctx, 8))
            addView(button(ctx, "−", R.drawable.bg_button_glass, PomodoroFragmentDecreaseGoal(g, num)))
            addView(num)
            addView(button(ctx, "+", R.drawable.bg_button_glass, PomodoroFragmentIncreaseGoal(g, num)))
        }
        val box = vbox(ctx, 18, 4).apply {
            addView(secondary(ctx, "هر روز چند پومودورو بزنی؟")); addView(row)
        }
        AlertDialog.Builder(ctx).setTitle("هدفِ روزانه").setView(box)
            .setPositiveButton("ذخیره") { _, _ ->
                st.dailyGoal = g.element
                // The goal is saved to local settings and redrawn first, then saveDailyGoal sends
                // it off in the background.
                PomodoroEngine.saveSettings(ctx, st); renderGoal()
                viewLifecycleOwner.lifecycleScope.launch { saveDailyGoal(ctx, g) }
            }
            .setNegativeButton("انصراف", null).show()
    }

    // ─── Distractions ─────────────────────────────────────────────
    private fun openDistractions() {
        // Opens a quick-capture dialog for distractions, where the keyboard's Done key and the Add
        // button both run the same add action and the dialog stays open.
        val ctx = requireContext()
        val box = vbox(ctx, 18, 10)
        val list = vbox(ctx)

        // inbox-style quick capture: type → Enter → added, stays open
        val input = input(ctx, "چیزی حواستو پرت کرد؟ سریع یادداشت کن…")
        input.imeOptions = EditorInfo.IME_ACTION_DONE
        // Built once and shared by both triggers, so Enter and the button behave the same.
        val add = PomodoroFragmentAddDistractionAction(input, ctx, list)
        // Returning true consumes the editor action, so the keyboard does not also do its own Done
        // handling.
        input.setOnEditorActionListener { _, _, _ -> add(); true }
        box.addView(input); box.addView(list)
        openDistractionsDrawList(list, ctx)
        AlertDialog.Builder(ctx).setTitle("حواس‌پرتی‌های این پومودورو")
            .setView(ScrollView(ctx).apply { addView(box) })
            .setPositiveButton("افزودن", null).setNegativeButton("بستن", null).create().apply {
                // The button listener is replaced after the dialog shows, because a listener set
                // through the builder would dismiss the dialog on each Add.
                setOnShowListener {
                    getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { add() }
                }
            }.show()
    }

    // ─── Break learning block (health + daily tip + quotes) ───────
    private val health = listOf(
        Triple("👀 استراحتِ چشم (۲۰-۲۰-۲۰)", "۲۰ ثانیه به یه نقطه‌ی دور (حدود ۶ متر) نگاه کن", "از صفحه و کتاب چشم بردار و به دورترین جایی که می‌بینی نگاه کن تا چشمت از نزدیک‌بینیِ طولانی خستگی دربیاره."),
        Triple("🧘 کشش", "گردن و شونه‌ها", "سرت رو آروم به چپ و راست خم کن (هر طرف ۱۰ ثانیه)، بعد شونه‌هات رو ۱۰ بار به عقب بچرخون."),
        Triple("💧 آب", "یه لیوان آب بخور", "بدنت برای تمرکزِ طولانی به آبِ کافی نیاز داره — لیوانت رو کنارِ میزت پر نگه دار."),
        Triple("🚶 تحرک", "از پشتِ میز بلند شو", "چند قدم راه برو یا چند بار دست‌هات رو بالای سرت بکش. نشستنِ پشتِ سرِ هم، بدن رو خشک می‌کنه."),
        Triple("🌬 تنفس", "تنفسِ جعبه‌ای (۴-۴-۴-۴)", "۴ ثانیه دم، ۴ ثانیه نگه دار، ۴ ثانیه بازدم، ۴ ثانیه صبر. چهار بار تکرارش کن."),
        Triple("🪟 هوای تازه", "پنجره رو باز کن", "یه دقیقه هوای تازه و نورِ طبیعی، برای دورِ بعدیِ درس سرحالت می‌کنه."),
    )

    /**
     * The cards shown during the current break, each a header, a headline and a body, with
     * breakIdx pointing to the one on screen.
     */
    private var breakDeck: MutableList<Triple<String, String, String>> = mutableListOf()
    private var breakIdx = 0

    /**
     * Starts a break with three random cards from the six health cards, then fetches the daily tip
     * and a quote and slots them between the health cards.
     */
    private fun startBreak() {
        breakDeck = health.shuffled().take(3).toMutableList()
        breakIdx = 0
        renderBreakCard()
        viewLifecycleOwner.lifecycleScope.launch {
            val ctx = requireContext()
            // A failed or empty tip request leaves the lesson tip blank, so no tip card is added.
            val tip: JsonObject? = Api.get(ctx, "api/daily-tip/today").obj
            val lessonTip = tip?.str("text") ?: ""
            val quote = fetchQuote()
            val extra = buildList {
                if (lessonTip.isNotBlank()) add(Triple("📚 نکته‌ی درسی امروز", "", lessonTip))
                if (quote.isNotBlank()) add(Triple("💬 جمله‌ی انگیزشی", "«$quote»", ""))
            }
            // The deck is rebuilt only when at least one extra arrived and the fragment is still
            // added.
            if (extra.isNotEmpty() && isAdded) {
                val healthTop = breakDeck.take(3)
                // With both extras the order is health, tip, health, quote, health, 5 cards. With
                // only a quote it is health, quote, health, health, 4 cards.
                breakDeck = (listOf(healthTop[0], extra[0], healthTop[1]) +
                    (if (extra.size > 1) listOf(extra[1]) else emptyList()) +
                    listOf(healthTop[2])).toMutableList()
                // Only the position label is updated here; the card on screen stays as it was.
                breakPos.text = fa(breakIdx + 1) + " از " + fa(breakDeck.size)
            }
        }
    }

    /**
     * Fetches how many people are running a pomodoro now and today's totals, then fills the
     * presence row. If the request returns nothing, the row stays as it was.
     */
    internal fun loadLive() {
        viewLifecycleOwner.lifecycleScope.launch {
            val pv = Api.get(requireContext(), "api/pomodoro/live").obj ?: return@launch
            if (!isAdded) return@launch
            val ctx = requireContext()
            val st = PomodoroEngine.state(ctx)
            // The user counts as present only while their own work phase is running, so they are
            // removed from the server's count.
            val me = if (st.running && st.phase == "work") 1 else 0
            // Example: now = 5 with the user working gives 4 others; clamping at 0 keeps a lagging
            // server count from going negative.
            val others = ((pv.int("now", 0)) - me).coerceAtLeast(0)
            liveRow.visibility = View.VISIBLE
            // The wording depends on whether the user is working, whether others are, and finally
            // whether anyone is.
            liveMain.text = when {
                me != 0 && others > 0 -> "تو و ${fa(others)} نفرِ دیگه الان دارین پومودورو می‌زنین"
                me != 0 -> "تو الان تنها کوانتومی‌ای هستی که داره پومودورو می‌زنه"
                pv.int("now", 0) > 0 -> "${fa(pv.int("now", 0))} نفر از کوانتومی‌ها الان دارن پومودورو می‌زنن"
                else -> "الان کسی پومودورو نمی‌زنه — اولین نفر باش"
            }
            val mins = pv.int("todayMinutes", 0)
            // 60 minutes or more are shown in hours, so 150 minutes reads 2.5 hours through faNum;
            // fewer are shown as minutes.
            val timeStr = if (mins >= 60) faNum(mins / 60.0) + " ساعت" else fa(mins) + " دقیقه"
            // The top subject is appended only when the server sends a non-blank one.
            liveSub.text = fa(pv.int("todayCount", 0)) + " پومودوروی امروزِ همه · " + timeStr +
                (if ((pv.str("topSubject") ?: "").isBlank()) "" else " · بیشتر " + (pv.str("topSubject") ?: ""))
        }
    }

    /**
     * Draws the card at breakIdx. Blank headline or body parts are skipped, and an index outside
     * the deck draws nothing.
     */
    private fun renderBreakCard() {
        val ctx = context ?: return
        val (h, b, bb) = breakDeck.getOrNull(breakIdx) ?: return
        breakCard.removeAllViews()
        breakCard.addView(text(ctx, h, 11f, R.color.colorPrimaryLight, true))
        if (b.isNotBlank()) breakCard.addView(text(ctx, b, 15f, bold = true).apply { setPadding(0, dp(ctx, 4), 0, dp(ctx, 2)) })
        if (bb.isNotBlank()) breakCard.addView(secondary(ctx, bb, 13f))
        // eye-rest: live 20-second countdown
        if (h.startsWith("👀")) {
            // The eye-rest card adds a 20-second countdown that ticks once a second.
            val cd = text(ctx, "۲۰", 26f, R.color.colorPrimaryLight, true)
            breakCard.addView(cd)
            // n counts down from 20. At 0 it shows the final praise text and stops posting.
            var n = 20
            val tick = object : Runnable {
                override fun run() {
                    // Moving to another card removes this label from breakCard, so its parent is
                    // null and the countdown ends.
                    if (!isAdded || cd.parent == null) return
                    if (--n > 0) cd.text = fa(n) else cd.text = "✓ آفرین!"
                    if (n > 0) handler.postDelayed(this, 1000)
                }
            }
            handler.postDelayed(tick, 1000)
        }
        // The position reads as a 1-based index out of the deck size, for example 2 of 5.
        breakPos.text = fa(breakIdx + 1) + " از " + fa(breakDeck.size)
    }

    // ─── Settings sheet ───────────────────────────────────────────
    private fun openSettings() {
        // Edits the three phase lengths in minutes. The values are checked on save and then handed
        // to saveSettings in a coroutine.
        val ctx = requireContext()
        val s = PomodoroEngine.settings(ctx)
        val box = vbox(ctx, 20, 12)
        val wIn = input(ctx, "مدت پومودورو (دقیقه)", number = true).apply { setText(s.work.toString()) }
        val shIn = input(ctx, "استراحت کوتاه (دقیقه)", number = true).apply { setText(s.short.toString()) }
        val loIn = input(ctx, "استراحت طولانی (دقیقه)", number = true).apply { setText(s.long.toString()) }
        box.addView(muted(ctx, "مدت پومودورو (دقیقه)")); box.addView(wIn)
        box.addView(muted(ctx, "استراحت کوتاه (دقیقه)")); box.addView(shIn)
        box.addView(muted(ctx, "استراحت طولانی (دقیقه)")); box.addView(loIn)
        AlertDialog.Builder(ctx).setTitle("تنظیمات پومودورو").setView(box)
            .setPositiveButton("ذخیره") { _, _ ->
                val w = wIn.text.toString().toIntOrNull(); val sh = shIn.text.toString().toIntOrNull(); val l = loIn.text.toString().toIntOrNull()
                // Each value must parse as a whole number from 1 to 180; for example, "0", "200"
                // or "abc" shows the error toast and skips saving.
                if (listOf(w, sh, l).any { it == null || it < 1 || it > 180 }) {
                    toast(ctx, "مقدار هر فاز باید بین ۱ تا ۱۸۰ دقیقه باشد"); return@setPositiveButton
                }
                viewLifecycleOwner.lifecycleScope.launch { saveSettings(ctx, w, sh, l) }
            }
            .setNegativeButton("انصراف", null).show()
    }

    private fun openFocus() {
        val ctx = requireContext()
        // Starts the timer first if it is stopped, then opens the focus screen.
        if (!PomodoroEngine.state(ctx).running) PomodoroEngine.start(ctx)
        startActivity(Intent(ctx, FocusActivity::class.java))
    }

    companion object {
        /**
         * Rebuilds the subject chip grid for the picker dialog. Each chip shares the same
         * selection reference and chip container so a tap can redraw the grid, and the task hint
         * changes when the catch-all entry is chosen.
         */
        fun drawChips(chips: LinearLayout, fragment: PomodoroFragment, c: Context, chosen: Ref.ObjectRef<String>, input: EditText) {
            chips.removeAllViews()
            // The catch-all entry is always last, after the field's subjects and any custom
            // current subject.
            val subjects = fragment.allSubjects(PomodoroEngine.settings(c).field, chosen.element) + "سایر"
            // A chip is drawn selected when its name equals the current selection, and the chips
            // are laid out three per row.
            chips.addView(grid(c, subjects.map { sub ->
                chip(c, sub, chosen.element == sub, SubjectChipToggle(chosen, sub, chips, fragment, c, input))
            }, 3, 6))
            input.hint = if (chosen.element == "سایر")
                "چی کار می‌کنی؟ — مثلاً کتاب غیردرسی، ورزش، کار شخصی"
            else "توضیح (اختیاری) — مثلاً فصل ۲، تست‌های کتاب کار"
        }
    }
}
