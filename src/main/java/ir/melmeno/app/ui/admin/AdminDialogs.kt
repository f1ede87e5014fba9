package ir.melmeno.app.ui.admin

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.widget.FrameLayout
import ir.melmeno.app.R
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.input
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@JvmName("confirmOf")
fun confirm(ctx: Context, msg: String, ok: String = "تأیید", onYes: () -> Unit) = ctx.confirm(msg, ok, onYes)

fun Context.confirm(msg: String, ok: String = "تأیید", onYes: () -> Unit) {
    AlertDialog.Builder(this, R.style.Theme_Quantum_Dialog)
        .setMessage(msg)
        .setPositiveButton(ok) { _, _ -> onYes() }
        .setNegativeButton("انصراف", null)
        .show()
}

fun Context.promptText(title: String, initial: String = "", multiline: Boolean = false, numeric: Boolean = false,
                       onOk: (String) -> Unit) {
    val et = input(title, multiline, numeric = numeric).apply { setText(initial) }
    val box = FrameLayout(this).apply { setPadding(dp(20), dp(8), dp(20), 0); addView(et, FrameLayout.LayoutParams(-1, -2)) }
    AlertDialog.Builder(this, R.style.Theme_Quantum_Dialog)
        .setTitle(title)
        .setView(box)
        .setPositiveButton("ذخیره") { _, _ -> onOk(et.text.toString().trim()) }
        .setNegativeButton("انصراف", null)
        .show()
}

fun Context.chooser(title: String, items: List<String>, onPick: (Int) -> Unit) {
    AlertDialog.Builder(this, R.style.Theme_Quantum_Dialog)
        .setTitle(title)
        .setItems(items.toTypedArray()) { _, which -> onPick(which) }
        .setNegativeButton("انصراف", null)
        .show()
}

/** The picked image, scaled to at most 1600px and re-encoded as JPEG, as a data URI; null if unreadable. */
suspend fun imageDataUri(ctx: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
    try {
        val opt = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opt) }
        var scale = 1
        while (maxOf(opt.outWidth, opt.outHeight) / scale > 1600) scale *= 2
        val bmp = ctx.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = scale })
        } ?: return@withContext null
        val out = java.io.ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out)
        "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    } catch (_: Exception) { null }
}
