/*
 * Gson maps JSON key "id" to id; only nationalId may be null.
 */
package ir.melmeno.app.network.model

import com.google.gson.annotations.SerializedName

data class UserSummary(
    @SerializedName("id") val id: String,
    val name: String,
    val role: String,
    val nationalId: String?
)
