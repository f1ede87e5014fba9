package ir.melmeno.app.call

/**
 * واسط سبک برای ارسال وضعیت تماس به UI اکتیویتی.
 */
interface CallUiListener {
    fun onCallStatusText(text: String?)
    fun onCallTimer(seconds: Int)
    /**
     * otherName is nullable, so implementations must handle a missing name.
     */
    fun onCallUiState(state: CallUiState, otherName: String?)
}
