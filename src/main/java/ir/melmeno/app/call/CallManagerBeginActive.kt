package ir.melmeno.app.call

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * بخش async تابع [CallManager.beginActive]. تا وقتی scope فعال است هر ثانیه زمان تماس را
 * به listener می‌دهد.
 */
internal suspend fun CoroutineScope.beginActiveLoop() {
    var seconds = 0
    while (isActive) {
        // Waiting first makes the first reported value 1, after one second.
        delay(1000)
        seconds++
        CallManager.listener?.onCallTimer(seconds)
    }
}
