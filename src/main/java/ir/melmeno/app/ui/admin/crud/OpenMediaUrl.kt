package ir.melmeno.app.ui.admin.crud

import android.app.Activity
import com.google.gson.JsonObject
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.openUrl

// Prefers the audio URL and falls back to the video URL
private val OpenMediaUrl: (Activity, JsonObject) -> Unit = { activity, item ->
    val src = item.str("audioUrl").ifBlank { item.str("videoUrl") }
    activity.openUrl(AdminSpecs.abs(src))
}
