// Stand-in for the app's backend (in-memory, for tests and local runs only): the login screen's hero texts.
package stubserver

/** `{kicker,titleLine1,titleLine2,subtitle,electrons[]}`: read without a token by the login screen, edited by admins. */
object HeroRoutes : Area {
    override fun register(r: Router) {
        r.singleton("api/hero", "hero", openRead = true)
        r.get("api/hero/admin", "admin") { Store.single("hero") }
    }
}
