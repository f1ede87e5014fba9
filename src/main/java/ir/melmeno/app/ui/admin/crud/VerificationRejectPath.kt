package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.str

/**
 * For example, _id "abc" gives "api/verification/abc/reject". The id is inserted without escaping.
 */
val VerificationRejectPath: (JsonObject) -> String = { "api/verification/" + it.str("_id") + "/reject" }
