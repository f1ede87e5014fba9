// Stand-in for the app's backend (in-memory, for tests and local runs only): the list of route areas.
package stubserver

/** One area of routes in its own file; it adds its routes to the router. */
interface Area {
    fun register(r: Router)
}

/** Every area the server serves. A new area = a new file with an `object … : Area`, plus one line here. */
val areas: List<Area> = listOf(
    AuthRoutes,
    HeroRoutes,
    PomodoroRoutes,
    StudentProfileRoutes,
    HomeRoutes,
    AdvisorRoutes,
    CommerceRoutes,
    AdminRoutes,
    ChatRoutes,
    StudentToolsRoutes,
    ContentRoutes,
    RecruitRoutes,
)
