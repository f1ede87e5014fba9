/*
 * Describes one payment listed inside a SettlementRow; every field is nullable, so readers must
 * handle missing values.
 */
package ir.melmeno.app.network.model

data class SettlementPayment(
        val paymentId: String?,
        val studentName: String?,
        val planName: String?,
        val type: String?,
        val amount: Long?,
        val advisorShare: Long?,
        val date: String?,
        val paid: Boolean?
)
