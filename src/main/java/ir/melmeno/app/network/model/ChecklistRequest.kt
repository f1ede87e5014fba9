/*
 * Bundles a list of ChecklistUpdate entries with an optional note and an optional integer rating.
 */
package ir.melmeno.app.network.model

data class ChecklistRequest(
    val updates: List<ChecklistUpdate>,
    val advisorNote: String?,
    val advisorRating: Int?
)
