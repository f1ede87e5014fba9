// Stand-in for the app's backend (in-memory, for tests and local runs only): the JSON store.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import java.security.SecureRandom

/**
 * collection → _id → document, plus singleton documents (hero, settings …).
 * Everything runs under one lock; documents returned are the stored ones: copy before changing them for output.
 */
object Store {
    private val cols = LinkedHashMap<String, LinkedHashMap<String, JsonObject>>()
    private val singles = LinkedHashMap<String, JsonObject>()
    private val rnd = SecureRandom()

    /**
     * Keys whose values come in as text from the app's NUMBER fields ("200"); a numeric string under one of
     * these keys is stored as a number. [numberFields] adds keys per collection.
     */
    val numericKeys = mutableSetOf(
        "order", "defaultPoints", "points", "correctOptionIndex", "multipleChoiceCount", "writtenCount",
        "voiceCount", "value", "maxUses", "maxUsesPerUser", "minAmount", "advisorLevel", "extraCapacity",
        "advisorRating", "stars", "rating", "goal", "dailyGoal",
    )
    val numberFields = HashMap<String, MutableSet<String>>()

    /** A MongoDB-like 24-hex id. */
    fun newId(): String = buildString {
        append(java.lang.Long.toHexString(System.currentTimeMillis() / 1000).padStart(8, '0'))
        repeat(8) { append("%02x".format(rnd.nextInt(256))) }
    }

    @Synchronized fun reset(seed: JsonObject) {
        cols.clear(); singles.clear()
        seed.getAsJsonObject("collections")?.entrySet()?.forEach { (name, arr) ->
            val c = col(name)
            arr.asJsonArray.forEach { e ->
                val d = e.asJsonObject.deepCopy()
                val id = d.s("_id") ?: newId().also { d.addProperty("_id", it) }
                if (!d.has("createdAt")) d.addProperty("createdAt", nowIso())
                if (!d.has("updatedAt")) d.addProperty("updatedAt", d.s("createdAt"))
                c[id] = d
            }
        }
        seed.getAsJsonObject("singletons")?.entrySet()?.forEach { (name, d) -> singles[name] = d.asJsonObject.deepCopy() }
    }

    private fun col(name: String) = cols.getOrPut(name) { LinkedHashMap() }

    /** Documents in insertion order, optionally filtered. */
    @Synchronized fun list(name: String, filter: (JsonObject) -> Boolean = { true }): List<JsonObject> =
        col(name).values.filter(filter)

    @Synchronized fun get(name: String, id: String): JsonObject? = col(name)[id]

    @Synchronized fun find(name: String, filter: (JsonObject) -> Boolean): JsonObject? = col(name).values.firstOrNull(filter)

    /** Stores a new document: new `_id`, `createdAt`/`updatedAt`, data-URI values saved as uploads, numbers coerced. */
    @Synchronized fun insert(name: String, doc: JsonObject, uploads: Boolean = true): JsonObject {
        val d = prepare(name, doc.deepCopy(), uploads)
        val id = d.s("_id") ?: newId()
        d.addProperty("_id", id)
        val now = nowIso()
        d.addProperty("createdAt", now); d.addProperty("updatedAt", now)
        col(name)[id] = d
        return d
    }

    /** Shallow merge of [patch] into the document; null when there is no such document. */
    @Synchronized fun update(name: String, id: String, patch: JsonObject, uploads: Boolean = true): JsonObject? {
        val d = col(name)[id] ?: return null
        prepare(name, patch.deepCopy(), uploads).entrySet().forEach { (k, v) -> if (k != "_id" && k != "createdAt") d.add(k, v) }
        d.addProperty("updatedAt", nowIso())
        return d
    }

    @Synchronized fun delete(name: String, id: String): Boolean = col(name).remove(id) != null

    /** A singleton document (created empty when missing). */
    @Synchronized fun single(name: String): JsonObject = singles.getOrPut(name) { JsonObject() }

