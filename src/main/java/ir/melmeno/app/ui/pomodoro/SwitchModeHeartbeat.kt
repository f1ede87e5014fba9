/*
 * Delegates directly to a single engine heartbeat using the supplied context.
 */
package ir.melmeno.app.ui.pomodoro

import android.content.Context

suspend fun PomodoroFragment.switchModeHeartbeat(c: Context) { PomodoroEngine.heartbeat(c) }
