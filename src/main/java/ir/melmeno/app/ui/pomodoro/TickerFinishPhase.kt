/*
 * Ends the current phase by calling finishPhase with false as its flag.
 */
package ir.melmeno.app.ui.pomodoro

suspend fun PomodoroFragment.tickerFinishPhase() { finishPhase(false) }