    @Synchronized fun mergeSingle(name: String, patch: JsonObject, uploads: Boolean = true): JsonObject {
        val d = single(name)
        prepare(name, patch.deepCopy(), uploads).entrySet().forEach { (k, v) -> d.add(k, v) }
        d.addProperty("updatedAt", nowIso())
        return d
    }

    private fun prepare(name: String, d: JsonObject, uploads: Boolean): JsonObject {
        val nums = numberFields[name].orEmpty()
        for ((k, v) in d.entrySet().toList()) {
            if ((k in numericKeys || k in nums) && v.isJsonPrimitive && v.asJsonPrimitive.isString) {
                v.asString.trim().toBigDecimalOrNull()?.let { n ->
                    d.add(k, JsonPrimitive(if (n.scale() <= 0 || n.stripTrailingZeros().scale() <= 0) n.toLong() else n.toDouble()))
                }
            }
        }
        return if (uploads) Uploads.absorb(d).asJsonObject else d
    }
}

/** Files sent inside JSON as `data:<mime>;base64,…`, kept in a temp folder and served publicly under /uploads/<name>. */
object Uploads {
    val dir: File get() = File(Server.dir, "uploads").also { it.mkdirs() }
    private val exts = mapOf(
        "image/png" to "png", "image/jpeg" to "jpg", "image/jpg" to "jpg", "image/gif" to "gif", "image/webp" to "webp",
        "application/pdf" to "pdf", "video/mp4" to "mp4", "video/webm" to "webm", "audio/mp4" to "m4a",
        "audio/m4a" to "m4a", "audio/aac" to "aac", "audio/mpeg" to "mp3", "audio/wav" to "wav", "audio/x-wav" to "wav",
        "audio/ogg" to "ogg", "audio/webm" to "weba", "text/plain" to "txt", "text/html" to "html",
    )

    fun isDataUri(s: String) = s.startsWith("data:") && s.contains(";base64,")

    /** Replaces every data-URI string inside [e] (objects and arrays, at any depth) by its saved `/uploads/…` path. */
    fun absorb(e: JsonElement): JsonElement = when {
        e.isJsonObject -> e.asJsonObject.also { o -> o.entrySet().toList().forEach { (k, v) -> o.add(k, absorb(v)) } }
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(absorb(it)) } }
        e.isJsonPrimitive && e.asJsonPrimitive.isString && isDataUri(e.asString) -> JsonPrimitive(saveDataUri(e.asString))
        else -> e
    }

    /** Saves a data URI; returns its public path `/uploads/<name>`. */
    fun saveDataUri(uri: String): String {
        val mime = uri.substring(5, uri.indexOf(';')).lowercase()
        val bytes = java.util.Base64.getMimeDecoder().decode(uri.substring(uri.indexOf(";base64,") + 8))
        return save(bytes, exts[mime] ?: mime.substringAfter('/').filter { it.isLetterOrDigit() }.ifBlank { "bin" })
    }

    /** Saves raw bytes; returns `/uploads/<name>`. */
    fun save(bytes: ByteArray, ext: String): String {
        val name = "${Store.newId()}.$ext"
        File(dir, name).writeBytes(bytes)
        return "/uploads/$name"
    }

    /** The file behind a stored reference ("/uploads/x.pdf", "uploads/x.pdf", "x.pdf", or a full URL). */
    fun file(ref: String?): File? {
        val name = ref?.substringAfterLast('/')?.takeIf { it.isNotBlank() && !it.startsWith(".") } ?: return null
        return File(dir, name).takeIf { it.isFile }
    }

    fun mime(f: File): String = exts.entries.firstOrNull { it.value == f.extension.lowercase() }?.key ?: "application/octet-stream"

    fun raw(f: File, name: String? = null) = Raw(f.readBytes(), mime(f), name ?: f.name)
}

// ───────── One-line registrations of the generic ([G]) routes ─────────

/** Equality filters from the query (limit/page/sort ignored); then `limit`. Newest first. */
fun listFrom(c: Call, name: String, owner: String? = null): JsonArray {
    val filters = c.query.filterKeys { it !in setOf("limit", "page", "sort", "skip") }.filterValues { it.isNotBlank() }
    val docs = Store.list(name) { d ->
        (owner == null || d.s(owner) == c.uid) && filters.all { (k, v) -> d.s(k) == v }
    }.reversed()
    val limit = c.query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
    return JsonArray().also { a -> docs.take(limit).forEach { a.add(it) } }
}

