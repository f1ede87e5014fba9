/*
 * Appends the argument to api/stories/ to form a stories path.
 */
package ir.melmeno.app.ui.admin.crud

internal object AdminSpecsRegisterAll16 : (String) -> String {
    override fun invoke(r: String) = "api/stories/" + r }
