package ir.melmeno.app.call

import org.json.JSONObject

/** بخش async رویداد offer در [CallManager.bind]. */
internal suspend fun CallManager.handleOfferEvent(data: JSONObject) = handleOffer(data)
