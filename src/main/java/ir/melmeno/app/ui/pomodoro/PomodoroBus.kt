/*
 * Callers register no-argument callbacks, and post invokes every registered one without passing
 * any data.
 */
package ir.melmeno.app.ui.pomodoro

/** باس رویداد ساده */
object PomodoroBus {
    private val listeners = mutableSetOf<() -> Unit>()
    fun listen(l: () -> Unit) { synchronized(listeners) { listeners.add(l) } }
    fun unlisten(l: () -> Unit) { synchronized(listeners) { listeners.remove(l) } }
    /**
     * The copy is taken under the lock, so callbacks run outside it and can listen or unlisten
     * during post.
     */
    fun post() { val ls = synchronized(listeners) { listeners.toList() }; ls.forEach { it() } }
}
