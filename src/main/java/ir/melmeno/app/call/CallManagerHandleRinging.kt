package ir.melmeno.app.call

import org.json.JSONObject

/** بخش async رویداد ringing در [CallManager.bind]. */
internal suspend fun CallManager.handleRingingEvent(data: JSONObject) = handleRinging(data)
