package ir.melmeno.app.call

import org.json.JSONObject

/** بخش async رویداد end در [CallManager.bind]. */
internal suspend fun CallManager.handleEndEvent(data: JSONObject) = handleEnd(data)
