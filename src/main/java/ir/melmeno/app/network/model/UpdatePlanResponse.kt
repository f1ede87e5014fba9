/*
 * Pairs a message with a Plan; both are nullable, so callers must handle absence.
 */
package ir.melmeno.app.network.model

data class UpdatePlanResponse(
    val message: String?,
    val plan: Plan?
)
