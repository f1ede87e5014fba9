/*
 * Shows a form whose fields come from a Spec looked up in CrudRegistry, either filling it from an
 * existing item passed as JSON or starting from the spec's defaults for a new item. Every field
 * view writes its current value into the single `values` object through set or setS, which also
 * records the key in `changed`. render throws away and rebuilds all views from `values`, so the
 * views hold no state of their own. File picks go from the picker callback to onPicked, which
 * stores the file as a data URI. save checks the visible required fields, builds a request body
 * from `values`, sends it as POST or PUT, and closes the screen on success.
 */
package ir.melmeno.app.ui.admin.crud

import android.app.AlertDialog
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.InputType
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import java.io.ByteArrayOutputStream
import java.io.InputStream

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

import ir.melmeno.app.R
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.bool
import ir.melmeno.app.network.str
import ir.melmeno.app.ui.advisor.simpleWatcher
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.Screen
import ir.melmeno.app.ui.widget.button
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.col
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.glassScreen
import ir.melmeno.app.ui.widget.hscroll
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.lp
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.toast
import ir.melmeno.app.ui.widget.vbox
import ir.melmeno.app.util.Jalali

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ═══════════════════════════════════════════════════════════════════════════════
 *  فرم ساختِ خودکار
 * ═══════════════════════════════════════════════════════════════════════════════
 */
class CrudEditActivity : GlassActivity() {
    /**
     * Assigned in onCreate before anything else runs; if the registry lookup fails the activity
     * finishes first, so the other methods can rely on it being set.
     */
    private lateinit var spec: Spec
    private lateinit var screen: Screen
    /**
     * Working copy of the item, keyed by field key; render and save read field state only from
     * here.
     */
    private val values = JsonObject()
    /**
     * Parsed "item" extra; null puts the form in create mode (see isNew), and this includes the
     * case where the extra fails to parse as a JSON object.
     */
    private var original: JsonObject? = null
    /**
     * Keys written through set since the screen opened; save uses it to leave out IMAGE, FILE and
     * HTML fields the user never touched.
     */
    private val changed = HashSet<String>()
    /**
     * Filled on each render and cleared at its start, so these maps only point at views from the
     * latest build.
     */
    private val fileLabels = HashMap<String, TextView>()
    private val imageViews = HashMap<String, ImageView>()
    /**
     * Field whose picker is open; the GetContent result carries only a Uri, so this says which
     * field receives the file.
     */
    private var pendingField: Field? = null
    private var saving = false

    /**
     * Registered as a property initializer because activity result launchers must be registered
     * before the activity starts; a cancelled pick gives a null uri and is ignored.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val f = pendingField ?: return@registerForActivityResult
        if (uri != null) onPicked(f, uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty name, so the lookup returns null and the screen closes.
        val sp = CrudRegistry.get(intent.getStringExtra("spec") ?: "")
        if (sp == null) { finish(); return }
        spec = sp
        original = intent.getStringExtra("item")?.let { try { JsonParser.parseString(it).asJsonObject } catch (_: Exception) { null } }
        screen = glassScreen(if (isNew()) "➕ ${spec.title}" else "✏️ ویرایش").also { it.refresh.isEnabled = false }

        // مقدارهای اولیه — از آیتم موجود یا از پیش‌فرضِ فیلدها
        original?.let { o -> o.entrySet().forEach { values.add(it.key, it.value) } }
            ?: spec.defaults(values)
        // The elvis above runs defaults only when original is null, because the let block
        // otherwise yields Unit; render comes last so the first build sees those values.
        render()
    }

    private fun isNew() = original == null

    /**
     * Called after every discrete change (chip, date, file, checkbox with dependents, save state)
     * but not on each keystroke, so text fields are not rebuilt while the user types.
     */
    private fun render() {
        val v = screen.content
        v.removeAllViews()
        fileLabels.clear(); imageViews.clear()

        val card = card()
        // createOnly fields are hidden when editing, and showIf is evaluated against the current
        // values; save applies the same filter for validation.
        val visible = spec.fields.filter { (!it.createOnly || isNew()) && (it.showIf?.invoke(values) ?: true) }
        for (f in visible) card.addView(fieldView(f))
        v.addView(card)
        // The label and enabled state follow `saving`, which save sets before the request and
        // clears when it finishes.
        val btn = button(if (saving) "در حال ذخیره…" else "💾 ذخیره") { save() }.apply {
            isEnabled = !saving
            layoutParams = lp().also { it.setMargins(0, dp(4), 0, dp(28)) }
        }
        v.addView(btn)
    }

