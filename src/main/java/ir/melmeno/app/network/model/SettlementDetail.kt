/*
 * Holds one settlement's totals and its per-advisor rows; every field except _id may be null.
 */
package ir.melmeno.app.network.model

data class SettlementDetail(
        val _id: String,
        val periodLabel: String?,
        val totalRevenue: Long?,
        val totalAdvisorPayout: Long?,
        val totalInstituteShare: Long?,
        val rows: List<SettlementRow>?
)
