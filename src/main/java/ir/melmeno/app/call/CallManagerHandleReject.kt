package ir.melmeno.app.call

import org.json.JSONObject

/** بخش async رویداد reject در [CallManager.bind]. */
internal suspend fun CallManager.handleRejectEvent(data: JSONObject) = handleReject(data)
