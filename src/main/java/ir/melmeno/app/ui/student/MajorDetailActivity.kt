/*
 * Shows the details of one major. onCreate reads the major id from the intent, load fetches the
 * record through the API client in the activity's lifecycle coroutine scope, and render fills the
 * text views, the cover image and a gallery of image views built at runtime. Image paths go
 * through resolveImageUrl, so relative paths point at the API base URL. The call-to-action button
 * opens the advisors screen with the major's field.
 */
package ir.melmeno.app.ui.student

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide

import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityMajorDetailBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.Urls
import ir.melmeno.app.network.model.MajorDetail
import ir.melmeno.app.ui.base.GlassActivity

import kotlinx.coroutines.launch

class MajorDetailActivity : GlassActivity() {

    private lateinit var binding: ActivityMajorDetailBinding
    private lateinit var majorId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMajorDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val id = intent.getStringExtra(EXTRA_MAJOR_ID)
        // Without an id the activity closes before load runs, so majorId is only read after it has
        // been set.
        if (id == null) {
            finish(); return
        }
        majorId = id

        load()
    }

    private fun load() {
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@MajorDetailActivity)
                val res = api.getMajorDetail(majorId)
                // A successful response with a null body renders nothing. An error status shows
                // the generic message and closes the screen, while a thrown exception shows the
                // network message and leaves the screen open.
                if (res.isSuccessful) {
                    res.body()?.let { render(it) }
                } else {
                    Toast.makeText(this@MajorDetailActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                    finish()
                }
            } catch (e: Exception) {
                Toast.makeText(this@MajorDetailActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun render(m: MajorDetail) {
        binding.titleText.text = m.title
        binding.fieldBadgeText.text = m.field
        binding.descText.text = m.description.orEmpty()
        // A null or blank description hides its view rather than leaving an empty gap.
        binding.descText.visibility = if (m.description.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.longDescText.text = m.longDescription.orEmpty()
        binding.longDescText.visibility =
            if (m.longDescription.isNullOrBlank()) View.GONE else View.VISIBLE

        // The cover loads only for a non-blank path; otherwise the layout's cover is left as it
        // is.
        m.coverImage?.takeIf { it.isNotBlank() }?.let { cover ->
            Glide.with(this).load(resolveImageUrl(cover)).into(binding.coverImage)
        }

        // Gallery
        val gallery = m.gallery.orEmpty()
        binding.galleryTitle.visibility = if (gallery.isEmpty()) View.GONE else View.VISIBLE
        // Clearing the container first keeps a repeated render from stacking duplicate gallery
        // images.
        binding.galleryContainer.removeAllViews()
        gallery.forEach { img ->
            val iv = ImageView(this).apply {
                // Each image spans the full width and is 180 dp tall with a 10 dp bottom margin.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, dp(180)
                ).apply { bottomMargin = dp(10) }
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundResource(R.drawable.bg_card)
            }
            Glide.with(this).load(resolveImageUrl(img)).into(iv)
            binding.galleryContainer.addView(iv)
        }

        // CTA → advisors for this field
        binding.ctaText.text = getString(R.string.major_detail_cta) + " " + m.title
        binding.ctaButton.setOnClickListener {
            // The field is sent under the literal key "extra_field", which the advisors screen
            // must read under the same key.
            startActivity(Intent(this, AdvisorsActivity::class.java).putExtra("extra_field", m.field))
        }
    }

    // Relative image paths are resolved against the API base URL
    private fun resolveImageUrl(path: String): String {
        // Absolute http, https and data URLs pass through unchanged. For other paths, one trailing
        // slash on the base is dropped and one leading slash is ensured, so "img/a.png" and
        // "/img/a.png" give the same URL.
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("data:")) return path
        return Urls.API.trimEnd('/') + (if (path.startsWith("/")) path else "/$path")
    }

    /**
     * Converts dp to pixels by screen density and truncates, so at density 2.5, dp(180) is 450.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    companion object { const val EXTRA_MAJOR_ID = "extra_major_id" }
}
