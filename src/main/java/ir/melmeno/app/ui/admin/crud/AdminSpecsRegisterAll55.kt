/*
 * Maps an id to the majors path api/majors/<id>.
 */
package ir.melmeno.app.ui.admin.crud

internal object AdminSpecsRegisterAll55 : (String) -> String {
    override fun invoke(it: String): String = "api/majors/$it"
}
