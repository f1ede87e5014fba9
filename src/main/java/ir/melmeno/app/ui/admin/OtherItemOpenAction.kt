/*
 * Wraps an Item as a function that runs its open action.
 */
package ir.melmeno.app.ui.admin

internal class OtherItemOpenAction(private val item: AdminMainActivity.Item) : () -> Unit {
    override fun invoke() {
        item.open.invoke()
    }
}
