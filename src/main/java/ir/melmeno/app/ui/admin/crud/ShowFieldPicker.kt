/*
 * Shows a dialog listing AdminSpecs.FIELDS; choosing one sends an approve PUT with that field as
 * workField, toasts the result, and recreates the activity only on success.
 */
package ir.melmeno.app.ui.admin.crud

import android.app.Activity
import android.app.AlertDialog

import com.google.gson.JsonObject

import ir.melmeno.app.network.Api
import ir.melmeno.app.network.json
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.toast

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

val ShowFieldPicker: (Activity, JsonObject) -> Unit = { a, it ->
        AlertDialog.Builder(a).setTitle("رشته‌ی کاریِ مشاور").setItems(AdminSpecs.FIELDS.toTypedArray()) { _, i ->
            (a as? LifecycleOwner)?.lifecycleScope?.launch {


                // The dialog index i maps straight into FIELDS, because the items shown come from
                // that same list in the same order.
                val r = Api.put(a, "api/advisor-exam/${it.str("_id")}/approve", json("workField" to AdminSpecs.FIELDS[i]))


                toast(a, if (r.ok) "✅ تأیید شد؛ از این به بعد مشاوره" else r.message)


                if (r.ok) a.recreate()
            }
        }.show()
    }
