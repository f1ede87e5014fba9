/*
 * Sends an engine heartbeat first, then calls loadLive, so loading follows it.
 */
package ir.melmeno.app.ui.pomodoro

import android.content.Context

suspend fun PomodoroFragment.toggleLive(c: Context) { PomodoroEngine.heartbeat(c); loadLive() }
