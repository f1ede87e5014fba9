/*
 * Wraps a non-null list of report updates in one request object.
 */
package ir.melmeno.app.network.model

data class StudentReportRequest(val updates: List<StudentReportUpdate>)
