/*
 * Holds a nullable name and phone, with an id that defaults to null when omitted.
 */
package ir.melmeno.app.network.model

data class NameOnly(
    val name: String?,
    val phone: String?,
    val _id: String? = null
)
