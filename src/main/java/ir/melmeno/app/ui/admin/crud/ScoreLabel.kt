/*
 * Returns the same fixed label for every item and ignores its fields.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

val ScoreLabel: (JsonObject) -> String = { "✅ تأیید و امتیاز" }
