/*
 * Adapts AdminSpecs.showExamAttempt to the activity-and-record action shape, passing both
 * arguments through unchanged.
 */
package ir.melmeno.app.ui.admin.crud

import android.app.Activity

import com.google.gson.JsonObject

val ShowExamAttemptAction: (Activity, JsonObject) -> Unit = { a, it -> AdminSpecs.showExamAttempt(a, it) }
