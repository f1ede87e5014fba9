/*
 * Asks for confirmation using a label from a fixed three-entry list, then sends roles[it] to the
 * role endpoint, so labels and roles must share one index order.
 */
package ir.melmeno.app.ui.admin

import android.widget.LinearLayout
import ir.melmeno.app.network.json

class RolePicker(
    private val activity: AdminUserDetailActivity,
    private val layout: LinearLayout,
    private val roles: List<String>,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        confirm(
            activity,
            "نقش به «${listOf("دانش‌آموز", "مشاور", "ادمین")[it]}» عوض بشه؟"
        ) { activity.put("api/admin/users/${activity.id}/role", json("role" to roles[it])) }
    }
}