    private fun label(f: Field): TextView = text("${f.label}${if (f.required) " *" else ""}", 13f,
        R.color.colorTextSecondary, bold = true).apply { setPadding(0, dp(12), 0, dp(6)) }

    /**
     * A null value removes the key, so save treats the field as absent; the key is marked as
     * changed even if the new value equals the old one.
     */
    internal fun set(k: String, v: JsonElement?) { if (v == null) values.remove(k) else values.add(k, v); changed += k }
    internal fun setS(k: String, v: String) = set(k, JsonPrimitive(v))

    /**
     * Picks a widget by field type, each branch building and returning its own box; any type
     * without a branch (plain text, MULTI, NUMBER, TIME, COLOR) falls through to the text input at
     * the end.
     */
    private fun fieldView(f: Field): View {
        val c = vbox()

        // ── دوگزینه‌ای ────────────────────────────────────────────────
        if (f.type == FType.BOOL) {
            val cb = CheckBox(c.context).apply {
                text = f.label
                isChecked = values.bool(f.key)
                setTextColor(col(R.color.colorTextPrimary))
                textSize = 14f
                setPadding(dp(4), dp(10), dp(4), dp(4))
                setOnCheckedChangeListener { _, on ->
                    // تغییرِ یک کلید، نمایشِ کلیدهای وابسته (showIf) رو عوض می‌کنه —
                    // یه‌بار پس از تغییر، کل فرم دوباره چیدمان می‌شه تا همهٔ وابسته‌ها یک‌جا هماهنگ بشن.
                    set(f.key, JsonPrimitive(on))
                    // post defers the rebuild until the checkbox's listener has returned, and the
                    // rebuild is skipped entirely when no field has a showIf.
                    if (spec.fields.any { it.showIf != null }) post { render() }
                }
            }
            c.addView(cb)
            return c
        }

        // ── گزینه‌ای ───────────────────────────────────────────────────
        if (f.type == FType.SELECT) {
            c.addView(label(f))
            val b = LinearLayout(c.context).apply { orientation = LinearLayout.HORIZONTAL }
            val cur = values.str(f.key)
            f.options.forEachIndexed { i, opt ->
                val display = f.optionLabels?.getOrNull(i) ?: opt.ifBlank { "—" }
                b.addView(chip(display, active = cur == opt) { setS(f.key, opt); render() })
            }
            // More than three chips are wrapped in a horizontal scroller, so four options scroll
            // while three sit in a plain row.
            c.addView(if (f.options.size > 3) hscroll(b) else b as View)
            return c
        }

        // ── عکس / فایل ─────────────────────────────────────────────────
        if (f.type == FType.IMAGE || f.type == FType.FILE) {
            c.addView(label(f))
            if (f.type == FType.IMAGE) {
                val iv = ImageView(c.context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    clipToOutline = true
                    setBackgroundResource(R.drawable.bg_input)
                    layoutParams = lp(LinearLayout.LayoutParams.MATCH_PARENT, dp(160))
                }
                val cur = values.str(f.key)
                // A data URI means a file picked in this session and not yet uploaded, so it is
                // decoded locally; any other URL goes to Glide.
                imgUrl(cur)?.let { url ->
                    if (url.startsWith("data:")) decodeInto(iv, url) else Glide.with(this).load(url).into(iv)
                }
                imageViews[f.key] = iv
                c.addView(iv)
            }
            // متنِ دکمه بسته به فایلِ فعلیِ فیلد
            val stored = values.str(f.key)
            // A stored data URI shows the fileNameKey value or a generic note; a stored FILE path
            // shows its name or last path segment (for example "/up/a/b.pdf" gives "b.pdf"); an
            // IMAGE falls to the pick prompt, since its preview is shown above; an empty FILE
            // shows the prompt with its size limit.
            val labelText = when {
                stored.startsWith("data:") -> "✅ ${f.fileNameKey?.let { values.str(it) } ?: "فایلِ جدید انتخاب شد"}"
                stored.isNotBlank() && f.type == FType.FILE -> {
                    val name = f.fileNameKey?.let { values.str(it) }?.takeIf { it.isNotBlank() } ?: stored.substringAfterLast('/')
                    "📎 $name"
                }
                f.type == FType.IMAGE -> "📷 انتخابِ عکس"
                else -> "📎 انتخابِ فایل (حداکثر ${fa(f.maxMb)} مگابایت)"
            }
            text(labelText, 13.5f, R.color.colorPrimaryLight, bold = true).apply {
                gravity = Gravity.CENTER
                setBackgroundResource(R.drawable.bg_input)
                setPadding(dp(12), dp(14), dp(12), dp(14))
                layoutParams = lp().also { it.topMargin = dp(6) }
                // pendingField is set before launching so the result callback knows its target;
                // f.mime is the content type filter passed to GetContent.
                setOnClickListener { pendingField = f; picker.launch(f.mime) }
                fileLabels[f.key] = this
            }.let { c.addView(it) }
            // حذفِ فایل
            if (stored.isNotBlank() && !f.required) {
                c.addView(text("✖ حذفِ فایل", 12.5f, R.color.colorRed, bold = true).apply {
                    setPadding(dp(4), dp(8), dp(4), 0)
                    setOnClickListener { setS(f.key, ""); render() }
                })
            }
            return c
        }

        // ── HTML (ویرایشگر ساده → خودکار تبدیل به HTML) ────────────────
        if (f.type == FType.HTML) {
            c.addView(label(f))
            c.addView(muted("پاراگراف‌ها رو با یه خطِ خالی جدا کن. قالب‌بندیِ پیشرفته رو از پنلِ سایت انجام بده.", 11.5f))
            // Stored HTML is shown as plain text through htmlToText, and every edit is converted
            // back with textToHtml; because HTML is sent only when changed, opening the form alone
            // does not send the converted HTML.
            val et = input(f.hint.ifBlank { f.label }, multiline = true).apply {
                minLines = 8
                setText(htmlToText(values.str(f.key)))
                layoutParams = lp().also { it.topMargin = dp(6) }
            }
            et.addTextChangedListener(simpleWatcher { setS(f.key, textToHtml(it)) })
            c.addView(et)
            return c
        }

        // ── متنِ چند خطی (آرایه) ────────────────────────────────────────
        if (f.type == FType.LINES) {
            c.addView(label(f))
            c.addView(muted("هر مورد در یک خط", 11.5f))
            // Reads a JSON array as one item per line; elements that are not primitives are
            // dropped.
            val lines = (values[f.key] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.asString }?.joinToString("\n") ?: ""
            val et = input(f.hint.ifBlank { f.label }, multiline = true).apply {
                setText(lines)
                layoutParams = lp().also { it.topMargin = dp(6) }
            }
            val key = f.key
            // Each edit rebuilds the whole array from trimmed, non-empty lines, so "a\n\n b "
            // becomes ["a","b"] and an empty box stores an empty array rather than removing the
            // key.
            et.addTextChangedListener(simpleWatcher {
                set(key, JsonArray().also { a ->
                    it.lines().map { l -> l.trim() }.filter { it.isNotEmpty() }.forEach { a.add(it) }
                })
            })
            c.addView(et)
            return c
        }

        // ── تاریخِ شمسی ─────────────────────────────────────────────────
        if (f.type == FType.DATE) {
            c.addView(label(f))
            val cur = values.str(f.key)
            val tv = text(cur.ifBlank { "— انتخاب —" }.let { fa(it) }, 14.5f, R.color.colorTextPrimary, bold = true).apply {
                setBackgroundResource(R.drawable.bg_input)
                setPadding(dp(14), dp(12), dp(14), dp(12))
                setOnClickListener { pickDate(f) }
            }
            c.addView(tv)
            return c
        }

        // ── تک‌خطی / چند‌خطی / عدد / زمان / رنگ ─────────────────────────
        c.addView(label(f))
        val multi = f.type == FType.MULTI
        val numeric = f.type == FType.NUMBER
        val et = input(f.hint.ifBlank { f.label }, multiline = multi, numeric = numeric).apply {
            val v0 = values[f.key]
            // برای عدد، «.0» انتهای عددِ شناور (double) رو حذف می‌کنیم که
            // «۲۰۰.۰» به‌جایِ «۲۰۰» نمایش داده نشه. مقدارِ ذخیره‌شده در JSON همون عدد
            // می‌مونه — این فقط نمایشِ فرمه.
            val display = if (v0 == null || v0.isJsonNull) "" else if (v0.isJsonPrimitive) {
                // Example: a stored 200.0 shows as "200", while 200.5 is shown unchanged.
                v0.asString.let { if (numeric) it.removeSuffix(".0") else it }
            } else v0.toString()
            setText(display)
            if (f.type == FType.TIME) { hint = "08:00"; inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME }
            if (f.ltr || f.type == FType.TIME || f.type == FType.COLOR) textDirection = View.TEXT_DIRECTION_LTR
            if (f.type == FType.COLOR && hint.isNullOrBlank()) hint = "#7c3aed"
            addTextChangedListener(simpleWatcher {
                val txt = when {
                    // A whole-valued number is stored as the text of a long, so "200.0" becomes
                    // "200" and "2.5" stays "2.5"; text that does not parse yields null and
                    // removes the key; the result is stored as a JSON string, not a number.
                    numeric -> it.toDoubleOrNull()?.let { d -> if (d == d.toLong().toDouble()) d.toLong() else d }?.toString()
                    f.type == FType.TIME -> Jalali.timeToEn(it)
                    else -> it.trim().ifEmpty { null }
                }
                if (txt == null) set(f.key, null) else set(f.key, JsonPrimitive(txt))
            })
        }
        c.addView(et)
        return c
    }

