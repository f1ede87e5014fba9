/*
 * Displays pending reviews fetched from the server as cards built in code, each with approve and
 * reject buttons. Both onCreate and swipe-to-refresh call loadReviews, which fetches the list and
 * hands it to renderList; renderList swaps the container's children for one card per review.
 * Approve calls the API at once, while reject first asks for confirmation in a dialog and then
 * deletes. Each successful action reloads the list so the screen follows the server state.
 * Unsuccessful responses show a generic admin error toast, and thrown exceptions show a network
 * error toast.
 */
package ir.melmeno.app.ui.admin

import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdminReviewsBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.PendingReview
import ir.melmeno.app.ui.base.GlassActivity

import kotlinx.coroutines.launch

/**
 * Lists pending advisor reviews with approve and reject actions. The card layout is
 * built in code and {@code ApiService} is called directly.
 */
class AdminReviewsActivity : GlassActivity() {

    /**
     * Assigned in onCreate before the first loadReviews call, since every other method reads views
     * through it.
     */
    private lateinit var binding: ActivityAdminReviewsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminReviewsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The same loader serves pull-to-refresh and the first load, so both paths render
        // identically.
        binding.swipeRefresh.setOnRefreshListener { loadReviews() }
        loadReviews()
    }

    private fun loadReviews() {
        // Set by hand so the spinner also appears on the first load and after approve or reject,
        // not only when the user pulls.
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdminReviewsActivity)
                val response = api.getPendingReviews()
                if (response.isSuccessful) {
                    // A successful response with no body is treated as an empty list, which shows
                    // the empty-state text.
                    renderList(response.body() ?: emptyList())
                } else {
                    Toast.makeText(this@AdminReviewsActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (_: Exception) {
                // Any exception from the client or the call, such as a connection failure, lands
                // here instead of crashing the activity.
                Toast.makeText(this@AdminReviewsActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after success, error or exception, so the spinner never stays on.
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun renderList(items: List<PendingReview>) {
        binding.emptyStateText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // Clearing first keeps a reload from appending duplicate cards under the old ones.
        binding.reviewsContainer.removeAllViews()
        items.forEach { binding.reviewsContainer.addView(buildReviewCard(it)) }
    }

    private fun buildReviewCard(review: PendingReview): View {
        val ctx = this
        val card = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(10) }
        }

        card.addView(TextView(ctx).apply {
            // Student name, arrow, advisor name, with a dash for either side that is missing; a
            // review with student "A" and no advisor shows "A ← —".
            text = "${review.student?.name ?: "—"} ← ${review.advisor?.name ?: "—"}"
            setTextColor(ContextCompat.getColor(ctx, R.color.colorTextPrimary))
            textSize = 13.5f
            setTypeface(typeface, Typeface.BOLD)
        })
        card.addView(TextView(ctx).apply {
            // A null comment leaves the body line blank rather than printing "null".
            text = review.comment.orEmpty()
            setTextColor(ContextCompat.getColor(ctx, R.color.colorTextSecondary))
            textSize = 12.5f
            setPadding(0, dp(6), 0, 0)
        })

        val actions = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(10) }
        }
        // Each lambda captures this card's review, so a button acts only on the review it is shown
        // with.
        actions.addView(buildActionButton(ctx, getString(R.string.reviews_action_approve), R.color.colorGreen) {
            approveReview(review)
        })
        actions.addView(buildActionButton(ctx, getString(R.string.reviews_action_reject), R.color.colorRed) {
            confirmReject(review)
        })
        card.addView(actions)
        return card
    }

    private fun buildActionButton(ctx: Context, label: String, colorRes: Int, onClick: () -> Unit): TextView {
        // One resolved color serves as both the text color and the outline stroke, so the label
        // and border always match.
        val color = ContextCompat.getColor(ctx, colorRes)
        return TextView(ctx).apply {
            text = label
            textSize = 11f
            setPadding(dp(10), dp(6), dp(10), dp(6))
            setTextColor(color)
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(ctx, R.color.colorBgInput))
                cornerRadius = dp(8).toFloat()
                setStroke(dp(1), color)
            }
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { marginEnd = dp(6) }
            setOnClickListener { onClick() }
        }
    }

    private fun approveReview(review: PendingReview) {
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdminReviewsActivity)
                // The review is identified to the server only by its _id.
                val response = api.approveReview(review._id)
                if (response.isSuccessful) {
                    // The server's message is preferred, with the local success string used when
                    // the body or its message is null.
                    Toast.makeText(
                        this@AdminReviewsActivity,
                        response.body()?.message ?: getString(R.string.reviews_approve_success),
                        Toast.LENGTH_SHORT
                    ).show()
                    // Reloading refetches the whole list, so the approved review disappears once
                    // the server no longer reports it as pending.
                    loadReviews()
                } else {
                    Toast.makeText(this@AdminReviewsActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (_: Exception) {
                Toast.makeText(this@AdminReviewsActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun confirmReject(review: PendingReview) {
        // Confirmation is required only for reject; the negative button has no listener, so it
        // just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.reviews_action_reject))
            .setMessage(getString(R.string.reviews_reject_confirm))
            .setPositiveButton(getString(R.string.exam_confirm_yes)) { _, _ -> rejectReview(review) }
            .setNegativeButton(getString(R.string.exam_confirm_no), null)
            .show()
    }

    private fun rejectReview(review: PendingReview) {
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdminReviewsActivity)
                // Rejecting deletes the review on the server instead of marking it.
                val response = api.deleteReview(review._id)
                if (response.isSuccessful) {
                    Toast.makeText(
                        this@AdminReviewsActivity,
                        response.body()?.message ?: getString(R.string.reviews_reject_success),
                        Toast.LENGTH_SHORT
                    ).show()
                    loadReviews()
                } else {
                    Toast.makeText(this@AdminReviewsActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (_: Exception) {
                Toast.makeText(this@AdminReviewsActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Converts dp to pixels and truncates; at density 2.75, dp(14) is 38.5, which becomes 38.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
