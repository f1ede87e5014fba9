/*
 * Brief advisor record in which every field, _id included, is nullable.
 */
package ir.melmeno.app.network.model

data class AdvisorSummary(
    val _id: String?,
    val name: String?,
    val phone: String?,
    val profilePhoto: String?
)