    /**
     * Decodes the Base64 after the first comma; any exception is swallowed, leaving the preview as
     * it was.
     */
    private fun decodeInto(iv: ImageView, dataUri: String) {
        try {
            val b64 = dataUri.substringAfter(',')
            val bytes = Base64.decode(b64, Base64.DEFAULT)
            iv.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        } catch (_: Exception) {}
    }

    /** Reads at most limit + 1 bytes, so an oversized file is detected without loading it all. */
    private fun readCapped(input: InputStream, limit: Long): ByteArray {
        // The loop stops as soon as more than limit bytes are held, so the caller can tell an
        // oversized file by comparing the size with that same limit.
        val out = ByteArrayOutputStream()
        val buf = ByteArray(8192)
        while (out.size() <= limit) {
            val n = input.read(buf)
            if (n < 0) break
            out.write(buf, 0, n)
        }
        return out.toByteArray()
    }

    /** گزینش‌گرِ تاریخِ شمسی با NumberPicker. */
    private fun pickDate(f: Field) {
        // An empty or unparseable stored date starts the dialog at today.
        val cur = Jalali.parse(values.str(f.key)) ?: Jalali.today()
        // Years are limited to 1400..1415 and the start value is clamped into that range, so 1399
        // opens at 1400.
        val cy = NumberPicker(this).apply { minValue = 1400; maxValue = 1415; value = cur[0].coerceIn(1400, 1415) }
        val cm = NumberPicker(this).apply { minValue = 1; maxValue = 12; displayedValues = Jalali.MONTHS.toTypedArray(); value = cur[1] }
        // The day maximum follows the starting month, and the start day is clamped to it, so day
        // 31 in a 30-day month opens at 30.
        val cd = NumberPicker(this).apply { minValue = 1; maxValue = Jalali.monthLength(cur[1]); value = cur[2].coerceAtMost(maxValue) }
        cm.setOnValueChangedListener { _, _, nm -> cd.maxValue = Jalali.monthLength(nm) }
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER; layoutDirection = View.LAYOUT_DIRECTION_RTL
            // Added as day, month, year while the row is laid out right to left.
            for (p in listOf(cd, cm, cy)) addView(p, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        // Confirm stores the date joined with "/", the neutral button stores an empty string, and
        // cancel leaves the value untouched; the first two rerender.
        AlertDialog.Builder(this)
            .setTitle(f.label)
            .setView(row)
            .setPositiveButton("تأیید") { _, _ -> setS(f.key, Jalali.fmt(intArrayOf(cy.value, cm.value, cd.value), "/")); render() }
            .setNeutralButton("پاک کردن") { _, _ -> setS(f.key, ""); render() }
            .setNegativeButton("انصراف", null).show()
    }

    /**
     * Reads the file on the IO dispatcher and applies the result back in the coroutine started
     * from lifecycleScope.
     */
    private fun onPicked(f: Field, uri: Uri) {
        lifecycleScope.launch {
            // اولی نامِ فایل (یا "BIG" / خطا)، دومی data URI
            val picked: Pair<String, String?> = withContext(Dispatchers.IO) {
                try {
                    // Kept when the provider gives no display name column or value.
                    var name = "file"
                    contentResolver.query(uri, null, null, null, null)?.use { cur ->
                        val idx = cur.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (idx >= 0 && cur.moveToFirst()) name = cur.getString(idx) ?: name
                    }
                    // Reading stops once the size limit is passed.
                    val bytes = contentResolver.openInputStream(uri)?.use { readCapped(it, (f.maxMb * 1024 * 1024).toLong()) }
                        ?: return@withContext Pair("ERR", null)
                    // readCapped only goes past the limit when the file itself is larger, so this
                    // catches oversize; for maxMb 5 the limit is 5,242,880 bytes.
                    if (bytes.size > f.maxMb * 1024 * 1024) return@withContext Pair("BIG", null)
                    // The provider's type wins; guessMime from the name is used only when it
                    // returns none.
                    val mime = contentResolver.getType(uri) ?: guessMime(name)
                    // NO_WRAP keeps the Base64 free of line breaks, so the whole data URI is one
                    // unbroken string.
                    Pair(name, "data:$mime;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP))
                } catch (_: Exception) {
                    Pair("ERR", null)
                }
            }
            // Stores the data URI and, when the field has a fileNameKey, the display name, marking
            // both as changed before rebuilding the preview and label.
            if (picked.second != null) {
                setS(f.key, picked.second!!)
                if (f.fileNameKey != null) setS(f.fileNameKey, picked.first)
                render()
            } else {
                // "BIG" gets the size message; any other failure, including a null stream, gets
                // the generic read error.
                if (picked.first == "BIG") toast("حجمِ فایل بیشتر از ${fa(f.maxMb)} مگابایته")
                else toast("خوندنِ فایل ممکن نشد")
            }
        }
    }

    /** از پسوندِ نامِ فایل، MimeType رو حدس می‌زنه. */
    internal fun guessMime(name: String): String {
        // Takes the lowercase text after the last dot, so "Song.MP3" gives audio/mpeg, and a name
        // without a dot falls to application/octet-stream.
        return when (name.substringAfterLast('.', "").lowercase()) {
            "mp3" -> "audio/mpeg"; "m4a" -> "audio/m4a"; "mp4" -> "video/mp4"; "webm" -> "video/webm"
            "pdf" -> "application/pdf"; "jpg", "jpeg" -> "image/jpeg"; "png" -> "image/png"
            "doc" -> "application/msword"; "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            else -> "application/octet-stream"
        }
    }

    private fun save() {
        // Ignores repeated taps while a request is in flight.
        if (saving) return
        currentFocus?.clearFocus()
        // اعتبارسنجی
        val visible = spec.fields.filter { (!it.createOnly || isNew()) && (it.showIf?.invoke(values) ?: true) }
        val missing = visible.firstOrNull { f ->
            f.required && values.str(f.key).isBlank() && f.type != FType.BOOL && f.type != FType.NUMBER
        }
        if (missing != null) { toast("«${missing.label}» الزامیه"); return }

        val body = JsonObject()
        // Loops over every spec field, not only visible ones, so a value hidden by showIf is still
        // sent.
        for (f in spec.fields) {
            if (f.createOnly && !isNew()) continue
            val v = values[f.key]
            // فایل/عکس/HTML — فقط وقتی بفرست که کاربر عوضش کرده
            if ((f.type == FType.IMAGE || f.type == FType.FILE || f.type == FType.HTML) && f.key !in changed) continue
            // A missing value is omitted, except that a BOOL is sent as false.
            if (v == null || v.isJsonNull) { if (f.type == FType.BOOL) body.addProperty(f.key, false); continue }
            body.add(f.key, v)
            // The file's display name travels with its field whenever the field itself is sent.
            if (f.fileNameKey != null) values[f.fileNameKey]?.let { body.add(f.fileNameKey, it) }
        }
        // Gives the spec a last chance to change the body, told whether this is a create.
        spec.beforeSend?.invoke(body, isNew())

        saving = true; render()
        lifecycleScope.launch {
            // Create posts to createUrl; edit builds the URL from the original item's "_id" and
            // uses POST or PUT depending on updateMethod.
            val res = if (isNew()) Api.post(this@CrudEditActivity, spec.createUrl!!, body)
            else {
                val url = spec.updateUrl!!(original!!.str("_id"))
                if (spec.updateMethod == "POST") Api.post(this@CrudEditActivity, url, body) else Api.put(this@CrudEditActivity, url, body)
            }
            saving = false
            // On success the screen closes; on failure the server message is shown and the form is
            // rebuilt to re-enable the button.
            if (res.ok) { toast("✅ ذخیره شد"); finish() } else { toast(res.message); render() }
        }
    }

    // ── HTML ⇄ متنِ ساده ────────────────────────────────────────────────────
    companion object {
        /** HTML رو تا حد امکان به متنِ خوانا تبدیل می‌کنه. */
        fun htmlToText(html: String): String {
            // Example: "<p>a&amp;b</p><ul><li>x</li></ul>" becomes "a&b\n\n• x", since closing
            // tags turn into blank lines, li opens as a bullet, the other tags are removed, and
            // the entity is decoded.
            if (html.isBlank()) return ""
            var s = html
            s = s.replace(Regex("(?i)<br\\s*/?>"), "\n")
            s = s.replace(Regex("(?i)</(p|div|h[1-6]|li|blockquote)>"), "\n\n")
            s = s.replace(Regex("(?i)<li[^>]*>"), "• ")
            s = s.replace(Regex("<[^>]+>"), "")
            // Entities are decoded after tag stripping, so an escaped "&lt;b&gt;" survives as
            // visible text.
            s = s.replace("&nbsp;", " ").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
            // Collapses runs of three or more newlines into one blank line before trimming.
            return s.replace(Regex("\n{3,}"), "\n\n").trim()
        }

        /** متنِ ساده رو به HTML تبدیل می‌کنه — پاراگراف‌ها با خطِ خالی، شکستِ خط به <br>. */
        fun textToHtml(text: String): String {
            // Example: "a & b\nc\n\n• x\n• y" becomes "<p>a &amp;
            // b<br>c</p><ul><li>x</li>\n<li>y</li></ul>"; & is escaped first so the later &lt; and
            // &gt; are not escaped twice.
            val t = text.trim()
            val paras = t.split(Regex("\n\\s*\n"))
            return paras.filter { it.isNotBlank() }.joinToString("") { p ->
                val inner = p.lines().joinToString("\n") { raw ->
                    val line = raw.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    if (line.trim().startsWith("•")) "<li>${line.trim().removePrefix("•").trim()}</li>"
                    else line
                }
                // A paragraph with any bullet line becomes a whole list, and its non-bullet lines
                // stay as bare text inside the ul.
                if (inner.contains("<li>")) "<ul>$inner</ul>" else "<p>${inner.replace("\n", "<br>")}</p>"
            }
        }
    }
}
