/*
 * Lists public advisors and narrows them on the device. One fetch fills advisors; every chip tap
 * or search edit re-runs render. render repaints the chips, filters by gender, free capacity and
 * search text, optionally sorts by rating, and rebuilds the rows. isFull drives both the
 * availability filter and the label on each row, and tapping a row opens AdvisorProfileActivity
 * with that advisor's _id.
 */
package ir.melmeno.app.ui.student

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdvisorsBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.Urls
import ir.melmeno.app.network.model.PublicAdvisor
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.col
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.faNum
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/** فهرستِ مشاوران با جستجو و فیلترِ جنسیت، ظرفیت و مرتب‌سازی بر اساسِ امتیاز. */
class AdvisorsActivity : GlassActivity() {

    companion object {
        /**
         * This optional intent extra is passed straight to getPublicAdvisors; getStringExtra gives
         * null when it is absent.
         */
        const val EXTRA_FIELD = "extra_field"
    }

    private lateinit var binding: ActivityAdvisorsBinding
    /**
     * Holds the last successfully fetched list. render only filters this copy, so changing a
     * filter makes no network call.
     */
    private var advisors: List<PublicAdvisor> = emptyList()
    /**
     * null means every gender; otherwise it is compared by equality with each advisor's gender
     * string.
     */
    private var gender: String? = null
    private var onlyAvailable = false
    private var byRating = false
    /**
     * Base student capacity indexed by advisorLevel: level 0 holds 2 and level 5 holds 12.
     */
    private val baseCapacity = listOf(2, 4, 6, 8, 10, 12)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdvisorsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.chipGenderAll.setOnClickListener { gender = null; render() }
        binding.chipGenderMale.setOnClickListener { gender = "مرد"; render() }
        binding.chipGenderFemale.setOnClickListener { gender = "زن"; render() }
        binding.chipAvailable.setOnClickListener { onlyAvailable = !onlyAvailable; render() }
        binding.chipSortRating.setOnClickListener { byRating = !byRating; render() }
        binding.searchInput.doAfterTextChanged { render() }
        binding.swipeRefresh.setOnRefreshListener { load() }
        // render runs before the fetch, so the chips are painted and the empty text shows while
        // loading.
        render()
        load()
    }

    private fun load() {
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(this@AdvisorsActivity).getPublicAdvisors(intent.getStringExtra(EXTRA_FIELD))
                // On an error response advisors keeps its previous value, so the last good list
                // stays visible.
                if (res.isSuccessful) advisors = res.body().orEmpty()
                else Toast.makeText(this@AdvisorsActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@AdvisorsActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
            // Placed after try/finally, so it also runs after an error response or a caught
            // exception.
            render()
        }
    }

    /**
     * Capacity is the base for the level plus extraCapacity, and null counts read as 0. Example:
     * level 3 with extraCapacity 2 gives 8 + 2 = 10, so 10 students counts as full. Level 9 is out
     * of range and falls back to 2.
     */
    private fun isFull(a: PublicAdvisor): Boolean {
        val level = a.advisorLevel ?: 0
        val capacity = (if (level in baseCapacity.indices) baseCapacity[level] else 2) + (a.extraCapacity ?: 0)
        return (a.studentsCount ?: 0) >= capacity
    }

    /**
     * Shared toggle look: the highlighted fill with white text when on, the plain segment with
     * secondary text when off.
     */
    private fun paint(tv: TextView, on: Boolean) {
        tv.setBackgroundResource(if (on) R.drawable.bg_segment_on else R.drawable.bg_segment)
        tv.setTextColor(col(this, if (on) R.color.white else R.color.colorTextSecondary))
    }

    private fun render() {
        paint(binding.chipGenderAll, gender == null)
        paint(binding.chipGenderMale, gender == "مرد")
        paint(binding.chipGenderFemale, gender == "زن")
        paint(binding.chipAvailable, onlyAvailable)
        paint(binding.chipSortRating, byRating)

        // Search is a case-sensitive substring match on name, workField or field. A query that is
        // blank after trimming matches everyone.
        val q = binding.searchInput.text.toString().trim()
        var list = advisors.filter {
            (gender == null || it.gender == gender) && (!onlyAvailable || !isFull(it)) &&
                (q.isEmpty() || it.name.orEmpty().contains(q) || it.workField.orEmpty().contains(q) || it.field.orEmpty().contains(q))
        }
        // The sort is stable, so equal ratings keep server order; a null rating sorts as 0.
        if (byRating) list = list.sortedByDescending { it.advisorRating ?: 0.0 }

        val box = binding.itemsContainer
        box.removeAllViews()
        binding.emptyStateText.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        // Separates "nothing was loaded" from "everything was filtered out".
        binding.emptyStateText.text = getString(if (advisors.isEmpty()) R.string.advisors_empty else R.string.advisors_no_match)
        for (a in list) box.addView(row(a))
    }

    private fun row(a: PublicAdvisor): View {
        val c = card(this)
        c.setOnClickListener {
            startActivity(Intent(this, AdvisorProfileActivity::class.java).putExtra(AdvisorProfileActivity.EXTRA_ADVISOR_ID, a._id))
        }
        val row = hbox(this)
        val avatar = ImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams(dp(this@AdvisorsActivity, 52), dp(this@AdvisorsActivity, 52)).apply { marginEnd = dp(this@AdvisorsActivity, 12) }
            setBackgroundResource(R.drawable.bg_circle_glass)
        }
        // With no usable photo URL nothing is loaded, and the glass circle background stays as the
        // placeholder.
        Urls.abs(a.profilePhoto)?.let { Glide.with(this).load(it).circleCrop().into(avatar) }
        row.addView(avatar)
        val info = vbox(this).apply { layoutParams = lp(0, -2, 1f) }
        info.addView(title(this, a.name.orEmpty(), 15f))
        a.workField?.takeIf { it.isNotBlank() }?.let { info.addView(muted(this, "مشاور $it", 12f)) }
        val rating = a.advisorRating ?: 0.0
        info.addView(muted(this, "★ ${faNum(rating)} · ${fa(a.reviewCount ?: 0)} نظر", 12f))
        row.addView(info)
        // This uses the same isFull check as the availability filter, so the label always agrees
        // with it.
        row.addView(if (isFull(a)) text(this, "تکمیل", 12f, R.color.colorRed, true)
                    else text(this, "ظرفیت دارد", 12f, R.color.colorGreen, true))
        c.addView(row)
        return c
    }
}
