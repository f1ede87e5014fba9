/*
 * Wraps one record's first-contact review submit as a function that starts it in a coroutine.
 */
package ir.melmeno.app.ui.admin

import androidx.lifecycle.lifecycleScope

import com.google.gson.JsonObject

import kotlinx.coroutines.launch

internal class FirstContactReviewAction(
    private val activity: AdminMainActivity,
    private val r: JsonObject,
    private val dismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // lifecycleScope cancels the coroutine if the activity is destroyed before the submit
        // finishes.
        activity.lifecycleScope.launch { submitFirstContactReview(activity, r, dismiss) }
    }
}
