/*
 * Lists active university majors for one of three field tabs, with on-device text search. A tab
 * tap changes field and refetches; typing only re-filters the cached majors. load remembers which
 * field it asked for and keeps the response only if that field is still selected, so a slow reply
 * for an earlier tab can't overwrite the current list. Each card opens MajorDetailActivity with
 * the major's _id.
 */
package ir.melmeno.app.ui.student

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityMajorsBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.Urls
import ir.melmeno.app.network.model.MajorSummary
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.col
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/** فهرستِ رشته‌های دانشگاهی به تفکیکِ گروهِ آزمایشی، با جستجو. */
class MajorsActivity : GlassActivity() {

    private lateinit var binding: ActivityMajorsBinding
    /**
     * The selected tab's value, sent as-is to getActiveMajors; the first tab's value is selected
     * at start.
     */
    private var field = "ریاضی"
    private var majors: List<MajorSummary> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMajorsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Pairs each tab view with the value it selects; paintTabs highlights the pair that
        // matches field.
        val tabs = listOf(binding.tabMath to "ریاضی", binding.tabExperimental to "تجربی", binding.tabHumanities to "انسانی")
        fun paintTabs() = tabs.forEach { (tv, f) -> paint(tv, f == field) }
        // Tapping the tab that is already selected does nothing. Otherwise field changes before
        // the repaint and load, so both see the new value.
        tabs.forEach { (tv, f) -> tv.setOnClickListener { if (field != f) { field = f; paintTabs(); load() } } }
        paintTabs()

        binding.searchInput.doAfterTextChanged { render() }
        binding.swipeRefresh.setOnRefreshListener { load() }
        load()
    }

    private fun paint(tv: TextView, on: Boolean) {
        // Background 0 clears it, so unselected tabs show no segment shape.
        tv.setBackgroundResource(if (on) R.drawable.bg_segment_on else 0)
        tv.setTextColor(col(this, if (on) R.color.white else R.color.colorTextSecondary))
    }

    private fun load() {
        binding.swipeRefresh.isRefreshing = true
        // Captured before the request, so the response can be checked against field when it
        // arrives.
        val f = field
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(this@MajorsActivity).getActiveMajors(f)
                if (res.isSuccessful && f == field) majors = res.body().orEmpty()
                else Toast.makeText(this@MajorsActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@MajorsActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
            render()
        }
    }

    private fun render() {
        val q = binding.searchInput.text.toString().trim()
        // The query is a case-sensitive substring of the title or the description; a blank query
        // keeps every major.
        val list = majors.filter { q.isEmpty() || it.title.contains(q) || it.description.orEmpty().contains(q) }
        val box = binding.itemsContainer
        box.removeAllViews()
        binding.emptyStateText.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        for (m in list) {
            val c = card(this, 0, 0, 12)
            c.setOnClickListener {
                startActivity(Intent(this, MajorDetailActivity::class.java).putExtra(MajorDetailActivity.EXTRA_MAJOR_ID, m._id))
            }
            // The cover is added only when Urls.abs yields a URL. It is full width, 140dp high and
            // cropped to fill.
            Urls.abs(m.coverImage)?.let { url ->
                val iv = ImageView(this).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP; layoutParams = lp(-1, dp(this@MajorsActivity, 140)); clipToOutline = true
                }
                Glide.with(this).load(url).into(iv); c.addView(iv)
            }
            val body = vbox(this, 16, 12)
            body.addView(title(this, m.title, 15.5f))
            // Blank descriptions are skipped, and long ones are cut at three lines.
            m.description?.takeIf { it.isNotBlank() }?.let { body.addView(secondary(this, it, 13f).apply { maxLines = 3 }) }
            c.addView(body)
            box.addView(c)
        }
    }
}
