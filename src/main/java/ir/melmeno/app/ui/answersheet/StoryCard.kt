/*
 * Builds a shareable result image for an answer sheet and shows it in a dialog, where the student
 * can switch background themes, share it or save it to the gallery. The dialog preview and the
 * saved file are drawn by the same routine at different sizes, so they always match. The selected
 * theme index is the one piece of shared state: the theme chips change it, and each later draw
 * reads it.
 */
package ir.melmeno.app.ui.answersheet

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.provider.MediaStore
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import ir.melmeno.app.R
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.faNum
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox

/**
 * StoryCard – the Story result card.
 *
 * Draws a Story‑ratio (1080×1920) result image straight on a [Canvas] —
 * score ring, percent, correct/wrong/blank counts, time per question,
 * new‑record and streak lines and brand — in a few background themes, then
 * lets the student **share** it or **save** it to the gallery.
 */
class StoryCard(
    a: Activity,
    s: AnswerSheetExtras.Sheet,
    /** Non-null when this result is a new record; then a record line is drawn. */
    private val recordText: String?,
    /** The current streak length (show a line only when ≥ 2). */
    private val streak: Int,
) {
    private val activity = a
    private val sheet = s

    /**
     * Index into themes. Chip taps in open change it, and draw reads it on every call, so a share
     * or save uses whichever theme was last picked.
     */
    private var theme = 0 // 0 = بنفش، 1 = شب، 2 = غروب

    /**
     * Each entry holds three colours for the diagonal LinearGradient in draw. Positions are passed
     * as null, so the colours are spaced evenly from the top-left corner to the bottom-right.
     */
    private val themes = listOf(
        intArrayOf(0xFF2E1065.toInt(), 0xFF6D28D9.toInt(), 0xFFA855F7.toInt()),
        intArrayOf(0xFF05060F.toInt(), 0xFF111436.toInt(), 0xFF312E81.toInt()),
        intArrayOf(0xFF831843.toInt(), 0xFFBE185D.toInt(), 0xFFF97316.toInt()),
    )

    /**
     * The preview is drawn at half size (540×960, scale 0.5) to keep the dialog cheap. The share
     * and save buttons redraw at full 1080×1920 with the current theme.
     */
    fun open() {
        val box = activity.vbox(16, 12)
        val preview = ImageView(activity).apply {
            adjustViewBounds = true
            layoutParams = lp(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 360))
        }
        box.addView(preview)
        val themeRow = hbox(activity, Gravity.CENTER)
        // Redraws the preview and rebuilds every chip, so the chip marked as selected always
        // matches theme. Each chip's click handler calls redraw again.
        fun redraw() {
            preview.setImageBitmap(draw(540, 960))
            themeRow.removeAllViews()
            listOf("بنفش", "شب", "غروب").forEachIndexed { i, name ->
                themeRow.addView(chip(activity, name, theme == i) {
                    theme = i; redraw()
                })
            }
        }
        redraw()
        box.addView(themeRow)
        AlertDialog.Builder(activity)
            .setTitle("📸 کارت نتیجه برای استوری")
            .setView(box)
            .setPositiveButton("📤 اشتراک‌گذاری") { _, _ -> save(share = true) }
            .setNeutralButton("⬇️ ذخیره") { _, _ -> save(share = false) }
            .setNegativeButton("بستن", null)
            .show()
    }

    /**
     * Order matters here: check the permission, insert a MediaStore row, write the PNG into it,
     * then either open the share chooser or confirm the save. Each failing step shows a toast and
     * stops.
     */
    private fun save(share: Boolean) {
        // On pre‑Android‑10 the gallery write needs a runtime permission — ask
        // on first use instead of just refusing, then the student taps again.
        if (Build.VERSION.SDK_INT < 29 &&
            activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Nothing waits for the permission result. The method returns right away, so the
            // student has to tap again once permission is granted.
            activity.requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 41)
            toast(activity,
                "اجازه‌ی ذخیره رو بده و دوباره «کارتِ استوری» رو بزن")
            return
        }
        val bmp = draw(1080, 1920)
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME,
                "quantum-story-${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // RELATIVE_PATH is only put on API 29 and above. Older versions go through the
            // permission branch above.
            if (Build.VERSION.SDK_INT >= 29)
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Quantum")
        }
        // Saving and sharing are best‑effort: any failure shows a message
        // instead of crashing.
        val uri = try {
            activity.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            toast(activity, "ذخیره نشد — اجازه‌ی دسترسی به حافظه لازمه")
            return
        }
        // insert can return null without throwing, so that case gets its own message.
        if (uri == null) { toast(activity, "ذخیره نشد"); return }
        try {
            // use closes the stream after compress runs. The quality value is ignored for PNG,
            // since PNG is lossless.
            activity.contentResolver.openOutputStream(uri)?.use { out ->
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
        } catch (e: Exception) {
            toast(activity, "ذخیره نشد — اجازه‌ی دسترسی به حافظه لازمه")
            return
        }
        try {
            if (share) {
                // The image is already saved at this point, so sharing also leaves a copy in the
                // gallery. The read-grant flag lets the receiving app open the content URI.
                activity.startActivity(Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("image/png")
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                    "اشتراک‌گذاری"
                ))
                return
            }
            toast(activity, "✅ توی گالری (پوشه‌ی Quantum) ذخیره شد")
        } catch (e: Exception) {
            toast(activity, "ذخیره نشد — اجازه‌ی دسترسی به حافظه لازمه")
        }
    }

    /**
     * Every coordinate and size is written for a 1080-wide canvas and multiplied by s. For the
     * 540×960 preview s is 0.5, so the ring centre at 800 lands at y = 400.
     */
    private fun draw(w: Int, h: Int): Bitmap {
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val s = w / 1080f // design scale
        val colors = themes[theme]
        c.drawRect(0f, 0f, w.toFloat(), h.toFloat(), Paint().apply {
            shader = LinearGradient(
                0f, 0f, w.toFloat(), h.toFloat(), colors, null, Shader.TileMode.CLAMP
            )
        })
        // Resources.getFont needs API 26. Below that, or if loading fails, the built-in typefaces
        // are used.
        val bold = if (Build.VERSION.SDK_INT >= 26)
            try { activity.resources.getFont(R.font.vazirmatn_bold) }
            catch (e: Exception) { Typeface.DEFAULT_BOLD } else Typeface.DEFAULT_BOLD
        val reg = if (Build.VERSION.SDK_INT >= 26)
            try { activity.resources.getFont(R.font.vazirmatn_regular) }
            catch (e: Exception) { Typeface.DEFAULT } else Typeface.DEFAULT

        // Centres t horizontally. Both y and size are in design units and get scaled by s. a sets
        // the alpha, from 0 to 255.
        fun text(t: String, y: Float, size: Float, typeface: Typeface, a: Int = 255) {
            c.drawText(t, w / 2f, y * s, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE; alpha = a; textSize = size * s
                this.typeface = typeface; textAlign = Paint.Align.CENTER
            })
        }

        text("کوانتوم", 190f, 64f, bold)
        text("پاسخ‌برگ آنلاین", 262f, 38f, reg, 200)
        // take(28) keeps a long exam name from running past the card edges.
        text(sheet.examName.take(28), 470f, 58f, bold)

        // score ring
        val cx = w / 2f; val cy = 800 * s; val r = 230 * s
        c.drawCircle(cx, cy, r, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; strokeWidth = 34 * s; color = Color.argb(60, 255, 255, 255)
        })
        // Clamping keeps the arc within one full turn. For example, 75 percent gives 270 degrees,
        // drawn clockwise from the top because the start angle is -90.
        val sweep = 360f * (sheet.percent.coerceIn(0.0, 100.0) / 100f)
        c.drawArc(RectF(cx - r, cy - r, cx + r, cy + r), -90f, sweep.toFloat(), false,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE; strokeWidth = 34 * s; strokeCap = Paint.Cap.ROUND
                color = Color.WHITE
            })
        text("${faNum(sheet.percent)}٪", 840f, 120f, bold)

        // ✓ / ✗ / ⚪ columns
        val stats = listOf(
            "درست" to sheet.correct, "غلط" to sheet.wrong, "نزده" to sheet.blank
        )
        stats.forEachIndexed { i, (label, n) ->
            val x = w * (0.78f - 0.28f * i)
            c.drawText(n.fa(), x, 1210 * s, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE; textSize = 84 * s; typeface = bold
                textAlign = Paint.Align.CENTER
            })
            c.drawText(label, x, 1280 * s, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE; alpha = 200; textSize = 38 * s
                typeface = reg; textAlign = Paint.Align.CENTER
            })
        }

        var y = 1440f
        // Checking both values avoids dividing by zero and skips missing durations. For example,
        // 600 seconds over 30 questions shows 20 seconds per question.
        sheet.duration?.takeIf { it > 0 && sheet.total > 0 }?.let { sec ->
            text("⚡ ${faNum(sec.toDouble() / sheet.total)} ثانیه برای هر سوال", y, 42f, reg)
            y += 80f
        }
        recordText?.let { text("🏆 رکوردِ جدید!", y, 48f, bold); y += 80f }
        // The streak line is the last optional one, so y is not advanced after it.
        if (streak >= 2) text("🔥 ${streak.fa()} روزِ پشتِ سرِ هم تمرین", y, 42f, reg)
        // The footer sits at a fixed y of 1830, no matter how many optional lines were drawn above
        // it.
        text("studyapp.example", 1830f, 40f, bold, 220)
        return bmp
    }
}
