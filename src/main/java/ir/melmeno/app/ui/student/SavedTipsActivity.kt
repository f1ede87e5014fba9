/*
 * Shows the user's saved daily tips with starred ones on top; each card has a star chip and a
 * delete chip that asks for confirmation. load fetches and renders. Both chips go through act,
 * which runs one ApiService call, shows a toast on failure and then reloads. The screen is
 * therefore redrawn from the server's state rather than patched card by card.
 */
package ir.melmeno.app.ui.student

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivitySavedTipsBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.ApiService
import ir.melmeno.app.network.model.SavedTip
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.content.faDate
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.text
import kotlinx.coroutines.launch
import retrofit2.Response

/** نکته‌های روزِ ذخیره‌شده: ستاره‌دارها اول، با ستاره‌زدن و حذف. */
class SavedTipsActivity : GlassActivity() {

    private lateinit var binding: ActivitySavedTipsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySavedTipsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.swipeRefresh.setOnRefreshListener { load() }
        // Loads once here; later refreshes come from pull-to-refresh or from act.
        load()
    }

    private fun load() {
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(this@SavedTipsActivity).getSavedTips()
                // Only a successful response re-renders; on failure the previous cards stay.
                if (res.isSuccessful) render(res.body().orEmpty())
                else Toast.makeText(this@SavedTipsActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@SavedTipsActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun render(tips: List<SavedTip>) {
        val box = binding.itemsContainer
        box.removeAllViews()
        binding.emptyStateText.visibility = if (tips.isEmpty()) View.VISIBLE else View.GONE
        // Sorting a Boolean in descending order puts true first, and the sort is stable. Starred
        // tips lead and each group keeps server order; a null starred counts as not starred.
        for (t in tips.sortedByDescending { it.starred == true }) {
            val c = card(this)
            c.addView(text(this, t.tipText, 14f))
            val row = hbox(this).apply { setPadding(0, dp(this@SavedTipsActivity, 8), 0, 0) }
            row.addView(muted(this, t.savedAt?.let { faDate(it) }.orEmpty(), 11.5f).apply { layoutParams = lp(0, -2, 1f) })
            // The chip is drawn active when the tip is starred; a tap sends starSavedTip with this
            // tip's _id.
            row.addView(chip(this, if (t.starred == true) "⭐" else "☆", t.starred == true) { act { starSavedTip(t._id) } })
            row.addView(chip(this, "🗑") {
                // Only the dialog's positive button sends deleteSavedTip.
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.saved_tips_delete_confirm))
                    .setPositiveButton(getString(R.string.exam_confirm_yes)) { _, _ -> act { deleteSavedTip(t._id) } }
                    .setNegativeButton(getString(R.string.exam_confirm_no), null)
                    .show()
            })
            c.addView(row)
            box.addView(c)
        }
    }

    /** یک فراخوانیِ تغییردهنده، سپس بارگذاریِ دوباره. */
    private fun act(call: suspend ApiService.() -> Response<*>) {
        // The call runs with ApiService as its receiver, so callers name the endpoint directly.
        // Response<*> lets any endpoint's result be checked just for isSuccessful.
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(this@SavedTipsActivity).call()
                if (!res.isSuccessful) Toast.makeText(this@SavedTipsActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@SavedTipsActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
            // This reloads whether the call succeeded, returned an error or threw.
            load()
        }
    }
}
