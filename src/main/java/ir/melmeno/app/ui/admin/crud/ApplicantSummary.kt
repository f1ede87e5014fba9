/*
 * Joins the applicant's phone through fa, a short updatedAt date, and the sanjeshUsername only
 * when it is non-blank, separated by middle dots.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.obj
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.fa

val ApplicantSummary: (JsonObject) -> String = {
            fa(it.obj("applicant")?.str("phone") ?: "") + " · " + AdminSpecs.faDateShort(it.str("updatedAt")) +
                (if (!it.str("sanjeshUsername").isBlank()) " · سنجش: " + it.str("sanjeshUsername") else "")
        }
