/*
 * Returns the topic box's current value on each call, or null if it is unset.
 */
package ir.melmeno.app.ui.misc

import kotlin.jvm.internal.Ref

internal class BuildTopicGetter(private val topic: Ref.ObjectRef<String?>) : () -> String? {
    override fun invoke(): String? = topic.element
}
