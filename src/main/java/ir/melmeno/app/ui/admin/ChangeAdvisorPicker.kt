/*
 * Reassigns a student's advisor from a list choice. The index selects an entry in advisors, and
 * confirm asks using that entry's name. Only on acceptance is the entry's _id posted to
 * change-advisor.
 */
package ir.melmeno.app.ui.admin

import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.json
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.toast
import kotlinx.coroutines.launch

class ChangeAdvisorPicker(
    private val activity: AdminUserDetailActivity,
    private val advisors: List<JsonObject>,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        confirm(
            activity,
            "مشاور به «${advisors[it].str("name")}» عوض بشه؟"
        ) {
            // The request runs in the activity's lifecycleScope, so it is cancelled if the
            // activity is destroyed before it finishes.
            activity.lifecycleScope.launch {
                val res = Api.post(
                    activity,
                    "api/admin/students/${activity.id}/change-advisor",
                    json("newAdvisorId" to advisors[it].str("_id"))
                )
                if (res.ok) {
                    toast(activity, "✅ مشاور عوض شد")
                    // On success the screen is reloaded through load(); on failure only the
                    // response message is shown.
                    activity.load()
                } else {
                    toast(activity, res.message)
                }
            }
        }
    }
}
