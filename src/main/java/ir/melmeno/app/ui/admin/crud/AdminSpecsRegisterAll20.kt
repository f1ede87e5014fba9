/*
 * Returns mediaUrl, except null when mediaType equals exactly "video".
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

private val L20: (JsonObject) -> String? = { if (str(it, "mediaType") == "video") null else str(it, "mediaUrl") }
