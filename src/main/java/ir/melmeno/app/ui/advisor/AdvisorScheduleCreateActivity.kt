package ir.melmeno.app.ui.advisor

import android.text.Editable
import android.text.TextWatcher

/** A [TextWatcher] that reports only the text after each change (null becomes ""). */
fun simpleWatcher(onChange: (String) -> Unit): TextWatcher = object : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Reports the whole text once per edit, after the change has been applied.
        onChange(s?.toString() ?: "")
    }

    // Only the after-change callback is used; these two exist only because the interface requires
    // them.
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
