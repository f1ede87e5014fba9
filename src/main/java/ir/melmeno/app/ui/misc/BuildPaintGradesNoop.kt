/*
 * Handler that does nothing when it is invoked.
 */
package ir.melmeno.app.ui.misc

internal object BuildPaintGradesNoop : () -> Unit {
    override fun invoke() {}
}
