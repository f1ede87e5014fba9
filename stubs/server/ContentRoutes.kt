// Stand-in for the app's backend (in-memory, for tests and local runs only): the admin's content editors —
// banners, slider, stories, both FAQs, content types, news/blog, majors (+gallery), testimonials, konkur files
// and the curriculum. The review queues (advisors' content, jobs, verification, recruitment exam, letters) are
// in ContentReviewRoutes.kt.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object ContentRoutes : Area {
    override fun register(r: Router) {
        banners(r)
        r.editable("api/slider", "slider", activeByDefault = true)
        r.flip("api/slider/{id}/toggle", "slider", "isActive", "admin", default = true)
        r.editable("api/stories", "stories", activeByDefault = true, fix = ::mediaType)
        r.flip("api/stories/{id}/toggle", "stories", "isActive", "admin", default = true)
        r.editable("api/public-faq", "publicFaq", required = listOf("question", "answer"), activeByDefault = true)
        r.flip("api/public-faq/{id}/toggle", "publicFaq", "isActive", "admin", default = true)
        // GET api/faq (advisors and admins read it) is the advisor area's.
        r.editable("api/faq", "faq", list = false, required = listOf("question", "answer"))
        r.editable("api/content/admin/types", "contentTypes", required = listOf("name"), activeByDefault = true)
        listOf("news", "blog").forEach { articles(r, it) }
        majors(r)
        testimonials(r)
        konkur(r)
        curriculum(r)
        ContentReviewRoutes.register(r)
    }

    // ───────── banners: only one is active at a time ─────────

    private fun banners(r: Router) {
        r.editable("api/banner", "banners", activeByDefault = false, fix = ::onlyActive)
        r.put("api/banner/{id}/toggle", "admin") { c ->
            val d = docOf(c, "banners", c.param("id"))
            Store.update("banners", c.param("id"), obj("isActive" to (d.b("isActive") != true)))!!.also { onlyActive(it) }
        }
    }

    /** When [d] is active, every other banner goes inactive. */
    private fun onlyActive(d: JsonObject): JsonObject? {
        if (d.b("isActive") == true) Store.list("banners") { it.s("_id") != d.s("_id") && it.b("isActive") == true }
            .forEach { Store.update("banners", it.s("_id")!!, obj("isActive" to false)) }
        return null
    }

    /** A story's mediaType follows its uploaded file (video for mp4/webm, else image). */
    private fun mediaType(d: JsonObject): JsonObject? {
        val ext = d.s("mediaUrl").orEmpty().substringAfterLast('.', "").lowercase()
        return obj("mediaType" to if (ext in setOf("mp4", "webm", "mkv", "3gp", "mov")) "video" else "image")
    }

    // ───────── news and blog (the public list/detail are the commerce area's) ─────────

    private fun articles(r: Router, kind: String) {
        r.get("api/$kind/admin/all", "admin") { c -> listFrom(c, kind) }
        r.get("api/$kind/admin/{id}", "admin") { c -> docOf(c, kind, c.param("id")) }
        r.post("api/$kind", "admin") { c ->
            val title = c.need("title")
            val d = Store.insert(kind, c.json.apply { addProperty("slug", slug(kind, title, null)); addProperty("views", 0) })
            published(kind, d)
        }
        r.put("api/$kind/{id}", "admin") { c ->
            docOf(c, kind, c.param("id"))
            if (c.json.has("title")) c.need("title")
            published(kind, Store.update(kind, c.param("id"), c.json)!!)
        }
        r.delete("api/$kind/{id}", "admin") { c ->
            docOf(c, kind, c.param("id")); Store.delete(kind, c.param("id")); msg("حذف شد")
        }
        r.flip("api/$kind/{id}/pin", kind, "pinned", "admin")
        r.put("api/$kind/{id}/publish", "admin") { c ->
            val d = docOf(c, kind, c.param("id"))
            published(kind, Store.update(kind, c.param("id"), obj("published" to (d.b("published") != true)))!!)
        }
    }

    /** A published article gets its first publishedAt. */
    private fun published(kind: String, d: JsonObject): JsonObject =
        if (d.b("published") == true && d.s("publishedAt").isNullOrBlank()) Store.update(kind, d.s("_id")!!, obj("publishedAt" to nowIso()))!!
        else d

    /** A URL slug from the title (letters and digits of any script, joined by '-'), unique in [kind]. */
    private fun slug(kind: String, title: String, id: String?): String {
        val base = title.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }.joinToString("-").ifEmpty { "post" }
        var s = base; var n = 2
        while (Store.find(kind) { it.s("slug") == s && it.s("_id") != id } != null) s = "$base-${n++}"
        return s
    }

    // ───────── majors: GET api/majors/active and /{id} are the student area's ─────────

    private fun majors(r: Router) {
        r.editable("api/majors", "majors", one = false, required = listOf("title"), activeByDefault = true, fix = { d ->
            JsonObject().apply { listOf("books", "gallery").filter { d.get(it) !is JsonArray }.forEach { add(it, JsonArray()) } }
        })
        r.flip("api/majors/{id}/toggle", "majors", "isActive", "admin", default = true)
        r.post("api/majors/{id}/gallery", "admin") { c ->
            val d = docOf(c, "majors", c.param("id"))
            val img = c.need("image")
            if (!Uploads.isDataUri(img) || !img.startsWith("data:image/")) fail(400, "فقط عکس پذیرفته می‌شود")
            val gallery = (d.get("gallery") as? JsonArray)?.deepCopy() ?: JsonArray()
            gallery.add(Uploads.saveDataUri(img))
            Store.update("majors", c.param("id"), JsonObject().apply { add("gallery", gallery) })
        }
        r.delete("api/majors/{id}/gallery", "admin") { c ->
            val d = docOf(c, "majors", c.param("id"))
            val url = c.need("url")
            val gallery = (d.get("gallery") as? JsonArray)?.deepCopy() ?: JsonArray()
            val kept = JsonArray().also { a -> gallery.filter { it.isJsonPrimitive && it.asString != url }.forEach { a.add(it) } }
            if (kept.size() == gallery.size()) fail(404, "این عکس در گالری نیست")
            Uploads.file(url)?.delete()
            Store.update("majors", c.param("id"), JsonObject().apply { add("gallery", kept) })
        }
    }

    // ───────── testimonials (students' own land here too, see api/testimonials/mine) ─────────

    private fun testimonials(r: Router) {
        r.editable("api/testimonials", "testimonials", required = listOf("studentName"), activeByDefault = true, fix = { d ->
            // The students' side reads status; the admin's approval sets isApproved.
            obj("isApproved" to (d.b("isApproved") == true), "status" to if (d.b("isApproved") == true) "approved" else "pending")
        })
        r.flip("api/testimonials/{id}/toggle", "testimonials", "isActive", "admin", default = true)
    }

    // ───────── konkur and final-exam files ─────────

    private fun konkur(r: Router) {
        r.editable("api/konkur-files", "konkurFiles", required = listOf("year", "file"), activeByDefault = true,
            before = { c, _ -> c.json.s("file")?.let { if (!Uploads.isDataUri(it)) fail(400, "فایل نامعتبر است") }; fileFacts(c.json) },
            fix = { d ->
                JsonObject().apply {
                    if (d.s("title").isNullOrBlank()) addProperty("title",
                        listOf(d.s("examType"), d.s("subject"), d.s("field"), d.s("grade"), d.s("month"), d.s("year"))
                            .filter { !it.isNullOrBlank() }.joinToString(" ") + if (d.b("hasAnswers") == true) " با پاسخنامه" else "")
                    if (d.get("views") == null) addProperty("views", 0)
                    d.s("file")?.takeIf { it.startsWith("/uploads/") }?.let { addProperty("fileUrl", it) }
                    // The extension of the original name (fileName), else of the saved file.
                    if (d.s("fileExt").isNullOrBlank()) addProperty("fileExt",
                        d.s("fileName")?.substringAfterLast('.', "")?.lowercase()?.ifEmpty { null } ?: d.s("file").orEmpty().substringAfterLast('.', ""))
                }
            })
    }

    /** A new `file` data URI: its size in bytes; fileExt is found again after it is saved. */
    private fun fileFacts(b: JsonObject) {
        val uri = b.s("file")?.takeIf { Uploads.isDataUri(it) } ?: return
        b.addProperty("fileSize", java.util.Base64.getMimeDecoder().decode(uri.substring(uri.indexOf(";base64,") + 8)).size)
        b.add("fileExt", com.google.gson.JsonNull.INSTANCE)
    }

    // ───────── curriculum (GET api/curriculum is the advisor area's) ─────────

    private fun curriculum(r: Router) {
        r.post("api/curriculum", "admin") { c ->
            val field = c.need("field"); val grade = c.need("grade"); val subject = c.need("subject")
            if (Store.find("curriculum") { it.s("field") == field && it.s("grade") == grade && it.s("subject") == subject } != null)
                fail(409, "سرفصلِ «$subject» برای $field — $grade قبلاً ثبت شده است")
            Store.insert("curriculum", obj("field" to field, "grade" to grade, "subject" to subject, "chapters" to JsonArray()))
        }
        r.put("api/curriculum/{id}", "admin") { c ->
            docOf(c, "curriculum", c.param("id"))
            val chapters = c.json.get("chapters") as? JsonArray ?: fail(400, "فصل‌ها را بفرستید")
            val patch = JsonObject().apply { add("chapters", chapters) }
            listOf("field", "grade", "subject").forEach { k -> c.str(k).takeIf { it.isNotEmpty() }?.let { patch.addProperty(k, it) } }
            Store.update("curriculum", c.param("id"), patch)
        }
        r.delete("api/curriculum/{id}", "admin") { c ->
            docOf(c, "curriculum", c.param("id")); Store.delete("curriculum", c.param("id")); msg("حذف شد")
        }
    }
}

