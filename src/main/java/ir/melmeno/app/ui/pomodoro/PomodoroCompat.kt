package ir.melmeno.app.ui.pomodoro

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import ir.melmeno.app.R
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.text

fun boldFont(v: View): Typeface? = v.boldFont()

/** Redraws the distraction notes of the current pomodoro into list. */
fun openDistractionsDrawList(list: LinearLayout, c: Context) {
    list.removeAllViews()
    val items = PomodoroEngine.state(c).distractions
    if (items.isEmpty()) list.addView(muted(c, "هنوز چیزی ثبت نشده").apply { gravity = Gravity.CENTER; setPadding(0, dp(c, 6), 0, dp(c, 6)) })
    items.forEach { d ->
        list.addView(text(c, "• $d", 13f, R.color.colorTextSecondary).apply { setPadding(dp(c, 4), dp(c, 6), dp(c, 4), dp(c, 6)) })
    }
}
