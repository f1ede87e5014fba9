/*
 * Manages one major's photo gallery. onCreate reads the major's id and builds the screen, then
 * load fetches the major and rebuilds the content from its "gallery" array as a two-column grid of
 * image cells. The header plus icon and the in-content button both open the same image picker. A
 * picked image goes through add, which uploads it. Each cell's delete link goes through remove
 * after confirmation. Both add and remove reload the whole list on success and show the server
 * message on failure.
 */
package ir.melmeno.app.ui.admin

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.arr
import ir.melmeno.app.network.json
import ir.melmeno.app.network.strs
import ir.melmeno.app.ui.admin.crud.imgUrl
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.empty
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.grid
import ir.melmeno.app.ui.widget.headerIcon
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import kotlinx.coroutines.launch

/**
 * مدیریتِ گالریِ عکس‌های یک رشته: افزودنِ عکس به رشته و حذفِ هر کدام
 * از طریق مسیر `api/majors/{id}/gallery`.
 */
class MajorGalleryActivity : GlassActivity() {

    private lateinit var id: String
    private lateinit var screen: Screen

    /**
     * Registered as a field initializer so it exists before the activity starts. A cancelled pick
     * delivers a null Uri, which is ignored.
     */
    internal val picker: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) add(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an "id" extra the activity finishes and returns before screen is initialized, so
        // nothing else runs.
        id = intent.getStringExtra("id") ?: run { finish(); return }
        screen = glassScreen("🖼 گالری — ${intent.getStringExtra("title") ?: ""}")
        screen.headerActions.addView(headerIcon(this, R.drawable.ic_plus, "افزودن") { picker.launch("image/*") })
        screen.refresh.setOnRefreshListener { load() }
        load()
    }

    private fun load() {
        // The spinner is cleared once the response arrives, whether or not the request succeeded.
        screen.refresh.isRefreshing = true
        lifecycleScope.launch {
            val r = Api.get(this@MajorGalleryActivity, "api/majors/$id")
            screen.refresh.isRefreshing = false
            val c = screen.content
            // Content is wiped and rebuilt on every load, which is why add and remove just call
            // load instead of editing individual views.
            c.removeAllViews()

            c.addView(button("➕ افزودنِ عکس") { picker.launch("image/*") }
                .apply { layoutParams = lp().apply { bottomMargin = dp(this@MajorGalleryActivity, 10) } })

            // A missing object or missing "gallery" array yields an empty list, so only the add
            // button and the empty placeholder appear.
            val gallery = r.obj?.let { it.arr("gallery") }?.strs() ?: emptyList()
            if (gallery.isEmpty()) c.addView(empty(this@MajorGalleryActivity, "گالری خالیه", "🖼"))

            val cells = gallery.map { g ->
                vbox().apply {
                    addView(ImageView(context).apply {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        clipToOutline = true
                        setBackgroundResource(R.drawable.bg_glass_tile)
                        layoutParams = lp(-1, dp(this@MajorGalleryActivity, 110))
                        Glide.with(this@MajorGalleryActivity).load(imgUrl(g)).into(this)
                    })
                    addView(text(this@MajorGalleryActivity, "🗑 حذف", 12.5f, R.color.colorRed, true).apply {
                        gravity = Gravity.CENTER; setPadding(0, dp(this@MajorGalleryActivity, 6), 0, dp(this@MajorGalleryActivity, 4))
                        // Each cell captures its own URL g, which becomes the identifier sent to
                        // remove.
                        setOnClickListener { confirm(this@MajorGalleryActivity, "این عکس حذف بشه؟", "حذف") { remove(g) } }
                    })
                }
            }
            c.addView(grid(this@MajorGalleryActivity, cells, 2, 10))
        }
    }

    private fun add(u: Uri) {
        lifecycleScope.launch {
            // If the Uri cannot be turned into a data URI, a toast is shown and the coroutine ends
            // without sending any request.
            val img = imageDataUri(this@MajorGalleryActivity, u)
                    ?: run { toast(this@MajorGalleryActivity, "خوندنِ عکس ممکن نشد"); return@launch }
            toast(this@MajorGalleryActivity, "در حال آپلود…")
            val r = Api.post(this@MajorGalleryActivity, "api/majors/$id/gallery", json("image" to img))
            if (r.ok) load() else toast(this@MajorGalleryActivity, r.message)
        }
    }

    internal fun remove(url: String) {
        lifecycleScope.launch {
            // Uses the same path as the upload, identifying the photo to delete by its URL in the
            // JSON body.
            val r = Api.delete(this@MajorGalleryActivity, "api/majors/$id/gallery", json("url" to url))
            if (r.ok) load() else toast(this@MajorGalleryActivity, r.message)
        }
    }
}
