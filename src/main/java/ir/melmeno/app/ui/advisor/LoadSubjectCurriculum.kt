/*
 * Fetches curriculum only for known grade and subject pairs, but re-renders in every case.
 */
package ir.melmeno.app.ui.advisor

suspend fun AdvisorScheduleCreateActivity.loadSubjectCurriculum(g: String, value: String) {
    if (isKnownSubject(g, value)) fetchCurriculum(g, value)
    render()
}
