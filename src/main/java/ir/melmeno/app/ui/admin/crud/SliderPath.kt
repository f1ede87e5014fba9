/*
 * Builds a relative API path by appending the given string, so "3" gives api/slider/3.
 */
package ir.melmeno.app.ui.admin.crud

internal object SliderPath : (String) -> String {
    override fun invoke(it: String) = "api/slider/$it"
}
