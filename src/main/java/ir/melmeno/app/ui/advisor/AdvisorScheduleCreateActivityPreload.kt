package ir.melmeno.app.ui.advisor

/** Loads the curriculum, then redraws the screen. */
internal suspend fun AdvisorScheduleCreateActivity.preloadAndRender() {
    // Runs before render so the redraw sees the loaded curriculum.
    preloadCurriculum()
    render()
}
