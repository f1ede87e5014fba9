/*
 * Small launchers for view code: a toast that skips empty messages, a viewer for a web address,
 * and an attachment opener. The opener writes inline data URIs to the cache and hands a content
 * URI to another app; any other source falls back to openUrl. Each helper has a Context extension
 * for Kotlin and a plain function for Java callers.
 */
package ir.melmeno.app.ui.widget

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import androidx.core.content.FileProvider
import ir.melmeno.app.network.Urls
import java.io.File

fun Context.toast(msg: String?) {
    if (msg.isNullOrBlank()) return
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
/**
 * The JvmName keeps this apart from the extension, since both would compile to toast(Context,
 * String) and clash on the JVM.
 */
@JvmName("toastOf") fun toast(ctx: Context, msg: String?) = ctx.toast(msg)

fun Context.openUrl(url: String?) {
    if (url.isNullOrBlank()) return
    // If Urls.abs gives null, the address is used as it was passed in.
    val i = Intent(Intent.ACTION_VIEW, Uri.parse(Urls.abs(url) ?: url))
    // Starting an activity from a non-Activity context needs a new task; a missing handler only
    // shows a toast.
    if (this !is Activity) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try { startActivity(i) } catch (_: ActivityNotFoundException) { toast("برنامه‌ای برای باز کردنِ این لینک پیدا نشد") }
}
@JvmName("openUrlOf") fun openUrl(ctx: Context, url: String?) = ctx.openUrl(url)

/** A data: URI is written to cacheDir as [name] and opened via the FileProvider; anything else goes to [openUrl]. */
fun Context.openAttachment(src: String, name: String) {
    if (!src.startsWith("data:")) { openUrl(src); return }
    val mime = src.substringAfter("data:").substringBefore(';').ifBlank { "*/*" }
    // Only the last path segment of name is kept, so "a/b.pdf" is written as "b.pdf"; ".", ".." or
    // blank become "attachment", and a file of the same name in cacheDir is overwritten.
    val file = File(cacheDir, File(name).name.takeIf { it != "." && it != ".." }.orEmpty().ifBlank { "attachment" })
    file.writeBytes(Base64.decode(src.substringAfter(","), Base64.DEFAULT))
    val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
    // The read grant lets the receiving app open the content URI without its own access to
    // cacheDir.
    val i = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    if (this !is Activity) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try { startActivity(i) } catch (_: ActivityNotFoundException) { toast("برنامه‌ای برای باز کردنِ این فایل پیدا نشد") }
}
