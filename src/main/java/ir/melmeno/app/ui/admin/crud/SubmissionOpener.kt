package ir.melmeno.app.ui.admin.crud

import android.app.Activity
import com.google.gson.JsonObject
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.openUrl

// ── باز کردن ارسالی: اگر لینک دارد همان لینک؛ وگرنه فایل داخلی دانلود و باز می‌شود ──
val SubmissionOpener: (Activity, JsonObject) -> Unit = { a, it ->
    if (str(it, "link").isNotBlank()) openUrl(a, str(it, "link")) else {
        // If fileUrl has no dot, the file is saved with extension "bin", e.g. "Essay.bin";
        // "a/report.pdf" gives "pdf".
        val ext = str(it, "fileUrl").substringAfterLast('.', "bin")
        AdminSpecs.downloadAndOpen(a, "api/content/submissions/${str(it, "_id")}/file", "${str(it, "title")}.$ext")
    }
}
