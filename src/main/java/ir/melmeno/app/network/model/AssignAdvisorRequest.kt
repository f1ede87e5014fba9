/*
 * All fields except note are required; days is not range-checked here.
 */
package ir.melmeno.app.network.model

data class AssignAdvisorRequest(
    val advisorId: String,
    val planName: String,
    val days: Int,
    val note: String?,
)
