/*
 * Returns the track box's current value on each call, or null if it is unset.
 */
package ir.melmeno.app.ui.misc

import kotlin.jvm.internal.Ref

internal class BuildTrackGetter(private val track: Ref.ObjectRef<String?>) : () -> String? {
    override fun invoke(): String? = track.element
}
