package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.str

/** نشانیِ تصویر، یا null اگر خالی باشد */
internal object PhotoUrl : (JsonObject) -> String? {
    /**
     * Whitespace-only values also map to null, never to an empty string.
     */
    override fun invoke(it: JsonObject): String? = it.str("photoUrl").takeIf { s -> s.isNotBlank() }
}
