/*
 * Minus button that lowers the shared goal by one, never below 1, and shows the new value in the
 * label.
 */
package ir.melmeno.app.ui.pomodoro

import android.widget.TextView
import ir.melmeno.app.ui.widget.fa
import kotlin.jvm.internal.Ref

class PomodoroFragmentDecreaseGoal(private val goal: Ref.IntRef,private val value: TextView) : () -> Unit{
    override fun invoke() {
        goal.element = (goal.element - 1).coerceAtLeast(1); value.text = fa(goal.element)
    }
}
