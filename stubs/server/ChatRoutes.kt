// Stand-in for the app's backend (in-memory, for tests and local runs only): student–advisor chat, media, call logs.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * One chat per student and advisor in `chats`: `{_id, student, advisor (user ids), messages[], lastMessageAt}`.
 * A message is `{_id, chatId, sender, type: text|image|file|video|voice|call, content, createdAt, readAt}` plus
 * the type's fields. Every new message goes to the chat room as `newMessage`, and to the other member as a
 * `notification` with the chatId (the app skips the chat that is open). Calls are logged in `callLogs`.
 */
object ChatRoutes : Area {
    private const val COL = "chats"
    private const val PDF_MAX = 15L shl 20
    private const val VIDEO_MAX = 25L shl 20
    private val callStatuses = setOf("completed", "missed", "rejected")

    private fun user(id: String?) = id?.let { Store.get(Users.COL, it) }

    /** A chat member as the screens read it. */
    private fun party(id: String?): JsonObject? = user(id)?.let { u ->
        obj("_id" to u.s("_id"), "name" to u.s("name"), "phone" to u.s("phone"),
            "profilePhoto" to u.s("profilePhoto"), "lastSeen" to u.s("lastSeen"))
    }

    /** The chat with its members filled in, for answers. */
    private fun view(chat: JsonObject): JsonObject = chat.deepCopy().apply {
        add("student", toJson(party(chat.s("student"))))
        add("advisor", toJson(party(chat.s("advisor"))))
    }

    /** The chat of [studentId] with [advisorId], made on first use. */
    private fun chatOf(studentId: String, advisorId: String): JsonObject = synchronized(Store) {
        Store.find(COL) { it.s("student") == studentId && it.s("advisor") == advisorId }
            ?: Store.insert(COL, obj("student" to studentId, "advisor" to advisorId, "messages" to JsonArray(), "lastMessageAt" to null))
    }

    /** Whether [student] is one of [advisorId]'s students, or has a paid instant booking with them. */
    private fun isAdvisorOf(advisorId: String, student: JsonObject) =
        student.s("advisorId") == advisorId || Store.get(Users.COL, advisorId)?.getAsJsonArray("students")
            ?.any { it.isJsonPrimitive && it.asString == student.s("_id") } == true || AdvisorRoutes.isInstantStudent(advisorId, student.s("_id")!!)

    /** The chat [id] when the caller is in it (404 otherwise). */
    private fun memberChat(c: Call, id: String): JsonObject =
        Store.get(COL, id)?.takeIf { it.s("student") == c.uid || it.s("advisor") == c.uid } ?: fail(404, "گفت‌وگو پیدا نشد")

    private fun otherOf(chat: JsonObject, uid: String) = if (chat.s("student") == uid) chat.s("advisor") else chat.s("student")

    fun preview(m: JsonObject): String = when (m.s("type")) {
        "image" -> "📷 عکس"
        "file" -> "📄 " + (m.s("fileName") ?: "فایل")
        "video" -> "🎬 " + (m.s("fileName") ?: "ویدیو")
        "voice" -> "🎤 پیام صوتی"
        "call" -> if (m.s("callStatus") == "missed") "📞 تماس بی‌پاسخ" else "📞 تماس"
        else -> m.s("content").orEmpty()
    }

    /** Appends a message (already free of data URIs) to [chat] and tells the room and the other member. */
    private fun append(chat: JsonObject, sender: String, type: String, fields: JsonObject): JsonObject {
        val chatId = chat.s("_id")!!
        val m = obj("_id" to Store.newId(), "chatId" to chatId, "sender" to sender, "type" to type,
            "content" to "", "createdAt" to nowIso(), "readAt" to null)
        fields.entrySet().forEach { (k, v) -> m.add(k, v) }
        synchronized(Store) {
            val msgs = chat.arrOrNew("messages").deepCopy().apply { add(m) }
            Store.update(COL, chatId, obj("messages" to msgs, "lastMessageAt" to m.s("createdAt")), uploads = false)
        }
        Realtime.newMessage(chatId, m)
        otherOf(chat, sender)?.let { other ->
            Realtime.notification(other, user(sender)?.s("name") ?: "پیام جدید", preview(m), "chat", mapOf("chatId" to chatId))
        }
        return m.deepCopy()
    }

    private fun sent(m: JsonObject) = obj("message" to "ارسال شد", "data" to m)

