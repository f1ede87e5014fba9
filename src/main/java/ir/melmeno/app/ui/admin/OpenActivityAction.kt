/*
 * Wraps a target class as a function that starts that activity from the given AdminMainActivity.
 */
package ir.melmeno.app.ui.admin

import android.content.Intent

internal class OpenActivityAction(
    private val activity: AdminMainActivity,
    private val cls: Class<*>,
) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, cls))
    }
}
