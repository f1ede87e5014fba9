/*
 * Submits a job draft. On success it deletes the stored draft and its token, clears the fields in
 * memory and shows the server's message in a dialog whose button closes the activity.
 */
package ir.melmeno.app.ui.misc

import android.app.AlertDialog
import android.content.Context.MODE_PRIVATE
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.toast

internal suspend fun JobsActivity.submitDraft(id: String) {
    val res = Api.post(this, "api/jobs/draft/$id/submit" + q())
    // If the request fails, the message is shown and the stored draft and fields are left as they
    // are.
    if (!res.ok) { toast(res.message); return }
    getSharedPreferences("quantum_ui", MODE_PRIVATE).edit().remove("job_draft").remove("job_draft_token").apply()
    fields.clear(); draftId = null; draftToken = ""
    // The dialog cannot be cancelled, so finish runs only when the button is pressed.
    AlertDialog.Builder(this)
        .setMessage(res.obj.str("message"))
        .setPositiveButton("باشه") { _, _ -> finish() }
        .setCancelable(false).show()
}
