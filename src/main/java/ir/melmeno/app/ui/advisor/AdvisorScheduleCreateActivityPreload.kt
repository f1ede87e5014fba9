package ir.melmeno.app.ui.advisor

/** Loads the curriculum, then redraws the screen. */
internal suspend fun AdvisorScheduleCreateActivity.preloadAndRender() {
    // Preload completes before render, since this call suspends until it returns, so the redraw
    // sees the loaded curriculum.
    preloadCurriculum()
    render()
}
