package ir.melmeno.app.call

import org.json.JSONObject

/** بخش async رویداد answer در [CallManager.bind]. */
internal suspend fun CallManager.handleAnswerEvent(data: JSONObject) = handleAnswer(data)
