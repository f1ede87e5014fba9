/*
 * Holds one national id string, which must be non-null at construction.
 */
package ir.melmeno.app.network.model

data class NationalIdRequest(
    val nationalId: String
)
