package ir.melmeno.app.ui.pomodoro

/** تنظیمات پومودورو. */
data class PomoSettings(
    var work: Int = 25,
    var short: Int = 5,
    var long: Int = 15,
    var dailyGoal: Int = 8,
    var field: String = ""
)
