/*
 * Builds a question path by appending the given string to api/advisor-exam/questions/.
 */
package ir.melmeno.app.ui.admin.crud

internal object AdminSpecsRegisterAll151 : (String) -> String {
    override fun invoke(r: String) = "api/advisor-exam/questions/" + r }
