/*
 * Groups one advisor's payments within a SettlementDetail, with payment count and revenue split
 * totals; all fields, including the payments list, are nullable.
 */
package ir.melmeno.app.network.model

data class SettlementRow(
        val advisorId: String?,
        val advisorName: String?,
        val advisorPhone: String?,
        val level: Int?,
        val percent: Int?,
        val paymentCount: Int?,
        val totalRevenue: Long?,
        val totalAdvisorShare: Long?,
        val totalInstituteShare: Long?,
        val payments: List<SettlementPayment>?
)
