/*
 * Click handler for a single-choice row. It toggles the selection held in the shared box, then
 * redraws the row with buildChoicePaint.
 */
package ir.melmeno.app.ui.misc

import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal class BuildChoicePaintClick(private val v: Ref.ObjectRef<String?>, private val o: String, private val row: LinearLayout, private val options: List<String>, private val activity: JobsActivity) : () -> Unit {
    override fun invoke() {
        // لمسِ دوبارهٔ گزینهٔ انتخاب‌شده، انتخاب را برمی‌دارد
        v.element = if (v.element == o) null else o
        buildChoicePaint(row, options, activity, v)
    }
}
