package ir.melmeno.app.ui.plans

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.view.Gravity
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.muted

/**
 * Shared zarinpal / zibal gateway chooser + payment redirect.
 */
object Payment {

    /** POSTs [body] to api/payment/request and opens the returned redirect URL in the browser.
     *  Returns a user-facing message only on failure; null once the browser has been opened. */
    suspend fun start(c: Context, body: JsonObject): String? {
        val result = Api.post(c, "api/payment/request", body)
        val url = result.obj.str("redirectUrl")
        // A successful response without a redirect URL still counts as a failure, since there is
        // nowhere to send the user.
        if (!result.ok || url.isNullOrBlank()) return result.message ?: "خطا در اتصال به درگاه پرداخت"
        // Absolute URLs (http or https) are used as given. A relative path gets the site origin
        // prefixed.
        c.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(if (url.startsWith("http")) url else "https://school.example$url")))
        return null
    }

    /** Brand mark for a gateway drawn on a white disc. */
    private fun gatewayIcon(c: Context, res: Int): Drawable {
        val size = c.dp(24)
        val bg = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(0xFFFFFFFF.toInt()) }
        // Throws if the resource cannot be loaded.
        val logo = ContextCompat.getDrawable(c, res)!!
        val icon = LayerDrawable(arrayOf(bg, logo)).apply {
            val inset = c.dp(4)
            // Layer 1 is the logo. A 4dp inset on every side of the 24dp disc leaves a 16dp logo.
            setLayerInset(1, inset, inset, inset, inset)
            // Bounds must be set here because setCompoundDrawablesRelative uses the drawable's
            // existing bounds.
            setBounds(0, 0, size, size)
        }
        return icon
    }

    /** Renders the درگاه پرداخت selector (زیبال / زرین‌پال, default زیبال) with a white logo disc beside each
     *  label into [box]; returns a lambda giving the currently selected gateway code ("zibal" | "zarinpal"). */
    fun gatewayChooser(c: Context, box: LinearLayout, onPick: (String) -> Unit): () -> String {
        // The default must match one of the codes passed to paint, or no chip shows as selected.
        var sel = "zibal"
        val row = hbox(c, Gravity.CENTER)
        fun paint(gateways: List<Triple<String, String, Int>>) {
            row.removeAllViews()
            gateways.forEach { (code, name, res) ->
                val chip = c.chip(name, sel == code) { sel = code; onPick(code); paint(gateways) }
                chip.setCompoundDrawablesRelative(gatewayIcon(c, res), null, null, null)
                chip.compoundDrawablePadding = c.dp(7)
                chip.setPadding(c.dp(10), c.dp(6), c.dp(14), c.dp(6))
                row.addView(chip)
            }
        }
        paint(listOf(Triple("zibal", "زیبال", R.drawable.logo_zibal), Triple("zarinpal", "زرین\u200cپال", R.drawable.logo_zarinpal)))
        box.addView(c.muted("درگاه پرداخت", 12f))
        box.addView(row)
        // Reads sel when called, so callers always get the latest pick.
        return { sel }
    }
}
