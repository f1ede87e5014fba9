/*
 * Reports an SMS send outcome as nullable counts plus a message.
 */
package ir.melmeno.app.network.model

data class SmsSendResponse(
    val message: String?,
    val total: Int?,
    val sentCount: Int?,
    val simulatedCount: Int?,
    val failedCount: Int?,
)
