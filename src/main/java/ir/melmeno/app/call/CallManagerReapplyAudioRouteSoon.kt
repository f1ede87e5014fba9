package ir.melmeno.app.call

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Applies the audio route now, again after 500 ms and once more 1500 ms later. */
internal fun CallManager.reapplyAudioRouteSoon() {
    scope.launch {
        applyAudioRoute()
        // The route is applied 0, 500 and 2000 ms after launch.
        delay(500)
        applyAudioRoute()
        delay(1500)
        applyAudioRoute()
    }
}
