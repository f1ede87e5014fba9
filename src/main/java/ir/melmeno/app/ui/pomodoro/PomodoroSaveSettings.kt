/*
 * Sends the three timer lengths to the server with a PUT. On failure it shows the server's
 * message; on success it re-syncs the engine, shows a confirmation, clears lastPhase and redraws.
 */
package ir.melmeno.app.ui.pomodoro

import android.content.Context
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.json
import ir.melmeno.app.ui.widget.toast

suspend fun PomodoroFragment.saveSettings(c: Context, nw: Int?, ns: Int?, nl: Int?) {
    val res = Api.put(c, "api/pomodoro/settings",
        json("workMinutes" to nw, "shortBreakMinutes" to ns, "longBreakMinutes" to nl))
    if (!res.ok) c.toast(res.message) else {
        PomodoroEngine.syncSettings(c)
        c.toast("تنظیمات ذخیره شد")
        lastPhase = null
        render()
    }
}
