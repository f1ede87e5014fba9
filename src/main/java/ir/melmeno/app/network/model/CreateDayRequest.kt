/*
 * One day: a name, two date strings and nested CreatePartRequest entries.
 */
package ir.melmeno.app.network.model

data class CreateDayRequest(
    val day_name:  String,
    val date:      String,
    val full_date: String,
    val parts:     List<CreatePartRequest>
)
