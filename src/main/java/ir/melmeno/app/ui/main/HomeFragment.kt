/*
 * Builds the home tab as one scrolling column of views made in code: a header with a profile ring
 * and greeting, an optional story strip, the today card, at most one alert, eight tool tiles and
 * an optional daily tip. load() starts eleven requests in parallel in the view lifecycle scope and
 * folds their results into a profile object and an Extras holder. render() then clears the whole
 * column and rebuilds it from those two values. A companion-level cache of the last profile and
 * Extras lets onViewCreated draw at once before the network answers, and the spinner is only
 * forced on when that cache is empty. Taps open other activities or, through MainActivity, switch
 * tabs, and the today card's call-to-action also loads the next unfinished plan part into the
 * Pomodoro engine.
 */
package ir.melmeno.app.ui.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.int
import ir.melmeno.app.network.int_
import ir.melmeno.app.network.obj
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.network.strs
import ir.melmeno.app.ui.answersheet.AnswerSheetActivity
import ir.melmeno.app.ui.content.StoryViewerActivity
import ir.melmeno.app.ui.konkur.KonkurActivity
import ir.melmeno.app.ui.percentcalc.PercentCalculatorActivity
import ir.melmeno.app.ui.plans.InstantConsultActivity
import ir.melmeno.app.ui.plans.PlansActivity
import ir.melmeno.app.ui.results.ResultsActivity
import ir.melmeno.app.ui.student.NationalIdActivity
import ir.melmeno.app.ui.student.RankEstimateActivity
import ir.melmeno.app.ui.student.SavedTipsActivity
import ir.melmeno.app.ui.student.SurveyActivity
import ir.melmeno.app.ui.todo.TodoActivity
import ir.melmeno.app.ui.widget.ProgressRing
import ir.melmeno.app.ui.widget.alertCard
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.col
import ir.melmeno.app.ui.widget.dot
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.hscroll
import ir.melmeno.app.ui.widget.iconTile
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.progressBar
import ir.melmeno.app.ui.widget.scrollBody
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.sectionHeader
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.tileCard
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * برگهٔ خانه: هدر با حلقهٔ پروفایل، استوری‌ها، کارت «امروز» (پیشرفت + زنجیره + CTA)،
 * یک هشدار، کاشی‌های ابزار و نکتهٔ امروز. داده‌ها موازی گرفته می‌شوند.
 */
class HomeFragment : Fragment() {

