package ir.melmeno.app.network.model

/**
 * Body for creating or editing a TextItem (daily tip, motivational quote).
 */
data class TextItemRequest(
    val text: String
)
