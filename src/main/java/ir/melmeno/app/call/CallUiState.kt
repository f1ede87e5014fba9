package ir.melmeno.app.call

/** وضعیت‌های نمایشی تماس. */
enum class CallUiState {
    IDLE,
    /**
     * Outgoing and incoming ringing are separate states.
     */
    OUTGOING_RINGING,
    INCOMING_RINGING,
    ACTIVE
}
