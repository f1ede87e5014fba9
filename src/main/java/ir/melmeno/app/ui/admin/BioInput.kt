/*
 * Handles an edited bio by passing it to activity.put for the user's profile-info endpoint, using
 * the id held by the activity.
 */
package ir.melmeno.app.ui.admin

import android.widget.LinearLayout
import com.google.gson.JsonObject
import ir.melmeno.app.network.json
import ir.melmeno.app.network.str

class BioInput(
    private val activity: AdminUserDetailActivity,
    private val layout: LinearLayout,
    private val u: JsonObject,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Both fields go in one body, so konkurExperience is resent from the loaded user object u
        // to keep it as it was.
        activity.put(
            "api/admin/users/${activity.id}/profile-info",
            json("bio" to it, "konkurExperience" to u.str("konkurExperience"))
        )
    }
}
