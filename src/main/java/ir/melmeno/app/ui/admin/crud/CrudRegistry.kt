/*
 * Keeps CRUD specs by key and opens the list or edit screens for them, passing the key and any
 * item JSON as intent extras.
 */
package ir.melmeno.app.ui.admin.crud

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject

object CrudRegistry {
    private val specs = linkedMapOf<String, Spec>()
    fun register(s: Spec) { specs[s.key] = s }
    fun get(k: String): Spec? {
        // Fills the registry lazily on a lookup while it is still empty.
        if (specs.isEmpty()) AdminSpecs.registerAll()
        return specs[k]
    }

    fun openList(c: Context, key: String) =
        c.startActivity(Intent(c, CrudListActivity::class.java).putExtra("spec", key))

    fun openEdit(c: Context, key: String, item: JsonObject?) =
        c.startActivity(Intent(c, CrudEditActivity::class.java)
            .putExtra("spec", key).apply { item?.let { putExtra("item", it.toString()) } })
}
