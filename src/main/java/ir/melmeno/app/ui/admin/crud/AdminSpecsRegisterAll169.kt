/*
 * Folds the numbered sig1/sig2 image and name fields of a JSON body into one signatures array; the
 * Boolean argument is ignored.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.network.json

private val L169: (JsonObject, Boolean) -> Unit = { b, _ ->
        val arr = com.google.gson.JsonArray()
        for (i in 1..2) {
            val img   = b.get("sig${i}Image")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            val fname = b.get("sig${i}Name")?.takeIf  { it.isJsonPrimitive }?.asString.orEmpty()
            // فقط امضایی که عکس دارد ارسال می‌شود
            if (img.isNotBlank()) arr.add(json("name" to fname, "image" to img))
            // Both keys are removed even for skipped entries, so no sig1/sig2 key survives.
            b.remove("sig${i}Image"); b.remove("sig${i}Name")
        }
        b.add("signatures", arr)
    }