    /** The bytes of a data URI (400 when it is not one). */
    private fun dataUri(c: Call, key: String): Pair<String, Int> {
        val uri = c.need(key)
        if (!Uploads.isDataUri(uri)) fail(400, "فایل نامعتبر است")
        val mime = uri.substring(5, uri.indexOf(';')).lowercase()
        val size = java.util.Base64.getMimeDecoder().decode(uri.substringAfter(";base64,")).size
        return mime to size
    }

    override fun register(r: Router) {
        r.get("api/chat/my-chat", "student", "advisor") { c ->
            val chat = if (c.role == "student") {
                val advisor = c.me.s("advisorId")?.let { user(it) } ?: fail(404, "هنوز مشاوری برای شما تعیین نشده است")
                chatOf(c.uid, advisor.s("_id")!!)
            } else {
                val student = user(c.query["studentId"]?.ifBlank { null } ?: fail(400, "شناسهٔ دانش‌آموز لازم است"))
                    ?.takeIf { it.s("role") == "student" } ?: fail(404, "دانش‌آموز پیدا نشد")
                if (!isAdvisorOf(c.uid, student)) fail(403, "این دانش‌آموز شاگرد شما نیست")
                chatOf(student.s("_id")!!, c.uid)
            }
            view(chat)
        }

        r.post("api/chat/send") { c ->
            val chat = memberChat(c, c.need("chatId"))
            sent(append(chat, c.uid, "text", obj("content" to c.need("content"))))
        }

        r.post("api/chat/send-image") { c ->
            val chat = memberChat(c, c.need("chatId"))
            val (mime) = dataUri(c, "imageData")
            if (!mime.startsWith("image/")) fail(400, "فقط عکس را می‌توان فرستاد")
            sent(append(chat, c.uid, "image", obj("imageUrl" to Uploads.saveDataUri(c.str("imageData")))))
        }

        r.post("api/chat/send-file") { c ->
            val chat = memberChat(c, c.need("chatId"))
            val (mime, size) = dataUri(c, "fileData")
            val type = when {
                mime == "application/pdf" -> "file"
                mime.startsWith("video/") -> "video"
                else -> fail(400, "فقط PDF یا ویدیو را می‌توان فرستاد")
            }
            if (size > (if (type == "file") PDF_MAX else VIDEO_MAX))
                fail(400, if (type == "file") "حجم PDF حداکثر ۱۵ مگابایت است" else "حجم ویدیو حداکثر ۲۵ مگابایت است")
            val name = c.str("fileName").ifBlank { if (type == "file") "file.pdf" else "video.mp4" }
            sent(append(chat, c.uid, type, obj("fileUrl" to Uploads.saveDataUri(c.str("fileData")), "fileName" to name, "fileSize" to size)))
        }

        r.post("api/chat/send-voice") { c ->
            val chat = memberChat(c, c.need("chatId"))
            val (mime) = dataUri(c, "audioData")
            if (!mime.startsWith("audio/")) fail(400, "فایل صوتی نامعتبر است")
            val secs = c.json.get("audioDuration")?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt() ?: 0
            // The app plays audioData inline; audioUrl is the stored copy (admin monitor, media route).
            sent(append(chat, c.uid, "voice", obj("audioData" to c.str("audioData"),
                "audioUrl" to Uploads.saveDataUri(c.str("audioData")), "audioDuration" to secs)))
        }

        // The other member's messages in the chat become read; the room hears messagesRead.
        r.post("api/chat/seen") { c ->
            val chat = c.str("chatId").ifBlank { null }?.let { memberChat(c, it) }
                ?: if (c.role == "student") Store.find(COL) { it.s("student") == c.uid && it.s("advisor") == c.me.s("advisorId") }
                    ?: fail(404, "گفت‌وگو پیدا نشد")
                else fail(400, "مقدار «chatId» را وارد کنید")
            val chatId = chat.s("_id")!!
            var n = 0
            synchronized(Store) {
                val msgs = chat.arrOrNew("messages").deepCopy()
                val now = nowIso()
                msgs.forEach { e ->
                    val m = e.asJsonObject
                    if (m.s("sender") != c.uid && m.s("readAt").isNullOrBlank()) { m.addProperty("readAt", now); n++ }
                }
                if (n > 0) Store.update(COL, chatId, obj("messages" to msgs), uploads = false)
            }
            if (n > 0) Realtime.messagesRead(chatId, c.uid)
            obj("message" to "دیده شد", "count" to n)
        }

        // A file of the chat's messages, for its members and admins. The app sends the stored reference
        // "/uploads/<name>" encoded as one segment; the router sees it decoded, as two more segments.
        val media: (Call, String) -> String? = { c, ref ->
            val chat = Store.get(COL, c.param("chatId"))?.takeIf { c.role == "admin" || it.s("student") == c.uid || it.s("advisor") == c.uid }
                ?: fail(404, "گفت‌وگو پیدا نشد")
            ref.takeIf { f ->
                chat.arrOrNew("messages").any { e -> listOf("fileUrl", "imageUrl", "audioUrl").any { e.asJsonObject.s(it) == f } }
            }
        }
        r.download("api/chat/media/{chatId}/uploads/{name}") { c -> media(c, "/uploads/" + c.param("name")) }
        r.download("api/chat/media/{chatId}/{file}") { c -> media(c, c.param("file")) }

        r.get("api/chat/advisor/contacts", "advisor") { c ->
            val students = Store.list(Users.COL) { it.s("role") == "student" && isAdvisorOf(c.uid, it) }
            students.map { s ->
                val chat = Store.find(COL) { it.s("student") == s.s("_id") && it.s("advisor") == c.uid }
                val msgs = chat?.arrOrNew("messages")?.map { it.asJsonObject }.orEmpty()
                val last = msgs.lastOrNull()
                obj("_id" to s.s("_id"), "name" to s.s("name"), "phone" to s.s("phone"), "lastSeen" to s.s("lastSeen"),
                    "lastMessage" to last?.let { preview(it) }, "lastMessageAt" to last?.s("createdAt"),
                    "unreadCount" to msgs.count { it.s("sender") == s.s("_id") && it.s("readAt").isNullOrBlank() })
            }.sortedByDescending { it.s("lastMessageAt").orEmpty() }
        }

        r.get("api/chat/admin/all", "admin") {
            Store.list(COL).sortedByDescending { it.s("lastMessageAt") ?: it.s("updatedAt").orEmpty() }.map { ch ->
                obj("_id" to ch.s("_id"), "student" to party(ch.s("student")), "advisor" to party(ch.s("advisor")),
                    "updatedAt" to ch.s("updatedAt"), "lastMessageAt" to ch.s("lastMessageAt"),
                    "messageCount" to ch.arrOrNew("messages").size())
            }
        }

        r.get("api/chat/admin/chat/{id}", "admin") { c ->
            view(Store.get(COL, c.param("id")) ?: fail(404, "گفت‌وگو پیدا نشد")).apply {
                getAsJsonArray("messages")?.forEach { it.asJsonObject.remove("audioData") }
            }
        }

        // A finished call, logged by the caller: kept in callLogs (with its recording) and added to the chat.
        r.post("api/calls", "student", "advisor") { c ->
            val other = user(c.need("otherUserId")) ?: fail(404, "کاربر پیدا نشد")
            val status = c.need("status").also { if (it !in callStatuses) fail(400, "وضعیت تماس نامعتبر است") }
            val duration = c.json.get("duration")?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt() ?: 0
            val (student, advisor) = if (c.role == "student") c.me to other else other to c.me
            if (advisor.s("role") != "advisor" || student.s("role") != "student" || !isAdvisorOf(advisor.s("_id")!!, student))
                fail(403, "تماس فقط میان دانش‌آموز و مشاور خودش ثبت می‌شود")
            val recording = c.str("recordingBase64").ifBlank { null }?.let {
                Uploads.save(java.util.Base64.getMimeDecoder().decode(it), c.str("recordingFormat").ifBlank { "wav" })
            }
            val chat = chatOf(student.s("_id")!!, advisor.s("_id")!!)
            val log = Store.insert("callLogs", obj(
                "callerId" to c.uid, "receiverId" to other.s("_id"), "studentId" to student.s("_id"), "advisorId" to advisor.s("_id"),
                "chatId" to chat.s("_id"), "startedAt" to c.str("startedAt"), "endedAt" to c.str("endedAt"),
                "duration" to if (status == "completed") duration else 0, "status" to status,
                "recordingUrl" to recording, "recordingFormat" to recording?.let { c.str("recordingFormat").ifBlank { "wav" } },
            ), uploads = false)
            append(chat, c.uid, "call", obj("content" to "تماس صوتی", "callDuration" to log.get("duration"),
                "callStatus" to status, "callLogId" to log.s("_id")))
            obj("message" to "تماس ثبت شد", "id" to log.s("_id"))
        }
    }
}
