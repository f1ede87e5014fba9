/*
 * Carries one call's record: other party, start and end times, duration, status and an optional
 * recording with its format.
 */
package ir.melmeno.app.network.model

data class CallLogRequest(
    val otherUserId: String,
    val startedAt: String,
    val endedAt: String,
    val duration: Int,
    val status: String,
    val recordingBase64: String?,
    val recordingFormat: String?
)
