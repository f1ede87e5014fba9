/*
 * Names a jalaliYear and jalaliMonth; force stays false unless the caller passes true.
 */
package ir.melmeno.app.network.model

data class GenerateSettlementRequest(
    val jalaliYear: Int,
    val jalaliMonth: Int,
    val force: Boolean = false
)
