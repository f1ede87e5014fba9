/*
 * Maps a major's id to its toggle path, api/majors/<id>/toggle.
 */
package ir.melmeno.app.ui.admin.crud

internal object AdminSpecsRegisterAll57 : (String) -> String {
    override fun invoke(it: String): String {
        return "api/majors/$it/toggle"
    }
}
