/*
 * Maps an id to api/<kind>/<id>, with kind fixed at construction.
 */
package ir.melmeno.app.ui.admin.crud

internal class AdminSpecsRegisterAll45(private val kind: String) : (String) -> String {
    override fun invoke(it: String): String = "api/$kind/$it"
}
