/*
 * Builds a stories path by appending the given string to api/stories/.
 */
package ir.melmeno.app.ui.admin.crud

internal object AdminSpecsRegisterAll15 : (String) -> String {
    override fun invoke(r: String) = "api/stories/" + r }
