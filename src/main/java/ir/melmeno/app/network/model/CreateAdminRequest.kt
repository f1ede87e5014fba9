/*
 * Holds a new admin's name, phone, password and permission strings.
 */
package ir.melmeno.app.network.model

data class CreateAdminRequest(
    val name:             String,
    val phone:            String,
    val password:         String,
    val adminPermissions: List<String>
)
