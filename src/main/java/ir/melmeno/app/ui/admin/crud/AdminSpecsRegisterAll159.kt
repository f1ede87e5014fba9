/*
 * Builds a one-line summary of the multipleChoiceCount, writtenCount and voiceCount fields, each
 * passed through fa, with Persian labels between them.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.int
import ir.melmeno.app.ui.widget.fa

internal object AdminSpecsRegisterAll159 : (JsonObject) -> String {
    override fun invoke(b: JsonObject) =
            "تستی ${fa(b.int("multipleChoiceCount"))} · تشریحی ${fa(b.int("writtenCount"))} · صوتی ${fa(b.int("voiceCount"))}" }
