package ir.melmeno.app.network.model

// ── Saved Tips ──────────────────────────────────────────────────────────────

data class SavedTip(
    val _id: String,
    val tipText: String,
    val starred: Boolean?,
    val savedAt: String?
)
