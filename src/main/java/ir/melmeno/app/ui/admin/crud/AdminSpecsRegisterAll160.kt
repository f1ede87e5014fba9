/*
 * Wraps the result's obj in a list: one element when it is present, empty when it is null.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject

import ir.melmeno.app.network.ApiResult

internal object AdminSpecsRegisterAll160 : (ApiResult) -> List<JsonObject> {
    override fun invoke(r: ApiResult) = listOfNotNull(r.obj) }
