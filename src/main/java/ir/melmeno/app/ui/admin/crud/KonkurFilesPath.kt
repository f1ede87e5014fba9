/*
 * Builds a relative API path by appending the given string unescaped, so "7" gives
 * api/konkur-files/7.
 */
package ir.melmeno.app.ui.admin.crud

internal object KonkurFilesPath : (String) -> String {
    override fun invoke(it: String) = "api/konkur-files/$it"
}
