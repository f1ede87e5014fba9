/*
 * Click handler for a subject chip: tapping the chip that is already chosen clears the choice to
 * an empty string, and tapping any other chip selects it. Either way the chip row is then redrawn.
 */
package ir.melmeno.app.ui.pomodoro

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class SubjectChipToggle(private val chosen: Ref.ObjectRef<String>, private val sub: String, private val chips: LinearLayout, private val fragment: PomodoroFragment, private val c: Context, private val input: EditText) : Function0<Unit> {
    override fun invoke() { chosen.element = if (chosen.element == sub) "" else sub
        PomodoroFragment.drawChips(chips, fragment, c, chosen, input) }
}
