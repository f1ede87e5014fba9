/*
 * Uses the same mapping as AdminSpecsRegisterAll45, where the id becomes api/<kind>/<id>.
 */
package ir.melmeno.app.ui.admin.crud

internal class AdminSpecsRegisterAll46(private val kind: String) : (String) -> String {
    override fun invoke(it: String): String = "api/$kind/$it"
}
