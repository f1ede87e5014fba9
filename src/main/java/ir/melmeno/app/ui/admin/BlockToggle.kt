/*
 * Flips a student's blocked state by sending the negation of u's isBlocked value to the block
 * endpoint through activity.put.
 */
package ir.melmeno.app.ui.admin

import android.widget.LinearLayout
import com.google.gson.JsonObject
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.json

class BlockToggle(
    private val activity: AdminUserDetailActivity,
    private val layout: LinearLayout,
    private val u: JsonObject,
) : () -> Unit {
    override fun invoke() {
        // The value is read from u as it was loaded, so it is only current if u was refreshed
        // after the last change.
        activity.put(
            "api/admin/students/${activity.id}/block",
            json("isBlocked" to !u.bool("isBlocked"))
        )
    }
}
