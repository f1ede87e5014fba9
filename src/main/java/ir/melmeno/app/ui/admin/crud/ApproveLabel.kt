/*
 * Returns one fixed label text for any item, ignoring its content.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

private val ApproveLabel: (JsonObject) -> String = { "✅ تأیید" }
