package ir.melmeno.app.ui.admin

import android.widget.LinearLayout
import ir.melmeno.app.network.json

/** ذخیرهٔ تغییر سطح مشاور. */
class AdminAdvisorLevelHandler(
    private val activity: AdminUserDetailActivity,
    private val layout: LinearLayout,
) : (Int) -> Unit {
    /**
     * Builds the path from the advisor's id and sends only the new level as the body.
     */
    override fun invoke(level: Int) {
        activity.put(
            "api/admin/advisors/${activity.id}/level",
            json("level" to level)
        )
    }

}