/** The document [id] of [name] (404 when missing or, with [owner], not the caller's). */
fun docOf(c: Call, name: String, id: String, owner: String? = null): JsonObject =
    Store.get(name, id)?.takeIf { owner == null || it.s(owner) == c.uid } ?: fail(404, "مورد پیدا نشد")

/**
 * The five generic routes of a collection: GET [base] (list), GET [base]/{id}, POST [base] (→ the new document),
 * PUT [base]/{id} (shallow merge → the document), DELETE [base]/{id} (→ {message}).
 * [read]/[write] = roles allowed (empty = any signed-in user). [owner] = key holding the owner's user id:
 * set on create, and each user sees only their own. [numbers] = extra numeric fields of this collection.
 */
fun Router.crud(
    base: String, name: String,
    read: Set<String> = emptySet(), write: Set<String> = setOf("admin"),
    owner: String? = null, numbers: Set<String> = emptySet(),
) {
    if (numbers.isNotEmpty()) Store.numberFields.getOrPut(name) { mutableSetOf() } += numbers
    add("GET", base, roles = read) { listFrom(it, name, owner) }
    add("GET", "$base/{id}", roles = read) { docOf(it, name, it.param("id"), owner) }
    add("POST", base, roles = write) { c ->
        Store.insert(name, c.json.also { b -> owner?.let { b.addProperty(it, c.uid) } })
    }
    add("PUT", "$base/{id}", roles = write) { c ->
        docOf(c, name, c.param("id"), owner)
        Store.update(name, c.param("id"), c.json.also { b -> owner?.let { b.remove(it) } })
    }
    add("DELETE", "$base/{id}", roles = write) { c ->
        docOf(c, name, c.param("id"), owner); Store.delete(name, c.param("id")); msg("حذف شد")
    }
}

/** PUT [pattern] (with {id}) flips boolean [field] (missing counts as [default]) → the document. */
fun Router.flip(pattern: String, name: String, field: String, vararg roles: String, default: Boolean = false, owner: String? = null) =
    add("PUT", pattern, roles = roles.toSet()) { c ->
        val d = docOf(c, name, c.param("id"), owner)
        Store.update(name, c.param("id"), obj(field to !(d.b(field) ?: default)))
    }

/** PUT [pattern] (with {id}) sets `status` (and `adminNote` from `adminNote|note`, plus other body keys) → the document. */
fun Router.setStatus(pattern: String, name: String, status: String, vararg roles: String = arrayOf("admin")) =
    add("PUT", pattern, roles = roles.toSet()) { c ->
        docOf(c, name, c.param("id"))
        val patch = c.json.deepCopy().apply {
            addProperty("status", status)
            c.str("adminNote", "note").takeIf { it.isNotEmpty() }?.let { addProperty("adminNote", it) }
            remove("note")
        }
        Store.update(name, c.param("id"), patch)
    }

/** A singleton: GET [base] (roles [read]) → the document; PUT [base] (roles [write]) merges the body → the document. */
fun Router.singleton(base: String, name: String, read: Set<String> = emptySet(), write: Set<String> = setOf("admin"), openRead: Boolean = false) {
    add("GET", base, open = openRead, roles = read) { Store.single(name) }
    add("PUT", base, roles = write) { c -> Store.mergeSingle(name, c.json) }
}

/** An authenticated download route (the app's RemoteFile): [find] returns a stored file reference or null (→ 404). */
fun Router.download(pattern: String, vararg roles: String, find: (Call) -> String?) =
    add("GET", pattern, roles = roles.toSet()) { c ->
        Uploads.file(find(c))?.let { Uploads.raw(it) } ?: fail(404, "فایل پیدا نشد")
    }

internal fun parseJson(text: String): JsonElement? = if (text.isBlank()) null else JsonParser.parseString(text)
