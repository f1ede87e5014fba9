/*
 * Plan details where every field is nullable, so callers must handle a missing name, start date or
 * month count.
 */
package ir.melmeno.app.network.model

data class CurrentPlanInfo(
    val planName: String?,
    val startDate: String?,
    val months: Int?
)
