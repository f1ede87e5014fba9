/*
 * Fetches the advisor FAQ from the API and shows each entry as a card, with a bold question above
 * its answer, rebuilding the list on pull-to-refresh. onCreate wires the refresh gesture and
 * starts the first load. loadFaq runs the request in a coroutine. On success renderList replaces
 * the container's contents, adding one card per item from buildCard.
 */
package ir.melmeno.app.ui.advisor

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdvisorFaqBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.FaqItem
import ir.melmeno.app.ui.base.GlassActivity

import kotlinx.coroutines.launch

class AdvisorFaqActivity : GlassActivity() {

    private lateinit var binding: ActivityAdvisorFaqBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdvisorFaqBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.swipeRefresh.setOnRefreshListener { loadFaq() }
        loadFaq()
    }

    private fun loadFaq() {
        // Set here so the spinner also shows for the first load, not only after a pull. The
        // finally block clears it whether the request succeeds, returns an HTTP error or throws.
        binding.swipeRefresh.isRefreshing = true
        // lifecycleScope cancels this coroutine when the activity is destroyed, so code after the
        // request does not run against a finished screen.
        lifecycleScope.launch {
            try {
                val resp = ApiClient.get(this@AdvisorFaqActivity).getAdvisorFaq()
                if (resp.isSuccessful) {
                    // A successful response with no body is treated as an empty list, which shows
                    // the empty-state text and no cards.
                    renderList(resp.body() ?: emptyList())
                } else {
                    Toast.makeText(this@AdvisorFaqActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdvisorFaqActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun renderList(items: List<FaqItem>) {
        binding.emptyStateText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // Old cards are removed first so repeated loads replace the list instead of appending
        // duplicates.
        binding.itemsContainer.removeAllViews()
        for (item in items) {
            binding.itemsContainer.addView(buildCard(item))
        }
    }

    private fun buildCard(item: FaqItem): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(10) }
        }
        card.addView(TextView(this).apply {
            text = "\u2753 ${item.question}"
            setTextColor(ContextCompat.getColor(this@AdvisorFaqActivity, R.color.colorTextPrimary))
            textSize = 13.5f
            setTypeface(typeface, Typeface.BOLD)
        })
        card.addView(TextView(this).apply {
            text = item.answer
            setTextColor(ContextCompat.getColor(this@AdvisorFaqActivity, R.color.colorTextSecondary))
            textSize = 12.5f
            setPadding(0, dp(8), 0, 0)
        })
        return card
    }

    /**
     * Converts dp to pixels by truncating the scaled value. For example, 14 at density 2.75 gives
     * 38.5, which becomes 38.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()
}
