/*
 * Wraps a single non-null analysis string as a one-field request value.
 */
package ir.melmeno.app.network.model

data class AnalysisRequest(
    val analysis: String
)
