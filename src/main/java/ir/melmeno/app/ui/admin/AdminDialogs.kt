/*
 * Small dialogs shared by the admin screens: a yes/no confirm, a one-field text prompt and a
 * single-choice list, all on the same dialog theme. Each calls back only from its positive button
 * or from an item tap; cancelling does nothing. The last function passes image uploads through to
 * the chat's helper.
 */
package ir.melmeno.app.ui.admin

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.widget.FrameLayout
import ir.melmeno.app.R
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.input

/**
 * Plain-function form of the confirm extension, for callers that hold a Context value. The
 * extension compiles to the same JVM signature, so the JvmName keeps the two apart.
 */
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
    // The frame pads the input so it does not sit flush with the dialog edges; -1 and -2 are
    // MATCH_PARENT width and WRAP_CONTENT height.
    val box = FrameLayout(this).apply { setPadding(dp(20), dp(8), dp(20), 0); addView(et, FrameLayout.LayoutParams(-1, -2)) }
    // The text is trimmed before it reaches onOk, so an all-blank entry arrives as an empty
    // string.
    AlertDialog.Builder(this, R.style.Theme_Quantum_Dialog)
        .setTitle(title)
        .setView(box)
        .setPositiveButton("ذخیره") { _, _ -> onOk(et.text.toString().trim()) }
        .setNegativeButton("انصراف", null)
        .show()
}

/**
 * onPick gets the position of the tapped entry in items, so callers map it back to their own list.
 */
fun Context.chooser(title: String, items: List<String>, onPick: (Int) -> Unit) {
    AlertDialog.Builder(this, R.style.Theme_Quantum_Dialog)
        .setTitle(title)
        .setItems(items.toTypedArray()) { _, which -> onPick(which) }
        .setNegativeButton("انصراف", null)
        .show()
}

/** The admin screens' image upload: the chat's [ir.melmeno.app.ui.chat.imageDataUri]. */
suspend fun imageDataUri(ctx: Context, uri: Uri): String? = ir.melmeno.app.ui.chat.imageDataUri(ctx, uri)
