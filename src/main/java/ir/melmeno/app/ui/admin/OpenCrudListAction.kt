/*
 * Wraps a key as a function that opens the matching CrudRegistry list from the activity.
 */
package ir.melmeno.app.ui.admin

import ir.melmeno.app.ui.admin.crud.CrudRegistry

internal class OpenCrudListAction(
    private val activity: AdminMainActivity,
    private val key: String,
) : () -> Unit {
    override fun invoke() {
        CrudRegistry.openList(activity, key)
    }
}
