/*
 * Fills a JSON body with fixed template and attachment values plus today's Jalali date.
 */
package ir.melmeno.app.ui.admin.crud

import com.google.gson.JsonObject
import ir.melmeno.app.util.Jalali

private val L167: (JsonObject) -> Unit = { b ->
        b.addProperty("template","institute"); b.addProperty("attachment","ندارد"); b.addProperty("date", Jalali.fmt(Jalali.today(),"/"))
    }
