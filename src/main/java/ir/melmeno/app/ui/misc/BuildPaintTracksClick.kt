/*
 * Click handler for a track. It stores t as the selected track, redraws the track row, then runs
 * the callback held in paintGrades.
 */
package ir.melmeno.app.ui.misc

import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal class BuildPaintTracksClick(private val track: Ref.ObjectRef<String?>, private val t: String, private val paintGrades: Ref.ObjectRef<() -> Unit>, private val trow: LinearLayout, private val subj: LinkedHashMap<String, Pair<List<Pair<String, String>>, List<Pair<String, String>>>>, private val activity: JobsActivity) : () -> Unit {
    override fun invoke() {
        track.element = t
        buildPaintTracks(trow, subj, activity, track, paintGrades)
        // The callback is read at click time, so one assigned to paintGrades later still runs.
        paintGrades.element.invoke()
    }
}
