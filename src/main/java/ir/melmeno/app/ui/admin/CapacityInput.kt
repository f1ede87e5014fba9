/*
 * Sends typed text as the advisor's extraCapacity through activity.put; text that is not a whole
 * number, such as "" or "2.5", is sent as 0.
 */
package ir.melmeno.app.ui.admin

import android.widget.LinearLayout
import ir.melmeno.app.network.json

class CapacityInput(
    private val activity: AdminUserDetailActivity,
    private val layout: LinearLayout,
) : (String) -> Unit {
    override fun invoke(it: String) {
        activity.put("api/admin/advisors/${activity.id}/capacity", json("extraCapacity" to (it.toIntOrNull() ?: 0)))
    }
}
