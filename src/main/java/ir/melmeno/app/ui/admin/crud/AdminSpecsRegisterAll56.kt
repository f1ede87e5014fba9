/*
 * Uses the same mapping as AdminSpecsRegisterAll55, where the id becomes api/majors/<id>.
 */
package ir.melmeno.app.ui.admin.crud

internal object AdminSpecsRegisterAll56 : (String) -> String {
    override fun invoke(it: String): String = "api/majors/$it"
}
