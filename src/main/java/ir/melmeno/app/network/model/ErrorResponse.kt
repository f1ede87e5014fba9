/*
 * Holds an error message string, which may be null or absent.
 */
package ir.melmeno.app.network.model

data class ErrorResponse(val message: String?)
