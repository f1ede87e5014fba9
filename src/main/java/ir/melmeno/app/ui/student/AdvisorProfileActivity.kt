/*
 * Shows one advisor's public profile and their reviews, and lets a student reserve, join a
 * waitlist, post a review and react to other students' reviews. onCreate reads the advisor id,
 * wires the refresh and submit controls, and calls loadAll. loadAll fetches the whole public
 * advisor list, picks the matching entry, renders it and then starts loadReviews. renderReviews
 * builds every review card in code, and each rating, like or dislike tap calls loadReviews again
 * so the list shows the server's current counts. Every network call runs in lifecycleScope, and
 * failures appear only as toasts.
 */
package ir.melmeno.app.ui.student

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import ir.melmeno.app.R
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.databinding.ActivityAdvisorProfileBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.Urls
import ir.melmeno.app.network.model.AdvisorReviewCard
import ir.melmeno.app.network.model.CreateReviewRequest
import ir.melmeno.app.network.model.PublicAdvisor
import ir.melmeno.app.network.model.RateReviewRequest
import ir.melmeno.app.network.model.WaitlistRequest
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.plans.PlansActivity
import kotlinx.coroutines.launch

/**
 * Advisor profile screen. Start it with [EXTRA_ADVISOR_ID]; the activity
 * fetches the advisor and their reviews from the public endpoints, renders the
 * profile (avatar, name, bio, reserve / waitlist buttons), the konkur
 * experience box, and the reviews list with a student-facing composer.
 */
class AdvisorProfileActivity : GlassActivity() {

    companion object {
        /**
         * Callers must put the advisor id under this key as a String extra, or the screen closes
         * at once.
         */
        const val EXTRA_ADVISOR_ID = "extra_advisor_id"
    }

    private lateinit var binding: ActivityAdvisorProfileBinding
    /**
     * Set once in onCreate before any load starts, then used by every request and by the plans
     * hand-off.
     */
    private lateinit var advisorId: String
    /**
     * Holds the last advisor matched by loadAll, or null when the list had no entry with
     * advisorId.
     */
    private var advisor: PublicAdvisor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdvisorProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without an id the activity finishes and returns before any listener or load is set up,
        // so nothing ever reads the uninitialized advisorId.
        advisorId = intent.getStringExtra(EXTRA_ADVISOR_ID) ?: run { finish(); return }

        // A pull-to-refresh reruns the full profile fetch, which in turn reloads the reviews.
        binding.swipeRefresh.setOnRefreshListener { loadAll() }
        binding.reviewSubmitButton.setOnClickListener { submitReview() }

