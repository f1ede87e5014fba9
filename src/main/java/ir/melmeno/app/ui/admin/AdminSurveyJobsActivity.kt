/*
 * Builds an admin hub screen whose grid is filled at creation time with clickable card tiles, one
 * per entry in a fixed list. Each tile pairs an emoji, a localized label and an optional action.
 * Tiles without an action share one fallback lambda. The binding must be inflated and set as
 * content before tiles are added to its grid.
 */
package ir.melmeno.app.ui.admin

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdminSurveyJobsBinding
import ir.melmeno.app.ui.base.GlassActivity

/**
 * AdminSurveyJobsActivity — sub-hub for survey questions and job evaluation.
 *
 * 5 tiles:
 *   1. questions → AdminSurveyQuestionsActivity
 *   2. responses → placeholder coming-soon
 *   3. scores → placeholder coming-soon
 *   4. settings → placeholder coming-soon
 *   5. jobs → placeholder coming-soon
 *
 * Only tile #1 has a real destination. The rest surface a "coming soon" toast.
 */
class AdminSurveyJobsActivity : GlassActivity() {

    /**
     * Assigned in onCreate before the grid is touched; reading it earlier throws.
     */
    private lateinit var binding: ActivityAdminSurveyJobsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminSurveyJobsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // One shared lambda serves every tile whose action is null, so all placeholders show the
        // same short toast.
        val comingSoon: () -> Unit = {
            Toast.makeText(this, getString(R.string.coming_soon_body), Toast.LENGTH_SHORT).show()
        }

        val tiles = listOf(
            Tile("🗳️", getString(R.string.survey_jobs_tile_questions)) {
                startActivity(Intent(this, AdminSurveyQuestionsActivity::class.java))
            },
            Tile("📊", getString(R.string.survey_jobs_tile_responses), null),
            Tile("⭐", getString(R.string.survey_jobs_tile_scores), null),
            Tile("⚙️", getString(R.string.survey_jobs_tile_settings), null),
            Tile("💼", getString(R.string.survey_jobs_tile_jobs), null)
        )

        // Tiles enter the grid in list order, and the elvis operator swaps each null action for
        // the shared toast.
        tiles.forEach { tile ->
            binding.tilesGrid.addView(buildTile(tile.icon, tile.label, tile.action ?: comingSoon))
        }
    }

    private fun buildTile(icon: String, label: String, onClick: () -> Unit): LinearLayout {
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(16), dp(16), dp(16), dp(16))
            isClickable = true
            isFocusable = true
            // A weight of 1f on both specs plus a width of 0 lets columns split the grid's width
            // evenly instead of sizing to their text.
            layoutParams = GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f)
            ).apply {
                setMargins(dp(6), dp(6), dp(6), dp(6))
                width = 0
            }
            setOnClickListener { onClick() }

            addView(TextView(context).apply {
                text = icon
                textSize = 22f
            })
            addView(TextView(context).apply {
                text = label
                setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimary))
                textSize = 13f
                setTypeface(typeface, Typeface.BOLD)
                setPadding(0, dp(10), 0, 0)
            })
        }
    }

    /**
     * Converts dp to pixels and truncates the result: at density 1.5, dp(6) is 9, and at density
     * 0.75, 4.5 becomes 4.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * A null action marks a tile as not yet wired to any screen.
     */
    private data class Tile(val icon: String, val label: String, val action: (() -> Unit)?)
}
