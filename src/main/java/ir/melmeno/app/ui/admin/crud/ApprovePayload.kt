/*
 * Builds a request body with approve set true, whatever item is passed.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.json

private val ApprovePayload: (JsonObject) -> JsonObject = { json("approve" to true) }
