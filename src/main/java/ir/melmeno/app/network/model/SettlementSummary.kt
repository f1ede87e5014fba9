/*
 * Carries a settlement's period and totals but no rows, unlike SettlementDetail; only _id is
 * non-null.
 */
package ir.melmeno.app.network.model

data class SettlementSummary(
        val _id: String,
        val periodYear: Int?,
        val periodMonth: Int?,
        val periodLabel: String?,
        val totalRevenue: Long?,
        val totalAdvisorPayout: Long?,
        val totalInstituteShare: Long?,
        val generatedAt: String?
)
