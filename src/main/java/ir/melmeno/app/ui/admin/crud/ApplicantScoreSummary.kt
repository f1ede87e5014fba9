/*
 * Joins the applicant's phone, the multiple-choice score when it is non-blank, and a short
 * updatedAt date with dot separators, passing phone and score through fa.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.obj
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.fa

val ApplicantScoreSummary: (JsonObject) -> String = {
            fa(it.obj("applicant")?.str("phone") ?: "") +
                (if (!it.str("multipleChoiceScore").isBlank()) " · تستی: " + fa(it.str("multipleChoiceScore")) else "") +
                " · " + AdminSpecs.faDateShort(it.str("updatedAt"))
        }
