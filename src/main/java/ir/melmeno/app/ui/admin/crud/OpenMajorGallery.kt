/*
 * Starts MajorGalleryActivity from the given activity for one major. The object's _id and title
 * strings are copied into the intent extras named "id" and "title" before launch.
 */
package ir.melmeno.app.ui.admin.crud

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.admin.MajorGalleryActivity

internal object OpenMajorGallery : (Activity, JsonObject) -> Unit {
    override fun invoke(a: Activity, it: JsonObject) {
        a.startActivity(
            Intent(a, MajorGalleryActivity::class.java)
                .putExtra("id", it.str("_id"))
                .putExtra("title", it.str("title"))
        )
    }
}
