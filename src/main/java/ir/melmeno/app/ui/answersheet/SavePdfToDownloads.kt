/*
 * Writes PDF bytes into the public Downloads folder under the given name, through MediaStore on
 * Android 10 and later and as a direct file write on older versions.
 */
package ir.melmeno.app.ui.answersheet

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

suspend fun AnswerSheetActivity.savePdfToDownloads(fileName: String, bytes: ByteArray) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: error("insert failed")
        contentResolver.openOutputStream(uri)?.use { it.write(bytes) }
    } else {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (!dir.exists()) dir.mkdirs()
        // writeBytes replaces any existing file that has the same name.
        File(dir, fileName).writeBytes(bytes)
    }
}
