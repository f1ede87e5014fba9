/*
 * Wraps an AlertDialog as a function that dismisses it when invoked.
 */
package ir.melmeno.app.ui.admin

import android.app.AlertDialog

internal class DismissDialogAction(private val dialog: AlertDialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
