/*
 * Maps an id to the admin-scoped path api/<kind>/admin/<id>.
 */
package ir.melmeno.app.ui.admin.crud

internal class AdminSpecsRegisterAll47(private val kind: String) : (String) -> String {
    override fun invoke(it: String): String = "api/$kind/admin/$it"
}
