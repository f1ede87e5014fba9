/*
 * Returns the same relative path as KonkurFilesPath for every input string.
 */
package ir.melmeno.app.ui.admin.crud

internal object KonkurFilesPathAlt : (String) -> String {
    override fun invoke(it: String) = "api/konkur-files/$it"
}
