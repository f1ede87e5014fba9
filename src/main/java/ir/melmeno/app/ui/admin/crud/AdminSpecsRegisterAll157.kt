/*
 * Always returns the fixed api/advisor-exam/config path, ignoring its string argument.
 */
package ir.melmeno.app.ui.admin.crud

internal object AdminSpecsRegisterAll157 : (String) -> String {
    override fun invoke(s: String) = "api/advisor-exam/config" }
