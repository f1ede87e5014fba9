/*
 * Builds a letters path by appending the argument to api/letters/.
 */
package ir.melmeno.app.ui.admin.crud

internal object AdminSpecsRegisterAll164 : (String) -> String {
    override fun invoke(r: String) = "api/letters/" + r }
