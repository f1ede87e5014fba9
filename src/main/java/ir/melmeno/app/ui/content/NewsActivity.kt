/*
 * Shows a refreshable list of news or blog posts, chosen by the "kind" intent extra (default
 * "news"). load() fetches up to 50 items from "api/<kind>" in a lifecycle coroutine and hands them
 * to render(). render() rebuilds the whole content area: tab chips, then an error state, an empty
 * state, or one card per item. The chips change kind and call load() again, and tapping a card
 * opens ArticleActivity.
 */
package ir.melmeno.app.ui.content

import android.os.Bundle
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.Urls
import ir.melmeno.app.network.int
import ir.melmeno.app.network.objs
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.pill
import ir.melmeno.app.ui.widget.secondary
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

class NewsActivity : GlassActivity() {
    private lateinit var screen: Screen
    /**
     * Either "news" or "blog"; chip taps change it, and load() and render() read it for the
     * endpoint, title and empty-state text.
     */
    private var kind = "news"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        kind = intent.getStringExtra("kind") ?: "news"
        screen = glassScreen(this, "")
        screen.refresh.setOnRefreshListener { load() }
        load()
    }
    private fun load() {
        // The title is set on every load, so it follows tab switches and not only the initial
        // extra.
        screen.titleView.text = if (kind == "blog") "✍️ بلاگ کوانتوم" else "📰 اخبار و اطلاعیه‌ها"
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            // Copies kind before the request so the result can be checked against a tab change
            // made while waiting.
            val requested = kind
            val r = Api.get(this@NewsActivity, "api/$requested", mapOf("limit" to "50"))
            // If the user switched tabs during the request, this stale response is dropped so it
            // cannot overwrite the newer tab's list; the newer load() still owns the refresh
            // indicator.
            if (requested != kind) return@launch
            screen.refresh.isRefreshing = false
            // A missing array becomes an empty list; on failure the server message is passed as
            // the error, so render() shows the error state, not the empty state.
            render(r.arr?.objs() ?: emptyList(), if (r.ok) null else r.message)
        }
    }
    private fun render(items: List<JsonObject>, err: String?) {
        // Clears all views, chips included, so each render starts fresh and does not pile up
        // cards.
        val c = screen.content; c.removeAllViews(); val ctx = this
        val chips = hbox(ctx, 17).apply { setPadding(0, 0, 0, dp(ctx, 10)) }
        // Reloads only when a different tab is chosen; tapping the active chip does nothing.
        chips.addView(chip(ctx, "📰 اخبار", kind == "news") { if (kind != "news") { kind = "news"; load() } })
        chips.addView(chip(ctx, "✍️ بلاگ", kind == "blog") { if (kind != "blog") { kind = "blog"; load() } })
        c.addView(chips)
        if (err != null) { c.addView(empty(ctx, err, "⚠️")); return }
        if (items.isEmpty()) { c.addView(empty(ctx, if (kind == "blog") "هنوز مطلبی منتشر نشده" else "هنوز خبری منتشر نشده", "📭")); return }
        for (n in items) {
            val card = card(ctx, 0, 0, 12); card.isClickable = true
            // itemKind is captured now, so the card opens the article under the kind it was listed
            // with even if kind changes later.
            val itemKind = kind; card.setOnClickListener { ArticleActivity.open(this, itemKind, n.str("_id")) }
            val cover = Urls.abs(n.str("coverImage"))
            if (cover != null) {
                val iv = ImageView(ctx).apply { scaleType = ImageView.ScaleType.CENTER_CROP; layoutParams = lp(-1, dp(ctx, 170)); clipToOutline = true; background = getDrawable(R.drawable.bg_card) }
                Glide.with(this).load(cover).into(iv); card.addView(iv)
            }
            val body = vbox(ctx, 16, 12)
            val pills = hbox(ctx)
            n.str("category")?.let { if (it.isNotBlank()) pills.addView(pill(ctx, it, R.color.colorPrimaryLight)) }
            if (n.str("pinned") == "true") pills.addView(pill(ctx, "📌 سنجاق‌شده"))
            // The pill row is added only when it has a category or pinned pill, so no empty padded
            // row appears.
            if (pills.childCount > 0) { pills.setPadding(0, 0, 0, dp(ctx, 6)); body.addView(pills) }
            body.addView(ctx.title(n.str("title"), 15.5f))
            n.str("summary")?.takeIf { it.isNotBlank() }?.let { body.addView(ctx.secondary(it, 13f).apply { maxLines = 3; setPadding(0, dp(ctx, 4), 0, 0) }) }
            // Uses createdAt when publishedAt is blank.
            val date = n.str("publishedAt").ifBlank { n.str("createdAt") }
            val views = n.int("views")
            // The view count is appended only when it is above zero, e.g. 0 views shows just the
            // date.
            body.addView(muted("${date?.let { faDate(it) }}${if (views > 0) " · 👁 ${fa(views)}" else ""}", 11.5f).apply { setPadding(0, dp(ctx, 6), 0, 0) })
            card.addView(body); c.addView(card)
        }
    }
}
