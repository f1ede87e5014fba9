/*
 * Picks one of two fixed labels depending on whether published is true.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.bool

private val L36: (JsonObject) -> String = { if (bool(it, "published")) "⏸ لغوِ انتشار" else "🚀 انتشار" }
