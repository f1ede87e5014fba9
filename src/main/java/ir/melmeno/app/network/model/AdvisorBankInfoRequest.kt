/*
 * Pairs a card number with a sheba number, and either may be null.
 */
package ir.melmeno.app.network.model

data class AdvisorBankInfoRequest(
    val cardNumber: String?,
    val shebaNumber: String?
)
