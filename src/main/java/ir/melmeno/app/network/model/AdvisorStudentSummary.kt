/*
 * Summarizes one of an advisor's students; only _id is non-null, and currentPlan may be null.
 */
package ir.melmeno.app.network.model

data class AdvisorStudentSummary(
    val _id: String,
    val name: String?,
    val phone: String?,
    val grade: String?,
    val field: String?,
    val createdAt: String?,
    val currentPlan: CurrentPlanInfo?
)
