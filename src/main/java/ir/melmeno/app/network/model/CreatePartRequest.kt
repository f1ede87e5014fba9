/*
 * Immutable payload for one numbered part, with its start and end times, subject and description.
 */
package ir.melmeno.app.network.model

data class CreatePartRequest(
    val number: Int,
    val start_time: String,
    val end_time: String,
    val subject: String,
    val description: String
)