    /**
     * scrollBody returns three parts, and only the refresh layout and the inner column are kept.
     * The refresh layout becomes the root view. Both lateinit fields are assigned here, before
     * onViewCreated runs, so render and load can use them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val (refresh, _, body) = scrollBody(ctx)
        refresh.setOnRefreshListener { load() }
        this.refresh = refresh
        this.content = body
        return refresh
    }

    /**
     * Root swipe layout. load() turns its spinner on and off, and pulling it calls load() again.
     */
    private lateinit var refresh: SwipeRefreshLayout
    /**
     * Column that render() empties and refills on every call.
     */
    private lateinit var content: LinearLayout
    /**
     * Wall-clock millis taken when load() starts, not when it finishes. onHiddenChanged compares
     * against it.
     */
    private var lastLoad = 0L

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // نمایشِ فوری از حافظهٔ نمای خانه، بعد تازه‌سازی
        render(cache?.first, cache?.second ?: Extras())
        // load() then replaces the frame just drawn. With an empty cache that frame has a null
        // profile and default Extras. The header therefore falls back to the stored user name and
        // the today card shows the start-a-streak line. alert() returns null, because
        // instantBooked defaults to true and pendingSurvey to false.
        load()
    }

    /** وقتی دوباره نمایان شد، اگر بیش از یک دقیقه از آخرین بارگذاری گذشته تازه‌سازی کن. */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // lastLoad is set when a load starts, so a load begun under a minute ago also blocks a
        // repeat. Showing the tab again after 61 seconds hidden triggers one load.
        if (!hidden && System.currentTimeMillis() - lastLoad > 60_000) load()
    }

    /** روزِ تهرانِ یک زمانِ ISO به وقتِ UTC؛ در صورتِ خطا null. */
    private fun tehranDayOf(iso: String): String? = try {
        // Only the first 19 characters are parsed, the yyyy-MM-ddTHH:mm:ss part, so any fractional
        // seconds or zone suffix are dropped. The text is read as UTC, and its millis go to
        // PomodoroEngine.tehranDay so the result matches the day keys in Extras.weekDays. A null
        // parse or any thrown exception yields null, and load() then skips that sheet.
        java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }.parse(iso.take(19))?.let { ir.melmeno.app.ui.pomodoro.PomodoroEngine.tehranDay(it.time) }
    } catch (_: Exception) { null }

    /**
     * Null when the host activity is not MainActivity or the fragment is detached, which makes
     * every switchTab call site a no-op.
     */
    private fun main() = activity as? MainActivity

    /**
     * Uses requireContext, so it throws if reached after detach. It is only called from click
     * handlers on views built in render.
     */
    private fun go(cls: Class<*>) = startActivity(Intent(requireContext(), cls))

    /**
     * Rebuilds everything from scratch and returns quietly when the fragment has no context. Both
     * onViewCreated and load() call it.
     */
    private fun render(profile: JsonObject?, ex: Extras) {
        val context = context ?: return
        content.removeAllViews()
        val c = context
        // The name falls back from the profile to the name in TokenStore, then to empty. The title
        // below shows a placeholder while it is still blank.
        val name = profile?.str("name").orEmpty().ifBlank { TokenStore(context).userName ?: "" }
        val advisor = profile?.obj("advisorId")

        // ── هدر با حلقهٔ دور آواتار ──
        val header = hbox(context).apply {
            setPadding(dp(context, 2), dp(context, 4), dp(context, 2), dp(context, 12))
        }
        // Ring fill is profilePercent divided by 100, so four of the nine profile fields filled
        // gives 44 and a fraction of 0.44. Tapping it switches MainActivity to tab 4.
        val ring = ProgressRing(context).apply {
            layoutParams = LinearLayout.LayoutParams(dp(context, 50), dp(context, 50))
            fraction = profilePercent(profile) / 100f
            contentDescription = "پروفایل"
            setOnClickListener { main()?.switchTab(4) }
            addView(avatar(profile, name), FrameLayout.LayoutParams(-1, -1))
        }
        header.addView(ring)
        val greetCol = vbox(context).apply {
            layoutParams = lp(0, -2, 1f)
            setPadding(dp(context, 12), 0, 0, 0)
            addView(muted(context, greeting(), 13f))
            addView(title(context, name.ifBlank { "دانش‌آموز کوانتوم" }, 17f))
            // The advisor line appears only when the profile holds an advisorId object.
            if (advisor != null) addView(muted(context, "مشاور: " + advisor.str("name"), 11f))
        }
        header.addView(greetCol)
        content.addView(header)

        // ── استوری‌ها ──
        if (ex.stories.isNotEmpty()) {
            val strip = hbox(context)
            // The story's position i in this list is the value StoryViewerActivity.open receives.
            ex.stories.forEachIndexed { i, s ->
                strip.addView(vbox(context).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(dp(context, 66), -2)
                    setOnClickListener { StoryViewerActivity.open(context, i) }
                    // حلقهٔ گرادیان به‌دورِ دایره
                    addView(FrameLayout(context).apply {
                        setBackgroundResource(R.drawable.bg_circle_primary)
                        setPadding(dp(context, 2), dp(context, 2), dp(context, 2), dp(context, 2))
                        layoutParams = LinearLayout.LayoutParams(dp(context, 54), dp(context, 54))
                        addView(FrameLayout(c).apply {
                            setBackgroundResource(R.drawable.bg_glass_round)
                            val media = ir.melmeno.app.network.Urls.abs(s.str("mediaUrl"))
                            // A thumbnail loads only when Urls.abs gives a URL and the story is
                            // not a video. Otherwise the story's icon text is shown, or a sparkle
                            // when that text is blank or missing.
                            if (media != null && s.str("mediaType") != "video") {
                                val img = android.widget.ImageView(c).apply {
                                    scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                                }
                                addView(img, FrameLayout.LayoutParams(-1, -1))
                                // Glide is bound to the fragment, so pending image loads follow
                                // the fragment's lifecycle.
                                com.bumptech.glide.Glide.with(this@HomeFragment).load(media).circleCrop().into(img)
                            } else {
                                addView(text(c, s.str("icon")?.ifBlank { null } ?: "✨", 26f).apply { gravity = Gravity.CENTER },
                                    FrameLayout.LayoutParams(-1, -1))
                            }
                        }, FrameLayout.LayoutParams(-1, -1))
                    })
                    addView(text(context, s.str("title"), 11f, R.color.colorTextSecondary).apply {
                        gravity = Gravity.CENTER; maxLines = 1
                        setPadding(0, dp(context, 4), 0, 0)
                    })
                })
            }
            content.addView(hscroll(context, strip).apply { setPadding(0, 0, 0, dp(context, 10)) })
        }

        // The today card is always added, between the stories and the alert.
        content.addView(todayCard(ex))

        // ── هشدار زیرِ کارت امروز ──
        alert(profile, ex)?.let { content.addView(it) }

        // ── ابزارهای درس: ۸ کاشی ──
        fun tile(icon: Int, label: String, action: () -> Unit) = iconTile(context, icon, 0, label, action)
        content.addView(sectionHeader(context, "ابزارهای درس"))
        // Seven tiles open an activity through go(). The online exam tile instead passes an
        // OpenExamAction instance as its action.
        content.addView(tileCard(context, listOf(
            tile(R.drawable.ic_nav_answersheet, "پاسخ‌برگ") { go(AnswerSheetActivity::class.java) },
            tile(R.drawable.ic_nav_exam, "آزمون آنلاین", OpenExamAction(context)),
            tile(R.drawable.ic_konkur, "امتحان نهایی") { go(KonkurActivity::class.java) },
            tile(R.drawable.ic_todo, "کارهای امروز") { go(TodoActivity::class.java) },
            tile(R.drawable.ic_chart, "نتایج من") { go(ResultsActivity::class.java) },
            tile(R.drawable.ic_percent_calc, "درصدگیر") { go(PercentCalculatorActivity::class.java) },
            tile(R.drawable.ic_nav_rank, "تخمین رتبه") { go(RankEstimateActivity::class.java) },
            tile(R.drawable.ic_nav_saved_tips, "نکات من") { go(SavedTipsActivity::class.java) }
        )))

        // ── نکتهٔ امروز + ذخیره ──
        val tip = ex.tip?.takeIf { it.str("text").isNotBlank() }
        // The tip card is skipped when the tip is missing or its text is blank.
        if (tip != null) {
            content.addView(card(context, 14, 12).apply {
                addView(hbox(context).apply {
                    addView(text(context, "نکته‌ی امروز", 11f, R.color.colorPrimaryLight, true)
                        .apply { layoutParams = lp(0, -2, 1f) })
                    addView(android.widget.ImageView(context).apply {
                        setImageResource(R.drawable.ic_nav_saved_tips)
                        setColorFilter(col(c, R.color.colorTextMuted))
                        setPadding(dp(context, 6), dp(context, 6), dp(context, 6), dp(context, 6))
                        contentDescription = "ذخیره‌ی نکته"
                        layoutParams = LinearLayout.LayoutParams(dp(context, 32), dp(context, 32))
                        setOnClickListener {
                            // Saving runs in the view's lifecycle scope, so it is cancelled if the
                            // view is destroyed mid-save.
                            viewLifecycleOwner.lifecycleScope.launch { saveTip(context, tip) }
                        }
                    })
                })
                addView(secondary(context, tip.str("text"), 13f))
            })
        }
    }

    // ── آواتار زیرِ حلقهٔ پیشرفت: عکس پروفایل یا حرفِ اول روی دایرهٔ گرادیان ──
    private fun avatar(profile: JsonObject?, name: String): View {
        // The ring's child is a circle-cropped photo when Urls.abs resolves profilePhoto.
        // Otherwise it is the first character of the name, or a question mark for a blank name, in
        // white on the gradient circle.
        val c = requireContext()
        val box = FrameLayout(c).apply { setBackgroundResource(R.drawable.bg_circle_primary) }
        val photo = ir.melmeno.app.network.Urls.abs(profile?.str("profilePhoto"))
        if (photo != null) {
            box.addView(android.widget.ImageView(c).apply {
                scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            }, FrameLayout.LayoutParams(-1, -1))
            // The image view was just added as the box's only child, so getChildAt(0) is that
            // view.
            com.bumptech.glide.Glide.with(this)
                .load(photo).circleCrop()
                .into(box.getChildAt(0) as android.widget.ImageView)
        } else {
            box.addView(text(c, name.take(1).ifBlank { "؟" }, 17f, R.color.white, true)
                .apply { gravity = Gravity.CENTER }, FrameLayout.LayoutParams(-1, -1))
        }
        return box
    }

    // ── کارت گرادیانی «امروز» (پیشرفت + زنجیره + CTA) ──
    private fun todayCard(ex: Extras): View {
        val context = requireContext()
        // The whole card is clickable and switches to tab 1.
        val box = vbox(context, 16, 14, R.drawable.bg_today).apply {
            layoutParams = lp().apply { bottomMargin = dp(context, 12) }
            isClickable = true; isFocusable = true
            setOnClickListener { main()?.switchTab(1) }
        }
        val onGrad = R.color.white
        box.addView(text(context, "امروز · ${weekdayName()}", 11f, onGrad).apply { alpha = 0.85f })

        // Parts with a blank or missing subject are dropped. load() uses the same test to decide
        // whether todayPlan is kept at all.
        val parts = ex.todayPlan?.arr("parts")?.objs()?.filter { !it.str("subject").isNullOrBlank() }.orEmpty()
        val done = parts.count { it.bool("student_done") }
        val streak = ex.streak?.int("current") ?: 0
        // Branch order makes plan progress win over streak. With 4 parts and 4 done, the all-done
        // line shows; with 1 done, it reads one of four. With no parts and a streak of 3, the
        // streak line shows; otherwise the start prompt appears.
        box.addView(text(context, when {
            parts.isNotEmpty() && done == parts.size -> "همه‌ی ${fa(parts.size)} بخشِ برنامه‌ی امروز انجام شد"
            parts.isNotEmpty() -> "${fa(done)} از ${fa(parts.size)} بخشِ برنامه انجام شد"
            streak > 0 -> "${fa(streak)} روزه پشت سر هم تمرین کردی"
            else -> "زنجیره‌ی تمرینت رو شروع کن"
        }, 17f, onGrad, true).apply { setPadding(0, dp(context, 2), 0, 0) })

        if (parts.isNotEmpty()) {
            // The fraction is done over total, so 1 of 4 gives 0.25. The bar exists only when
            // there are parts, which also keeps the division away from zero.
            box.addView(progressBar(context, done.toFloat() / parts.size, R.drawable.bg_white_fill, 6, R.drawable.bg_white_track)
                .apply { layoutParams = lp(-1, dp(context, 6)).apply { topMargin = dp(context, 8) } })
        }

        // ردیف زنجیره + دات‌های هفت روزِ اخیر
        box.addView(hbox(context).apply {
            setPadding(0, dp(context, 10), 0, 0)
            addView(hbox(context).apply {
                setBackgroundResource(R.drawable.bg_white_chip)
                setPadding(dp(context, 9), dp(context, 3), dp(context, 10), dp(context, 3))
                layoutParams = lp(-2)
                addView(android.widget.ImageView(context).apply {
                    setImageResource(R.drawable.ic_flame)
                    setColorFilter(col(context, onGrad))
                    layoutParams = LinearLayout.LayoutParams(dp(context, 14), dp(context, 14)).apply { marginEnd = dp(context, 4) }
                })
                addView(text(context, when {
                    // The chip separates a streak already counted today from one still waiting on
                    // today's practice. A streak of zero shows the first-day text.
                    streak > 0 && ex.streak?.bool("doneToday") == true -> "${fa(streak)} روز پیاپی"
                    streak > 0 -> "${fa(streak)} روز · امروز مونده"
                    else -> "امروز اولین روز"
                }, 11f, onGrad, true).apply { layoutParams = lp(-2) })
            })
            // An empty weighted spacer pushes the dots to the far side of the row.
            addView(android.view.View(context), lp(0, 1, 1f))
            addView(hbox(context).apply {
                layoutParams = lp(-2)
                contentDescription = "۷ روزِ اخیر"
                val today = ir.melmeno.app.ui.pomodoro.PomodoroEngine.tehranDay()
                // The loop runs oldest to newest, from six days back to today. Each day key comes
                // from PomodoroEngine.tehranDay on now minus i whole days. A day in weekDays gets
                // the on dot; otherwise today gets the today dot and the rest get the off dot. The
                // last argument is 0 only for today's dot.
                for (i in 6 downTo 0) {
                    val day = ir.melmeno.app.ui.pomodoro.PomodoroEngine.tehranDay(System.currentTimeMillis() - i * 86400000L)
                    val ok = day in ex.weekDays
                    addView(dot(context, if (ok) R.drawable.dot_on else if (day == today) R.drawable.dot_today else R.drawable.dot_off,
                        9, if (i == 0) 0 else 5))
                }
            })
        })

        // CTA: اولین بخشِ انجام‌نشده را در پومودورو آماده می‌کند و به تب ۲ می‌رود
        val next = parts.firstOrNull { !it.bool("student_done") }
        // Subject and chapter are joined with a middle dot after blanks are dropped, so a part
        // with a subject but no chapter shows just the subject. With no unfinished part, the label
        // offers to start Pomodoro.
        val nextLabel = next?.let { "بعدی: " + listOf(it.str("subject"), it.str("chapter")).filter { s -> !s.isNullOrBlank() }.joinToString(" · ") } ?: "شروعِ پومودورو"
        box.addView(hbox(context, Gravity.CENTER).apply {
            setBackgroundResource(R.drawable.bg_cta_white)
            setPadding(dp(context, 12), dp(context, 10), dp(context, 12), dp(context, 10))
            layoutParams = lp().apply { topMargin = dp(context, 12) }
            isClickable = true; isFocusable = true
            setOnClickListener {
                // next is non-null only when parts is non-empty, and parts comes from todayPlan,
                // so the non-null assertion on todayPlan holds here. The tab switch happens even
                // without a next part.
                if (next != null) preparePart(ex.todayPlan!!, next)
                main()?.switchTab(2)
            }
            addView(android.widget.ImageView(context).apply {
                setImageResource(R.drawable.ic_play)
                setColorFilter(col(context, R.color.colorPrimary))
                layoutParams = LinearLayout.LayoutParams(dp(context, 16), dp(context, 16)).apply { marginEnd = dp(context, 6) }
            })
            addView(text(context, nextLabel, 13f, R.color.colorPrimary, true)
                .apply { layoutParams = lp(-2); maxLines = 1; ellipsize = android.text.TextUtils.TruncateAt.END })
        })
        return box
    }

    /** اگر تایمر در حال اجرا نیست، بخشِ برنامه را در پومودورو می‌گذارد و حالت را «کار» می‌کند. */
    private fun preparePart(plan: JsonObject, part: JsonObject) {
        val c = requireContext()
        // A running timer is left untouched, so tapping the call-to-action mid-session only
        // switches tabs.
        if (ir.melmeno.app.ui.pomodoro.PomodoroEngine.state(c).running) return
        // State is written first, and the phase is then read from a fresh state call, so the mode
        // check sees the update just made.
        ir.melmeno.app.ui.pomodoro.PomodoroEngine.updateState(c, preparePartUpdate(plan, part))
        if (ir.melmeno.app.ui.pomodoro.PomodoroEngine.state(c).phase != "work") {
            ir.melmeno.app.ui.pomodoro.PomodoroEngine.switchMode(c, "work")
        }
    }

    // ── یک هشدار به ترتیبِ اولویت: تماسِ مشاور، پایانِ طرح، نظرسنجی، مشاورهٔ فوری ──
    private fun alert(profile: JsonObject?, ex: Extras): View? {
        val context = requireContext()
        // The advisor-contact card wins whenever firstContact has a non-blank id. It returns at
        // once, so no lower-priority alert is built.
        ex.firstContact?.takeIf { !it.str("id").isNullOrBlank() }?.let { fc ->
            return card(context, 14, 12).apply {
                addView(hbox(context).apply {
                    addView(android.widget.FrameLayout(context).apply {
                        setBackgroundResource(R.drawable.bg_tint_primary)
                        layoutParams = LinearLayout.LayoutParams(dp(context, 38), dp(context, 38)).apply { marginEnd = dp(context, 12) }
                        addView(android.widget.ImageView(context).apply {
                            setImageResource(R.drawable.ic_call_phone)
                            setColorFilter(col(context, R.color.colorPrimaryLight))
                            layoutParams = android.widget.FrameLayout.LayoutParams(dp(context, 19), dp(context, 19), Gravity.CENTER)
                        })
                    })
                    addView(vbox(context).apply {
                        layoutParams = lp(0, -2, 1f)
                        addView(text(context, "${fc.str("advisorName")} باهات تماس گرفته؟", 13f, bold = true))
                        addView(muted(context, "جوابت به ما کمک می‌کنه کیفیتِ مشاوره رو پیگیری کنیم", 11f))
                    })
                })
                addView(hbox(context).apply {
                    setPadding(0, dp(context, 10), 0, 0)
                    listOf(true to "آره، تماس گرفت", false to "هنوز نه")
                        .forEach { (yes, label) ->
                            addView(button(context, label, if (yes) R.drawable.bg_button_primary else R.drawable.bg_button_glass) {
                                viewLifecycleOwner.lifecycleScope.launch {
                                    // Both buttons pass the same contact object to alertAction,
                                    // with yes set to true or false, inside the view lifecycle
                                    // scope.
                                    alertAction(context, fc, yes, this@HomeFragment)
                                }
                            }.apply { textSize = 13f; setPadding(dp(context, 14), dp(context, 8), dp(context, 14), dp(context, 8))
                                layoutParams = lp(0, -2, 1f).apply { marginEnd = if (yes) dp(context, 8) else 0 } })
                        }
                })
            }
        }
        // The plan alert is considered only when hasPlan is true. daysRemaining defaults to -1
        // when missing, which falls outside 0..5 and skips the alert. A value of 5 reads as ending
        // in five days, and 0 as already ended.
        ex.planStatus?.takeIf { it.bool("hasPlan") }?.let { st ->
            val days = st.int_("daysRemaining", -1)
            if (days in 0..5)
                return alertCard(context, R.drawable.ic_plans, R.drawable.bg_tint_orange, R.color.colorOrange,
                    if (days > 0) "طرحِ ${st.str("planName")} ${fa(days)} روز دیگه تموم می‌شه" else "طرحِ ${st.str("planName")} تموم شده",
                    "با تمدید، برنامه و مشاوره‌ات قطع نمی‌شه", "تمدید") { go(PlansActivity::class.java) }
        }
        // Reached only when neither the contact alert nor the plan alert applied.
        if (ex.pendingSurvey)
            return alertCard(context, R.drawable.ic_nav_survey, R.drawable.bg_tint_primary, R.color.colorPrimaryLight,
                "یه نظرسنجی منتظرِ توئه", "دو دقیقه وقت می‌گیره", "شروع") { go(SurveyActivity::class.java) }
        // The instant-consult offer shows only when nothing was booked and the profile has no
        // advisor. Since instantBooked defaults to true, a failed request hides it.
        if (!ex.instantBooked && profile?.obj("advisorId") == null)
            return alertCard(context, R.drawable.ic_zap, R.drawable.bg_tint_primary, R.color.colorPrimaryLight,
                "یه مشاوره‌ی فوری امتحان کن", "بدونِ خریدِ طرحِ ماهانه، با مشاورِ هم‌رشته‌ت صحبت کن", "رزرو") { go(InstantConsultActivity::class.java) }
        // With null, render adds nothing between the today card and the tiles.
        return null
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes this
     * Sunday-first list. Saturday gives index 6, the last name.
     */
    private fun weekdayName(): String =
        listOf("یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه")[
            java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Tehran")).get(java.util.Calendar.DAY_OF_WEEK) - 1]

    private fun greeting(): String {
        // The hour is read in Tehran time whatever the device zone is. Hours 5–11 give morning,
        // 12–16 noon and 17–20 evening; every other hour, including 0–4, gives night.
        val h = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Tehran")).get(java.util.Calendar.HOUR_OF_DAY)
        return when (h) {
            in 5..11 -> "صبح بخیر"; in 12..16 -> "ظهر بخیر"; in 17..20 -> "عصر بخیر"; else -> "شب بخیر"
        }
    }

    // ── داده‌های کمکیِ نمای خانه ──
    class Extras(
        var stories: List<JsonObject> = emptyList(),
        var planStatus: JsonObject? = null,
        var tip: JsonObject? = null,
        var firstContact: JsonObject? = null,
        var todayPlan: JsonObject? = null,
        var streak: JsonObject? = null,
        var weekDays: Set<String> = emptySet(),
        var instantBooked: Boolean = true,
        var pendingSurvey: Boolean = false
    )

    /**
     * Returns without doing anything when the fragment has no context.
     */
    internal fun load() {
        val ctx = context ?: return
        lastLoad = System.currentTimeMillis()
        /**
         * The spinner is forced on only when there is no cache. With a cache, the cached view
         * stays up, and a swipe shows its own spinner.
         */
        if (cache == null) refresh.isRefreshing = true
        viewLifecycleOwner.lifecycleScope.launch {
            // یازده درخواستِ همزمان؛ نتیجه‌ها به ترتیب خوانده می‌شوند
            val profileD = async { profileD(ctx) }
            val storiesD = async { storiesD(ctx) }
            val planD = async { planD(ctx) }
            val tipD = async { tipD(ctx) }
            val firstContactD = async { fcD(ctx) }
            val todayD = async { todayD(ctx) }
            val statsD = async { statsD(ctx) }
            val pomoDaysD = async { pomoDaysD(ctx) }
            val sheetsD = async { sheetsD(ctx) }
            val icD = async { icD(ctx) }
            val surveyD = async { surveyD(ctx) }

            val profile = profileD.await().obj
            val ex = Extras()
            ex.stories = storiesD.await().arr?.objs().orEmpty()
            ex.planStatus = planD.await().obj
            ex.tip = tipD.await().obj
            ex.firstContact = firstContactD.await().obj

            // A plan with no part carrying a subject is stored as null, so todayCard falls back to
            // the streak text.
            ex.todayPlan = todayD.await().obj
                ?.takeIf { it.arr("parts")?.objs()?.any { p -> !p.str("subject").isNullOrBlank() } == true }
            // The stats result feeds the streak shown on the card. It also feeds PomodoroEngine's
            // count for today, through setTodayDone.
            val st = statsD.await().obj
            ex.streak = st?.obj("streak")
            // شمارِ امروزِ پومودورو از سرور
            st?.let { ir.melmeno.app.ui.pomodoro.PomodoroEngine.setTodayDone(ctx, it.int("today")) }
            // Practice days are the union of the Pomodoro day strings and the Tehran days of
            // answer sheet creation times. A sheet with a blank or unparsable date adds nothing,
            // and duplicate days collapse in the set.
            ex.weekDays = buildSet {
                pomoDaysD.await().arr?.strs()?.let { addAll(it) }
                sheetsD.await().arr?.objs()?.forEach {              // پاسخ‌برگ‌ها هم روزِ تمرین حساب می‌شوند
                    it.str("createdAt")?.takeIf { s -> s.isNotBlank() }
                        ?.let { s -> tehranDayOf(s)?.let(::add) }
                }
            }
            // A missing object or field counts as booked, which hides the instant-consult alert.
            ex.instantBooked = icD.await().obj?.bool("hasBooked", true) ?: true
            // نظرسنجیِ در انتظار: آرایهٔ ناتهی، یا شیئی با _id یا فهرستِ surveys
            val sv = surveyD.await(); ex.pendingSurvey = when {
                // A successful non-empty array wins. A missing object means no survey. Otherwise,
                // an object with _id or a non-empty surveys array counts as pending.
                sv.ok && (sv.arr?.size() ?: 0) > 0 -> true
                sv.obj == null -> false
                sv.obj?.has("_id") == true || sv.obj.arr("surveys").size() > 0 -> true
                else -> false
            }

            // If the fragment was removed while waiting, neither the views nor TokenStore are
            // touched.
            if (!isAdded) return@launch
            // Cleared after every completed load, including one started by a swipe.
            refresh.isRefreshing = false
            if (profile != null) {
                TokenStore(ctx).apply {
                    // Advisor id and name are stored only when the profile has an advisor. Without
                    // one, any earlier stored values are left as they are.
                    profile.obj("advisorId")?.let { a -> advisorId = a.str("_id"); advisorName = a.str("name") }
                }
                // یک‌بار: اگر کدِ ملّی خالی است، فرمِ آن باز شود
                if (!nationalIdCheckDone) {
                    // The flag is set before launching, so later loads in this instance never
                    // reopen the form.
                    nationalIdCheckDone = true
                    if (profile.str("nationalId").isNullOrBlank())
                        nationalIdLauncher.launch(Intent(ctx, NationalIdActivity::class.java))
                }
            }
            // Only a loaded profile is cached. A failed profile request keeps the previous cache,
            // yet still renders with the fresh Extras and a null profile.
            if (profile != null) cache = profile to ex
            render(profile, ex)
        }
    }

    /**
     * A per-instance flag, so a recreated fragment checks again. The launcher below is registered
     * during construction, as the Activity Result API requires before the fragment starts. It
     * reloads whatever result the form returns.
     */
    private var nationalIdCheckDone = false

    /** فرمِ کدِ ملّی؛ پس از بازگشت، تازه‌سازیِ کامل. */
    private val nationalIdLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { load() }

    /**
     * cache lives in the companion, so it outlives fragment instances and is shared by all of them
     * until clearCache() empties it.
     */
    companion object {
        /** حافظهٔ نمای خانه. */
        private var cache: Pair<JsonObject, Extras>? = null

        /** درصدِ تکمیلِ پروفایل. */
        fun profilePercent(profile: JsonObject?): Int {
            // A null profile scores zero.
            if (profile == null) return 0
            val fields = listOf("profilePhoto", "nationalId", "grade", "field", "birthDate", "email", "province", "city", "schoolType")
            // Integer math truncates. Four of nine fields filled gives 400 / 9 = 44, and all nine
            // gives 100.
            return fields.count { !profile.str(it).isNullOrBlank() } * 100 / fields.size
        }

        /**
         * After this, the next load() forces the spinner again and onViewCreated draws the empty
         * defaults.
         */
        fun clearCache() { cache = null }
    }
}
