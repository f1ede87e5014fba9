/*
 * Click handler for one skill. It adds s to the shared set or removes it, then redraws the row
 * with buildPaintSkills.
 */
package ir.melmeno.app.ui.misc

import android.widget.LinearLayout

internal class BuildPaintSkillsClick(private val skills: MutableSet<String>, private val s: String, private val srow: LinearLayout, private val activity: JobsActivity) : () -> Unit {
    override fun invoke() {
        // افزودن یا برداشتنِ مهارت
        if (!skills.remove(s)) skills.add(s)
        buildPaintSkills(srow, activity, skills)
    }
}
