/*
 * Lists the record's uploaded verification files in a dialog and, when one is tapped, downloads
 * and opens it through AdminSpecs.downloadAndOpen.
 */
package ir.melmeno.app.ui.admin.crud

import android.app.Activity
import android.app.AlertDialog

import com.google.gson.JsonObject

import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.toast

internal object ShowVerificationDocuments: (Activity, JsonObject) -> Unit {
    override fun invoke(a: Activity, it: JsonObject) {
        // Keys with blank names are dropped, so the tapped index points into this filtered list.
        val items = listOf(
            "studentCardFile" to "کارتِ دانشجویی", "nationalCardFile" to "کارتِ ملی",
            "finalGradesFile" to "کارنامه\u200cی نهایی", "verificationVideoFile" to "ویدیوی احراز",
        ).filter { (k, _) -> it.str(k).isNotBlank() }
        if (items.isEmpty()) { a.toast("مدرکی آپلود نشده"); return }
        AlertDialog.Builder(a).setTitle("مدارک")
            .setItems(items.map { it.second }.toTypedArray()) { _, which ->
                val (field, label) = items[which]; val stored = it.str(field)
                // The video file is fetched under video, and the other files under doc.
                val kind = if (field == "verificationVideoFile") "video" else "doc"
                // The extension comes from the stored name, or bin if it has no dot.
                AdminSpecs.downloadAndOpen(a, "api/verification/file/$kind/$stored", "$label.${stored.substringAfterLast('.', "bin")}")
            }.show()
    }

}
