/*
 * Builds an admin screen as a grid of tappable cards, each pairing an emoji icon with a label.
 * onCreate inflates the layout, declares the tiles as a list of Tile records and passes each one
 * to buildTile. A tile's action starts a dedicated activity, calls CrudRegistry.openList with a
 * string key, or, when null, falls back to a shared toast. Pixel sizes come from dp.
 */
package ir.melmeno.app.ui.admin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdminContentBinding
import ir.melmeno.app.ui.admin.crud.CrudRegistry
import ir.melmeno.app.ui.base.GlassActivity

/**
 * Admin "content" hub. Each tile opens a content editor (mostly list screens driven by
 * [CrudRegistry]); tiles without an action show a "coming soon" toast.
 */
class AdminContentActivity : GlassActivity() {

    /**
     * Assigned in onCreate before anything reads it.
     */
    private lateinit var binding: ActivityAdminContentBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminContentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A single lambda reused by every tile whose action is null.
        val comingSoon = { Toast.makeText(this, getString(R.string.coming_soon_body), Toast.LENGTH_SHORT).show() }

        // List order is the order in which tiles are added to the grid.
        val tiles = listOf(
            Tile("🌟", getString(R.string.content_tile_quotes)) {
                startActivity(Intent(this, AdminQuotesActivity::class.java))
            },
            Tile("📚", getString(R.string.content_tile_daily_tip)) {
                startActivity(Intent(this, AdminDailyTipActivity::class.java))
            },
            Tile("🎨", getString(R.string.content_tile_banners)) { CrudRegistry.openList(this, "banners") },
            Tile("🖼", getString(R.string.content_tile_slider)) { CrudRegistry.openList(this, "slider") },
            Tile("📖", getString(R.string.content_tile_story)) { CrudRegistry.openList(this, "stories") },
            Tile("📰", getString(R.string.content_tile_news), null),
            Tile("📖", getString(R.string.content_tile_blog), null),
            Tile("🧭", getString(R.string.content_tile_majors), null),
            Tile("😊", getString(R.string.content_tile_testimonials), null),
            Tile("❓", getString(R.string.content_tile_faq)) { CrudRegistry.openList(this, "faq") },
            Tile("❔", getString(R.string.content_tile_public_faq)) { CrudRegistry.openList(this, "public_faq") },
            Tile("📖", getString(R.string.content_tile_curriculum), null),
            Tile("📚", getString(R.string.content_tile_konkur), null),
            Tile("🏷", "انواعِ محتوا") { CrudRegistry.openList(this, "content_types") },
        )

        for (t in tiles) {
            // The elvis operator turns a null action into comingSoon, so buildTile always receives
            // a non-null handler.
            binding.tilesGrid.addView(buildTile(t.icon, t.label, t.action ?: comingSoon))
        }
    }

    private fun buildTile(icon: String, label: String, onClick: () -> Unit): LinearLayout {
        val ctx = this
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(16), dp(16), dp(16), dp(16))
            // Marks the card as clickable and focusable so it can be tapped and can take focus.
            isClickable = true
            isFocusable = true
            // Both specs carry weight 1f, and width is set to 0, so the columns stretch to share
            // the grid's width evenly rather than sizing to their text.
            layoutParams = GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f),
            ).apply { setMargins(dp(6), dp(6), dp(6), dp(6)); width = 0 }
            setOnClickListener { onClick() }
            addView(TextView(ctx).apply { text = icon; textSize = 22f })
            addView(TextView(ctx).apply {
                text = label
                setTextColor(ContextCompat.getColor(ctx, R.color.colorTextPrimary))
                textSize = 13f
                // Keeps the TextView's current typeface family and only adds bold.
                setTypeface(typeface, android.graphics.Typeface.BOLD)
                setPadding(0, dp(10), 0, 0)
            })
        }
    }

    /**
     * Converts dp to pixels, truncating toward zero: at density 2.625, dp(6) gives 15.75, which
     * becomes 15.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    /**
     * An action of null means the tile has no screen of its own and shows the toast instead.
     */
    private data class Tile(val icon: String, val label: String, val action: (() -> Unit)?)
}
