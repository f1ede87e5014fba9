/*
 * A single shared function object whose invocation does nothing.
 */
package ir.melmeno.app.ui.admin

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
