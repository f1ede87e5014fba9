/*
 * Prefixes the argument with api/advisor-exam/questions/, so an empty argument yields the bare
 * prefix.
 */
package ir.melmeno.app.ui.admin.crud

internal object AdminSpecsRegisterAll152 : (String) -> String {
    override fun invoke(r: String) = "api/advisor-exam/questions/" + r }
