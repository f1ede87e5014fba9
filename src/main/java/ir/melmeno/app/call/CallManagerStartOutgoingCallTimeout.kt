package ir.melmeno.app.call

import ir.melmeno.app.network.SocketManager

internal suspend fun CallManager.startOutgoingCallTimeout() {
        kotlinx.coroutines.delay(30_000)
        // Any state other than ACTIVE after 30,000 ms ends the call.
        if (state != CallUiState.ACTIVE) {
            // The call is still not active after 30s: end it so the UI
            // doesn't stay stuck on "در حال تماس".
            otherUserId?.let { SocketManager.emitTargeted("call:end", it) }
            cleanup(false)
        }
}
