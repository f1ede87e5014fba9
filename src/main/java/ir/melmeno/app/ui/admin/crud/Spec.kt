package ir.melmeno.app.ui.admin.crud

import android.content.Context
import com.google.gson.JsonObject
import ir.melmeno.app.network.ApiResult
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str

/** Describes one admin CRUD section: list an API, filter it, edit fields, act on it. */
class Spec(
    val key: String,
    val title: String,
    val listUrl: String,                       // collection endpoint
    val createUrl: String? = null,             // endpoint for creating; may be null
    val updateUrl: ((String) -> String)? = null,
    val updateMethod: String = "PUT",
    val deleteUrl: ((String) -> String)? = null,
    val toggleUrl: ((String) -> String)? = null,  // endpoint to toggle the active flag
    val activeKey: String = "isActive",           // which flag the toggle targets
    val detailUrl: ((String) -> String)? = null,  // single record endpoint
    val fields: List<Field> = emptyList(),
    val itemTitle: (JsonObject) -> String = { it.str("title") },
    val itemSub: (JsonObject) -> String = { "" },
    val itemImage: ((JsonObject) -> String)? = null,
    val badges: (JsonObject) -> List<Pair<String, Int>> = { emptyList() },
    val actions: List<Action> = emptyList(),
    val filters: List<Pair<String, (JsonObject) -> Boolean>> = emptyList(),
    val intro: String = "",
    val listQuery: Map<String, String> = emptyMap(),          // query params for the list request
    val itemsOf: (ApiResult) -> List<JsonObject> = { (it.arr?.let { a -> objs(a) }) ?: emptyList() },
    val defaults: (JsonObject) -> Unit = {},                  // preset a new item before editing
    val openItem: ((Context, JsonObject) -> Unit)? = null,    // custom click handler
    val beforeSend: ((JsonObject, Boolean) -> Unit)? = null,  // mutate body before save
)
