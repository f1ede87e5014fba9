/*
 * Plus button that raises the shared goal by one, capped at 20, and shows the new value in the
 * label.
 */
package ir.melmeno.app.ui.pomodoro

import android.widget.TextView
import ir.melmeno.app.ui.widget.fa
import kotlin.jvm.internal.Ref

class PomodoroFragmentIncreaseGoal(private val goal: Ref.IntRef,private val value: TextView) : () -> Unit{
    override fun invoke() {
        goal.element = (goal.element + 1).coerceAtMost(20); value.text = fa(goal.element)
    }
}
