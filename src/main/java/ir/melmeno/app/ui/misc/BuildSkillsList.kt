/*
 * Returns a new list copied from the skill set on each call.
 */
package ir.melmeno.app.ui.misc

internal class BuildSkillsList(private val skills: Set<String>) : () -> List<String> {
    override fun invoke(): List<String> = skills.toList()
}
