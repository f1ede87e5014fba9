/*
 * Maps a picker index straight onto AdminSpecs.FIELDS and sends that field for the user through
 * activity.put, so index 0 sends FIELDS[0].
 */
package ir.melmeno.app.ui.admin

import android.widget.LinearLayout
import ir.melmeno.app.network.json
import ir.melmeno.app.ui.admin.crud.AdminSpecs

class FieldPicker(
    private val activity: AdminUserDetailActivity,
    private val layout: LinearLayout,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        activity.put("api/admin/users/${activity.id}/field", json("field" to AdminSpecs.FIELDS[it]))
    }
}
