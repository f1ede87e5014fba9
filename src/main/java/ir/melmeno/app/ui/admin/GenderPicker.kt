/*
 * Sends the advisor's gender by picker index: index 0 sends an empty string, and 1 and 2 send the
 * two listed values.
 */
package ir.melmeno.app.ui.admin

import android.widget.LinearLayout
import ir.melmeno.app.network.json

class GenderPicker(
    private val activity: AdminUserDetailActivity,
    private val layout: LinearLayout,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        activity.put("api/admin/advisors/${activity.id}/gender", json("gender" to listOf("", "مرد", "زن")[it]))
    }
}
