/*
 * Sends an advisor's work field from a picker whose list has one more entry than
 * AdminSpecs.FIELDS; for example, index 3 sends FIELDS[2].
 */
package ir.melmeno.app.ui.admin

import android.widget.LinearLayout
import ir.melmeno.app.network.json
import ir.melmeno.app.ui.admin.crud.AdminSpecs

class WorkFieldPicker(
    private val activity: AdminUserDetailActivity,
    private val layout: LinearLayout,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        // Index 0 is the empty choice; the rest map onto AdminSpecs.FIELDS
        activity.put(
            "api/admin/advisors/${activity.id}/work-field",
            json("workField" to if (it == 0) "" else AdminSpecs.FIELDS[it - 1])
        )
    }
}
