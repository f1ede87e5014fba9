package ir.melmeno.app.ui.content

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.Urls
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.title
import kotlinx.coroutines.launch

/** متنِ کاملِ یک خبر یا مطلبِ بلاگ: GET api/<kind>/<id>. */
class ArticleActivity : GlassActivity() {
    private lateinit var screen: Screen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screen = glassScreen(this, "")
        screen.refresh.setOnRefreshListener { load() }
        load()
    }

    private fun load() {
        val kind = intent.getStringExtra("kind") ?: "news"
        val id = intent.getStringExtra("id").orEmpty()
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            val r = Api.get(this@ArticleActivity, "api/$kind/$id")
            screen.refresh.isRefreshing = false
            val c = screen.content; c.removeAllViews()
            val n = r.obj
            if (!r.ok || n == null) { c.addView(empty(this@ArticleActivity, r.message ?: "مطلب پیدا نشد", "⚠️")); return@launch }
            screen.titleView.text = n.str("title")
            Urls.abs(n.str("coverImage"))?.let { url ->
                val iv = ImageView(this@ArticleActivity).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP; layoutParams = lp(-1, dp(this@ArticleActivity, 200)); clipToOutline = true
                    background = getDrawable(R.drawable.bg_card)
                }
                Glide.with(this@ArticleActivity).load(url).into(iv); c.addView(iv)
            }
            c.addView(title(this@ArticleActivity, n.str("title"), 19f).apply { setPadding(0, dp(this@ArticleActivity, 12), 0, dp(this@ArticleActivity, 4)) })
            val date = n.str("publishedAt").ifBlank { n.str("createdAt") }
            if (date.isNotBlank()) c.addView(muted(this@ArticleActivity, faDate(date), 11.5f))
            c.addView(text(this@ArticleActivity, "", 14.5f).apply {
                text = Html.fromHtml(n.str("body"), Html.FROM_HTML_MODE_COMPACT)
                movementMethod = LinkMovementMethod.getInstance()
                setLineSpacing(0f, 1.5f)
                setPadding(0, dp(this@ArticleActivity, 12), 0, 0)
            })
        }
    }

    companion object {
        fun open(c: Context, kind: String, id: String) {
            c.startActivity(Intent(c, ArticleActivity::class.java).putExtra("kind", kind).putExtra("id", id))
        }
    }
}
