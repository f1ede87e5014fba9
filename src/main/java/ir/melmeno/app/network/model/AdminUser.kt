/*
 * User record with identity, study details, advisor links, capacity and admin flags; only _id,
 * name and phone are non-null, and the rest may be null.
 */
package ir.melmeno.app.network.model

data class AdminUser(
    val _id: String,
    val name: String,
    val phone: String,
    val role: String?,
    val grade: String?,
    val field: String?,
    val nationalId: String?,
    val advisorId: String?,
    val students: List<String>?,
    val advisorLevel: Int?,
    val extraCapacity: Int?,
    val profilePhoto: String?,
    val isSuperAdmin: Boolean?,
    val adminPermissions: List<String>?,
    val workField: String?,
    val createdAt: String?
)
