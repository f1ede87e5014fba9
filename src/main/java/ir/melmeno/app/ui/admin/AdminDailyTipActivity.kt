/*
 * Admin screen that fetches daily tips from the API and rebuilds the whole card list in code on
 * every load. Creating or deleting a tip never edits the list in place: a successful call triggers
 * loadTips again, so the order and the first-card badge come from the server's reply. Network
 * calls run in lifecycleScope coroutines. Each failure path shows a short toast instead of
 * changing the list.
 */
package ir.melmeno.app.ui.admin

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.graphics.drawable.GradientDrawable

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdminDailyTipBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.TextItem
import ir.melmeno.app.network.model.TextItemRequest
import ir.melmeno.app.ui.base.GlassActivity

import kotlinx.coroutines.launch

/**
 * Admin screen: list, add and delete daily tips. The first entry in the list
 * gets a small green "today" badge.
 */
class AdminDailyTipActivity : GlassActivity() {

    /**
     * Assigned in onCreate before any listener or load can run. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityAdminDailyTipBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminDailyTipBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Pull-to-refresh and the initial load share loadTips, so both drive the same refreshing
        // indicator.
        binding.swipeRefresh.setOnRefreshListener { loadTips() }
        binding.addButton.setOnClickListener { addTip() }

        loadTips()
    }

    private fun loadTips() {
        // The indicator is turned on before the coroutine starts. The finally block clears it
        // after success, an HTTP error or an exception.
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val response = ApiClient.get(this@AdminDailyTipActivity).getDailyTips()
                // A null body becomes an empty list, which shows the empty-state text instead of
                // failing.
                if (response.isSuccessful) renderList(response.body().orEmpty())
                else Toast.makeText(this@AdminDailyTipActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                // Any thrown exception here is reported as a network error. The old cards stay on
                // screen unchanged.
                Toast.makeText(this@AdminDailyTipActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun renderList(items: List<TextItem>) {
        binding.emptyStateText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // Clearing first keeps repeated loads from stacking duplicate cards under the old ones.
        binding.itemsContainer.removeAllViews()
        items.forEachIndexed { index, item ->
            // The first item is shown as today's tip.
            val isToday = index == 0
            binding.itemsContainer.addView(buildCard(item, isToday))
        }
    }

    /**
     * Builds one card as a vertical stack: an optional badge, then the tip text, then a delete
     * button.
     */
    private fun buildCard(item: TextItem, isToday: Boolean): View {
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(10) }
        }

        if (isToday) {
            container.addView(TextView(this).apply {
                text = getString(R.string.daily_tip_today_badge)
                setTextColor(ContextCompat.getColor(this@AdminDailyTipActivity, R.color.colorGreen))
                textSize = 10.5f
                setPadding(0, 0, 0, dp(6))
            })
        }

        container.addView(TextView(this).apply {
            text = item.text
            setTextColor(ContextCompat.getColor(this@AdminDailyTipActivity, R.color.colorTextPrimary))
            textSize = 13f
        })

        container.addView(TextView(this).apply {
            text = getString(R.string.admin_action_delete)
            textSize = 11f
            setPadding(dp(10), dp(6), dp(10), dp(6))
            val colorRed = ContextCompat.getColor(this@AdminDailyTipActivity, R.color.colorRed)
            setTextColor(colorRed)
            // Each delete button gets its own rounded drawable: input-colored fill, 8dp corners
            // and a 1dp red border matching the text.
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(this@AdminDailyTipActivity, R.color.colorBgInput))
                cornerRadius = dp(8).toFloat()
                setStroke(dp(1), colorRed)
            }
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(10) }
            // The lambda captures this card's item, so the dialog and the delete target the tip
            // shown on this card.
            setOnClickListener { confirmDelete(item) }
        })

        return container
    }

    private fun addTip() {
        // Trimming makes whitespace-only input count as empty, so it is rejected before any
        // request.
        val text = binding.newTipInput.text.toString().trim()
        if (text.isEmpty()) {
            Toast.makeText(this, getString(R.string.quotes_error_empty), Toast.LENGTH_SHORT).show()
            return
        }
        lifecycleScope.launch {
            try {
                val response = ApiClient.get(this@AdminDailyTipActivity).createDailyTip(TextItemRequest(text))
                if (response.isSuccessful) {
                    // The input is cleared only on success, so a failed tip stays in the field for
                    // another try.
                    binding.newTipInput.setText("")
                    loadTips()
                } else {
                    Toast.makeText(this@AdminDailyTipActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdminDailyTipActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Deletion happens only through the positive button. The null negative listener just dismisses
     * the dialog.
     */
    private fun confirmDelete(item: TextItem) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.admin_action_delete))
            .setMessage(getString(R.string.quotes_delete_confirm))
            .setPositiveButton(getString(R.string.exam_confirm_yes)) { _, _ -> deleteTip(item) }
            .setNegativeButton(getString(R.string.exam_confirm_no), null)
            .show()
    }

    private fun deleteTip(item: TextItem) {
        lifecycleScope.launch {
            try {
                // Uses the _id from the last loaded list. A failed delete leaves the list as it
                // was.
                val response = ApiClient.get(this@AdminDailyTipActivity).deleteDailyTip(item._id)
                if (response.isSuccessful) loadTips()
                else Toast.makeText(this@AdminDailyTipActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@AdminDailyTipActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Scales by screen density and truncates. For example, at density 2.75, dp(14) gives 38.5,
     * which becomes 38 pixels.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
