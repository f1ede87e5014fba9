/*
 * Opens a screen with a title, an icon and body text chosen from the "kind" extra passed by open.
 * The screen only displays text and is never refreshed.
 */
package ir.melmeno.app.ui.misc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.lp

/**
 * صفحهٔ عمومی «به‌زودی»: یک صفحهٔ شیشه‌ای با پیام و آیکون.
 */
class ComingSoonActivity : GlassActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives null, which goes to the else branch like any other unknown kind.
        val kind = intent.getStringExtra("kind")
        // (title, icon, body) بر اساسِ نوعِ بخشِ در انتظار
        val (title, icon, body) = when (kind) {
            "inspiring" -> Triple(
                "🌟 چهره‌های الهام‌بخش",
                "🌟",
                "داستانِ موفقیتِ قبول‌شدگان و افرادِ الهام‌بخشِ کنکوری به‌زودی در این بخش منتشر می‌شه."
            )
            else -> Triple(
                "🧩 چالش‌های کوانتومی",
                "🧩",
                "مسابقات و چالش‌های علمیِ هفتگیِ کوانتوم به‌زودی در این بخش برگزار می‌شه."
            )
        }
        // نمایشی؛ کشیدن برای تازه‌سازی غیرفعال است
        val s = glassScreen(title)
        s.refresh.isEnabled = false
        // The notice view is placed 40 dp below the top of the content area.
        s.content.addView(empty(this, body, icon).apply { layoutParams = lp().apply { topMargin = dp(40) } })
    }

    companion object {
        /**
         * Starts the activity from any Context. Any kind other than "inspiring" shows the
         * challenges text.
         */
        fun open(c: Context, kind: String) {
            c.startActivity(Intent(c, ComingSoonActivity::class.java).putExtra("kind", kind))
        }
    }
}
