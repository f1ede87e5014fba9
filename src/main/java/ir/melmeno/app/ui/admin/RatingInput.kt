/*
 * Sends the typed rating as a double; text that does not parse, such as "" or "4,5", becomes 0.0,
 * while "4.5" stays 4.5.
 */
package ir.melmeno.app.ui.admin

import android.widget.LinearLayout
import ir.melmeno.app.network.json

class RatingInput(
    private val activity: AdminUserDetailActivity,
    private val layout: LinearLayout,
) : (String) -> Unit {
    override fun invoke(it: String) {
        activity.put("api/admin/users/${activity.id}/rating", json("rating" to (it.toDoubleOrNull() ?: 0.0)))
    }
}