        loadAll()
    }

    /**
     * Base student capacity indexed by advisorLevel, so level 0 gives 2 and level 5 gives 12.
     * renderProfile falls back to 2 for any level outside 0..5.
     */
    private val baseCapacity = listOf(2, 4, 6, 8, 10, 12)

    private fun loadAll() {
        // The spinner is turned on here and cleared in the finally block on every path, including
        // the early return.
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdvisorProfileActivity)
                // No single-advisor request is used: the full public list is fetched and filtered
                // on the device.
                val res = api.getPublicAdvisors()
                if (!res.isSuccessful) {
                    Toast.makeText(this@AdvisorProfileActivity,
                                   getString(R.string.admin_error_generic),
                                   Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // A null body counts as an empty list. The first entry whose _id equals advisorId
                // wins, and no match leaves advisor null.
                advisor = (res.body().orEmpty()).firstOrNull { it._id == advisorId }
                // A missing advisor only shows a generic toast; the code still goes on to load the
                // reviews.
                advisor?.let(::renderProfile) ?: Toast.makeText(
                    this@AdvisorProfileActivity,
                    getString(R.string.admin_error_generic),
                    Toast.LENGTH_SHORT
                ).show()

                // And reviews
                loadReviews()
            } catch (e: Exception) {
                // Only failures from the advisor fetch or renderProfile reach this handler.
                // loadReviews launches its own coroutine and catches its own errors, and the
                // spinner stops before the reviews arrive.
                Toast.makeText(this@AdvisorProfileActivity,
                               getString(R.string.login_error_network),
                               Toast.LENGTH_SHORT).show()
            } finally {
                // Runs after a non-success return too, in which case reviews are never loaded.
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun renderProfile(a: PublicAdvisor) {
        binding.nameText.text = a.name ?: ""
        // A label is prefixed only to a non-blank work field. Null or blank gives empty text, and
        // the next line hides the view.
        binding.workFieldText.text = a.workField?.takeIf { it.isNotBlank() }?.let { "مشاور $it" }.orEmpty()
        binding.workFieldText.visibility = if (a.workField.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.fieldText.text = a.field?.takeIf { it.isNotBlank() }?.let { "دانشجوی رشته $it" }.orEmpty()
        binding.fieldText.visibility = if (a.field.isNullOrBlank()) View.GONE else View.VISIBLE

        // Avatar
        val photo = a.profilePhoto
        // With no photo, the avatar keeps whatever image it already shows, such as the layout
        // default or an earlier load.
        if (!photo.isNullOrBlank()) {
            Glide.with(this).load(resolveImageUrl(photo)).circleCrop().into(binding.avatarImage)
        }

        // Bio
        binding.bioText.text = a.bio?.takeIf { it.isNotBlank() }
            ?: getString(R.string.advisor_profile_bio_empty)

        // Konkur experience
        binding.konkurText.text = a.konkurExperience?.takeIf { it.isNotBlank() }
            ?: getString(R.string.advisor_profile_konkur_empty)

        // Reserve button — full when students_count >= capacity
        val level = a.advisorLevel ?: 0
        // Example: level 2 with extraCapacity 3 gives 6 + 3 = 9. A null level gives 2 + extra, and
        // level 7 also gives 2 + extra.
        val capacity = (if (level in baseCapacity.indices) baseCapacity[level] else 2) + (a.extraCapacity ?: 0)
        // A null studentsCount counts as 0. The check is >=, so 9 students at capacity 9 already
        // counts as full.
        val isFull = (a.studentsCount ?: 0) >= capacity

        binding.reserveButton.text = getString(
            if (isFull) R.string.advisor_profile_reserve_full
            else        R.string.advisor_profile_reserve_hero
        )
        // isFull is captured at render time. Each renderProfile replaces this listener, so a
        // refresh updates the behaviour. The name passed on is the displayed text, which may be
        // empty.
        binding.reserveButton.setOnClickListener {
            if (isFull) {
                Toast.makeText(this, getString(R.string.advisor_profile_reserve_full), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Open the plans flow for this advisor.
            PlansActivity.open(this, advisorId,
                               binding.nameText.text.toString())
        }
        // The waitlist button shows only when the reserve button reports full.
        binding.waitlistButton.visibility = if (isFull) View.VISIBLE else View.GONE
        binding.waitlistButton.setOnClickListener { joinWaitlist() }
    }

    /** Queue the student on the advisor's waitlist when their capacity is full. */
    private fun joinWaitlist() {
        // Disabled for the length of the request so repeated taps cannot send more joins. The
        // finally block re-enables it.
        binding.waitlistButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(this@AdvisorProfileActivity).joinAdvisorWaitlist(WaitlistRequest(advisorId))
                // On success the server's message is shown. If it succeeded but sent no message,
                // or the call failed, the generic error text is shown instead.
                val msg = if (res.isSuccessful) res.body()?.message else null
                Toast.makeText(this@AdvisorProfileActivity,
                               msg ?: getString(R.string.admin_error_generic),
                               Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@AdvisorProfileActivity,
                               getString(R.string.login_error_network),
                               Toast.LENGTH_SHORT).show()
            } finally {
                binding.waitlistButton.isEnabled = true
            }
        }
    }

    /**
     * Has no spinner of its own. It is called from loadAll and after every rating, like or dislike
     * tap, and each call clears and rebuilds the container when it completes.
     */
    private fun loadReviews() {
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(this@AdvisorProfileActivity).getAdvisorReviews(advisorId)
                if (res.isSuccessful) renderReviews(res.body().orEmpty())
                else Toast.makeText(this@AdvisorProfileActivity,
                                    getString(R.string.admin_error_generic),
                                    Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@AdvisorProfileActivity,
                               getString(R.string.login_error_network),
                               Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun renderReviews(reviews: List<AdvisorReviewCard>) {
        // Clearing first makes a reload replace the cards rather than append a second copy.
        binding.reviewsContainer.removeAllViews()
        if (reviews.isEmpty()) {
            val empty = TextView(this).apply {
                text = getString(R.string.advisor_profile_reviews_empty)
                setTextColor(ContextCompat.getColor(this@AdvisorProfileActivity, R.color.colorTextMuted))
                textSize = 12f
            }
            binding.reviewsContainer.addView(empty)
            return
        }
        reviews.forEach { r -> binding.reviewsContainer.addView(buildReviewCard(r)) }
    }

    /**
     * One review row: student name + comment + my score / average rating +
     * like-dislike + admin and advisor reply lines when present.
     * Rating and like/dislike are only clickable on other students' reviews.
     */
    private fun buildReviewCard(r: AdvisorReviewCard): View {
        val ctx: Context = this
        // The stored user id is read again for each card and is compared with the review's student
        // id.
        val myUserId = TokenStore(ctx).getUserId()
        // A review with no student id is never treated as the user's own, so it stays clickable.
        val isMine = r.student?._id != null && r.student._id == myUserId

        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(10) }

            // Name
            addView(TextView(ctx).apply {
                text = r.student?.name ?: "—"
                setTextColor(ContextCompat.getColor(ctx, R.color.colorTextPrimary))
                textSize = 12.5f
                setTypeface(typeface, Typeface.BOLD)
            })

            // Comment
            addView(TextView(ctx).apply {
                text = r.comment ?: ""
                setTextColor(ContextCompat.getColor(ctx, R.color.colorTextSecondary))
                textSize = 12.5f
                setPadding(0, dp(6), 0, dp(8))
            })

            // Stars row (my rating + aggregate)
            val rating = r.myRating ?: Math.round(r.avgRating ?: 0.0).toInt()
            // myRating takes priority. Otherwise avgRating is rounded, so 3.5 gives 4 and 3.4
            // gives 3, and null gives 0, which shows all stars empty.
            val ratingRow = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            // Star i is filled when i <= rating, so a rating of 3 draws three filled and two empty
            // stars. Any rating above 5 fills all five.
            for (i in 1..5) {
                ratingRow.addView(TextView(ctx).apply {
                    text = if (i <= rating) "★" else "☆"
                    setTextColor(
                        ContextCompat.getColor(
                            ctx,
                            if (i <= rating) R.color.colorOrange else R.color.colorBorder
                        )
                    )
                    textSize = 15f
                    setPadding(dp(1), 0, dp(1), 0)
                    // Tapping star i sends rating i (1..5) and then reloads the whole list. A
                    // rejected rating or a network failure shows a message.
                    if (!isMine) setOnClickListener {
                        lifecycleScope.launch {
                            try {
                                // i is the loop value captured for this star, so each star sends
                                // its own score.
                                val res = ApiClient.get(ctx).rateReview(r._id, RateReviewRequest(i))
                                if (!res.isSuccessful) Toast.makeText(ctx,
                                                                      ctx.getString(R.string.admin_error_generic),
                                                                      Toast.LENGTH_SHORT).show()
                                // The list reloads even after a rejected request, so the shown
                                // values always come back from the server.
                                loadReviews()
                            } catch (e: Exception) {
                                Toast.makeText(ctx,
                                               ctx.getString(R.string.login_error_network),
                                               Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })
            }
            ratingRow.addView(TextView(ctx).apply {
                // Shows the raw, unrounded avgRating with the rater count. A null or zero count
                // shows fixed no-rating text instead.
                text = if ((r.ratingCount ?: 0) > 0)
                    " ${r.avgRating} از ${r.ratingCount} نفر"
                else " هنوز امتیازی ثبت نشده"
                setTextColor(ContextCompat.getColor(ctx, R.color.colorTextMuted))
                textSize = 10.5f
            })
            addView(ratingRow)

            // Like / dislike bubble row
            val actionRow = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(0, dp(8), 0, 0)
            }

            actionRow.addView(TextView(ctx).apply {
                // A null count shows as 0. Only an explicit true in myLike highlights the bubble;
                // null and false stay muted.
                text = "👍 ${r.likesCount ?: 0}"
                setTextColor(
                    ContextCompat.getColor(
                        ctx,
                        if (r.myLike == true) R.color.colorPrimaryLight else R.color.colorTextMuted
                    )
                )
                textSize = 11.5f
                setPadding(dp(10), dp(6), dp(10), dp(6))
                setBackgroundResource(R.drawable.bg_option_default)
                if (!isMine) setOnClickListener {
                    lifecycleScope.launch {
                        try {
                            // Uses the same pattern as the star taps: send, toast on a non-success
                            // reply, then reload the whole list.
                            if (!ApiClient.get(ctx).likeReview(r._id).isSuccessful) Toast.makeText(ctx,
                                ctx.getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                            loadReviews()
                        } catch (_: Exception) {
                            Toast.makeText(ctx, ctx.getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })

            actionRow.addView(TextView(ctx).apply {
                text = "👎 ${r.dislikesCount ?: 0}"
                setTextColor(
                    ContextCompat.getColor(
                        ctx,
                        if (r.myDislike == true) R.color.colorPrimaryLight else R.color.colorTextMuted
                    )
                )
                textSize = 11.5f
                setPadding(dp(10), dp(6), dp(10), dp(6))
                setBackgroundResource(R.drawable.bg_option_default)
                // Only the dislike bubble gets a start margin, which leaves 8dp between the two
                // bubbles.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { marginStart = dp(8) }
                if (!isMine) setOnClickListener {
                    lifecycleScope.launch {
                        try {
                            if (!ApiClient.get(ctx).dislikeReview(r._id).isSuccessful) Toast.makeText(ctx,
                                ctx.getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                            loadReviews()
                        } catch (_: Exception) {
                            Toast.makeText(ctx, ctx.getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
            addView(actionRow)

            // Admin reply (read-only)
            r.adminReply?.let { reply ->
                if (reply.isNotBlank()) addView(TextView(ctx).apply {
                    // Null or blank admin replies add no line at all. The advisor reply below
                    // follows the same rule.
                    text = "پاسخ ادمین: $reply"
                    setTextColor(ContextCompat.getColor(ctx, R.color.colorPrimaryLight))
                    textSize = 11.5f
                    setPadding(0, dp(8), 0, 0)
                })
            }
            // Advisor reply (read-only)
            r.advisorReply?.let { reply ->
                if (reply.isNotBlank()) addView(TextView(ctx).apply {
                    text = "پاسخ مشاور: $reply"
                    setTextColor(ContextCompat.getColor(ctx, R.color.colorGreen))
                    textSize = 11.5f
                    setPadding(0, dp(8), 0, 0)
                })
            }
        }
    }

    private fun submitReview() {
        val text = binding.reviewInput.text.toString().trim()
        // Empty or whitespace-only input is ignored silently, and the button stays enabled.
        if (text.isEmpty()) return
        binding.reviewSubmitButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(this@AdvisorProfileActivity)
                    .createReview(CreateReviewRequest(advisorId, text))
                if (res.isSuccessful) {
                    Toast.makeText(this@AdvisorProfileActivity,
                                   getString(R.string.advisor_profile_review_success),
                                   Toast.LENGTH_SHORT).show()
                    // The input is cleared only on success. The review list is not reloaded here,
                    // so a new review shows only after a later reload.
                    binding.reviewInput.setText("")
                } else {
                    Toast.makeText(this@AdvisorProfileActivity,
                                   getString(R.string.admin_error_generic),
                                   Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdvisorProfileActivity,
                               getString(R.string.login_error_network),
                               Toast.LENGTH_SHORT).show()
            } finally {
                binding.reviewSubmitButton.isEnabled = true
            }
        }
    }

    /** Relative image paths are resolved against the API base URL. */
    private fun resolveImageUrl(path: String): String {
        // Absolute http(s) URLs and data URIs pass through unchanged.
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("data:")) return path
        // Exactly one slash joins the base and the path. For example, a base ending in "/" plus
        // "img/a.png" becomes base + "/img/a.png".
        return Urls.API.trimEnd('/') + (if (path.startsWith("/")) path else "/$path")
    }

    /**
     * Converts dp to pixels and truncates: at density 2.0, dp(14) gives 28, and at density 1.5,
     * dp(1) gives 1.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
