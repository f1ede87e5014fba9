package ir.melmeno.app.call

import org.json.JSONObject

/** بخش async رویداد ice candidate در [CallManager.bind]. */
internal suspend fun CallManager.handleRemoteIceCandidateEvent(data: JSONObject) =
    handleRemoteIceCandidate(data)
