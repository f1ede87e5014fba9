/*
 * Callable with no arguments that opens ExamFragment inside FragmentHostActivity, using the given
 * online exam title.
 */
package ir.melmeno.app.ui.main

import android.content.Context

import ir.melmeno.app.ui.base.FragmentHostActivity

/** باز کردن صفحهٔ آزمون آنلاین. */
class OpenExamAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        FragmentHostActivity.start(context, ExamFragment::class.java, "آزمون آنلاین")
    }
}
