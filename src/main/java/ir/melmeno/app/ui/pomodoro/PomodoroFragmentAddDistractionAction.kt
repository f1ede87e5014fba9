/*
 * Click handler that trims the input and ignores blank text; otherwise it stores the text through
 * the engine, empties the field, and redraws the distraction list.
 */
package ir.melmeno.app.ui.pomodoro

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout

class PomodoroFragmentAddDistractionAction(private val input: EditText, private val c: Context, private val list: LinearLayout) : () -> Unit{
    override fun invoke() {
        val v = input.text.toString().trim()
        if (v.isNotEmpty()) {
            PomodoroEngine.updateState(c, PomodoroFragmentAddDistraction(v)); input.setText(""); openDistractionsDrawList(list, c)
        }
    }
}
