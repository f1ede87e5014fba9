package ir.melmeno.app.ui.main

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ir.melmeno.app.R
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.SchedulePart
import ir.melmeno.app.network.model.ScheduleDetail
import ir.melmeno.app.network.model.StudentReportRequest
import ir.melmeno.app.network.model.StudentReportUpdate
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.scrollBody
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.sectionHeader
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/**
 * برگهٔ برنامه: آخرین برنامهٔ هفتگیِ مشاور برای دانش‌آموز، روز به روز،
 * با تیکِ «انجام دادم» برای هر بخش که به گزارشِ دانش‌آموز می‌رود.
 */
class ScheduleFragment : Fragment() {

    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var content: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val (refresh, _, body) = scrollBody(requireContext())
        refresh.setOnRefreshListener { load() }
        this.refresh = refresh
        this.content = body
        return refresh
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        load()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) load()
    }

    private fun load() {
        refresh.isRefreshing = true
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val api = ApiClient.get(requireContext())
                // The server lists the student's plans newest first.
                val latest = api.getSchedules().body()?.firstOrNull()
                render(latest?.let { api.getScheduleDetail(it._id).body() })
            } catch (e: Exception) {
                context?.toast(getString(R.string.login_error_network))
            } finally {
                refresh.isRefreshing = false
            }
        }
    }

    private fun tick(plan: ScheduleDetail, dayIndex: Int, partIndex: Int, done: Boolean) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val resp = ApiClient.get(requireContext())
                    .updateStudentReport(plan._id, StudentReportRequest(listOf(StudentReportUpdate(dayIndex, partIndex, done))))
                val body = resp.body()
                if (resp.isSuccessful && body != null) render(body)
                else context?.toast(getString(R.string.admin_error_generic))
            } catch (e: Exception) {
                context?.toast(getString(R.string.login_error_network))
            }
        }
    }

    private fun render(plan: ScheduleDetail?) {
        val ctx = context ?: return
        content.removeAllViews()
        content.addView(sectionHeader(ctx, getString(R.string.schedule_title)))
        if (plan == null) {
            content.addView(ctx.empty(getString(R.string.schedule_empty), "📅"))
            return
        }
        plan.days.orEmpty().forEachIndexed { di, day ->
            content.addView(ctx.text(listOfNotNull(day.day_name, day.date?.let(::fa)).joinToString("  "), 13.5f,
                R.color.colorPrimaryLight, true).apply { setPadding(ctx.dp(4), ctx.dp(14), ctx.dp(4), ctx.dp(8)) })
            if (day.parts.isNullOrEmpty()) content.addView(ctx.muted("— ${getString(R.string.advisor_schedule_free_day)} —"))
            day.parts.orEmpty().forEachIndexed { pi, part -> content.addView(partRow(plan, di, pi, part)) }
        }
    }

    private fun partRow(plan: ScheduleDetail, di: Int, pi: Int, part: SchedulePart): View {
        val ctx = requireContext()
        val done = part.student_done == true
        return ctx.card(14, 12, 8).apply {
            addView(ctx.hbox().apply {
                addView(ctx.text(if (done) "✓" else "", 18f, R.color.white, true).apply {
                    gravity = Gravity.CENTER
                    contentDescription = "انجام دادم"
                    setBackgroundResource(if (done) R.drawable.bg_button_green else R.drawable.bg_glass_round)
                    layoutParams = LinearLayout.LayoutParams(ctx.dp(40), ctx.dp(40)).apply { marginEnd = ctx.dp(12) }
                    setOnClickListener { tick(plan, di, pi, !done) }
                })
                addView(ctx.vbox().apply {
                    layoutParams = lp(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    addView(ctx.title(part.subject?.takeIf { it.isNotBlank() } ?: "—", 15f))
                    listOfNotNull(part.chapter, part.subChapter).filter { it.isNotBlank() }.joinToString(" — ")
                        .takeIf { it.isNotBlank() }?.let { addView(ctx.muted(it)) }
                    part.pageRange?.takeIf { it.isNotBlank() }?.let { addView(ctx.muted("صفحات " + fa(it))) }
                    listOfNotNull(part.start_time, part.end_time).filter { it.isNotBlank() }.joinToString(" تا ")
                        .takeIf { it.isNotBlank() }?.let { addView(ctx.muted(fa(it), 12f)) }
                    part.description?.takeIf { it.isNotBlank() }?.let { addView(ctx.secondary(it)) }
                })
            })
        }
    }
}