/**
 * An admin-edited collection: GET [base] (newest first; when [list]), GET [base]/{id} (when [one]), POST, PUT and
 * DELETE [base]/{id}. [required] keys must be non-blank on create, and when sent on update. [before] may change
 * the body (call, stored document or null on create); [fix] returns a patch of computed fields for the saved document.
 * [activeByDefault]: isActive set on create when the body has none.
 */
internal fun Router.editable(
    base: String, name: String, list: Boolean = true, one: Boolean = true, required: List<String> = emptyList(),
    activeByDefault: Boolean? = null, before: (Call, JsonObject?) -> Unit = { _, _ -> },
    fix: (JsonObject) -> JsonObject? = { null },
) {
    fun saved(d: JsonObject): JsonObject = fix(d)?.takeIf { it.size() > 0 }?.let { Store.update(name, d.s("_id")!!, it)!! } ?: d
    if (list) get(base, "admin") { c -> listFrom(c, name) }
    if (one) get("$base/{id}", "admin") { c -> docOf(c, name, c.param("id")) }
    post(base, "admin") { c ->
        required.forEach { c.need(it) }
        before(c, null)
        activeByDefault?.let { if (!c.json.has("isActive")) c.json.addProperty("isActive", it) }
        saved(Store.insert(name, c.json))
    }
    put("$base/{id}", "admin") { c ->
        val d = docOf(c, name, c.param("id"))
        required.filter { c.json.has(it) }.forEach { c.need(it) }
        before(c, d)
        saved(Store.update(name, c.param("id"), c.json)!!)
    }
    delete("$base/{id}", "admin") { c ->
        docOf(c, name, c.param("id")); Store.delete(name, c.param("id")); msg("حذف شد")
    }
}
