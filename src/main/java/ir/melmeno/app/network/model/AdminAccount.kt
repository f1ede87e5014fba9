/*
 * Holds an admin's id, name, phone, super-admin flag, permission list and active flag.
 */
package ir.melmeno.app.network.model

data class AdminAccount(
    val _id: String,
    val name: String,
    val phone: String,
    val isSuperAdmin: Boolean?,
    val adminPermissions: List<String>?,
    val adminActive: Boolean?
)
