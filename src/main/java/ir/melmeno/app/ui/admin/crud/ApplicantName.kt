/*
 * Reads name from the nested applicant object and falls back to a dash only when applicant is
 * absent.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.obj
import ir.melmeno.app.network.str

val ApplicantName: (JsonObject) -> String = { it.obj("applicant")?.let { a -> a.str("name") } ?: "—" }
