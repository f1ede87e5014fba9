/*
 * Carries an optional message plus the resulting active and super-admin flags, all nullable.
 */
package ir.melmeno.app.network.model

data class AdminToggleResponse(
    val message: String?,
    val adminActive: Boolean?,
    val isSuperAdmin: Boolean?
)
