/*
 * Preloads curriculum and then renders, in that order.
 */
package ir.melmeno.app.ui.advisor

suspend fun AdvisorScheduleCreateActivity.preloadAndRender() {
    preloadCurriculum()
    render()
}
