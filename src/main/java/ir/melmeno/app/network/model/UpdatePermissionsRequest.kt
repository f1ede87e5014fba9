/*
 * Wraps a required list of adminPermissions strings; the type still allows the list to be empty.
 */
package ir.melmeno.app.network.model

data class UpdatePermissionsRequest(
    val adminPermissions : List<String>
)
