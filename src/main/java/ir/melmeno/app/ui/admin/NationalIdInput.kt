/*
 * Passes the typed national id as it is, with no format check here, to the user's national-id
 * endpoint through activity.put.
 */
package ir.melmeno.app.ui.admin

import android.widget.LinearLayout
import ir.melmeno.app.network.json

class NationalIdInput(
    private val activity: AdminUserDetailActivity,
    private val layout: LinearLayout,
) : (String) -> Unit {
    override fun invoke(it: String) {
        activity.put("api/admin/users/${activity.id}/national-id", json("nationalId" to it))
    }
}
