// Stand-in for the app's backend (in-memory, for tests and local runs only): the admin's broadcasts (SMS, push,
// Telegram and their histories) and the support inbox (registered by AdminRoutes).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant

object AdminCommsRoutes {
    private val categories = setOf("purchase", "advisor", "technical", "complaint", "general", "other")

    fun register(r: Router) {
        broadcast(r)
        support(r)
    }

    // ───────── broadcast ─────────

    /**
     * Users matching `{role:"all|student|advisor", grade, field, hasAdvisor:""|"true"|"false"}`. Grade, field and
     * advisor are students' traits: they are ignored when only advisors are asked for, and when set they keep
     * only students.
     */
    fun recipients(f: JsonObject): List<JsonObject> {
        val role = f.s("role").orEmpty().ifBlank { "all" }
        if (role !in setOf("all", "student", "advisor")) fail(400, "نقشِ گیرنده نامعتبر است")
        val grade = f.s("grade").orEmpty()
        val field = f.s("field").orEmpty()
        val hasAdvisor = f.s("hasAdvisor").orEmpty()
        val studentFilters = role != "advisor" && (grade.isNotEmpty() || field.isNotEmpty() || hasAdvisor.isNotEmpty())
        return Store.list(Users.COL) { u ->
            val r = u.s("role")
            when {
                r != "student" && r != "advisor" -> false
                role != "all" && r != role -> false
                !studentFilters -> true
                r != "student" -> false
                else -> (grade.isEmpty() || u.s("grade") == grade) && (field.isEmpty() || u.s("field") == field) &&
                    (hasAdvisor.isEmpty() || u.s("advisorId").isNullOrBlank() != (hasAdvisor == "true"))
            }
        }
    }

    private fun filtersOf(c: Call): JsonObject = c.json.getAsJsonObject("filters") ?: JsonObject()

    private fun someone(c: Call): List<JsonObject> = recipients(filtersOf(c)).ifEmpty { fail(400, "کسی با این فیلتر پیدا نشد") }

    /** A history list, newest first, with `relatedUser`/`recipient` and `sentBy` as `{name,phone}`. */
    private fun history(name: String, userKey: String) = JsonArray().also { a ->
        Store.list(name).reversed().take(200).forEach { h ->
            a.add(h.deepCopy().apply {
                add(userKey, toJson(Admins.person(h.s("${userKey}Id"))))
                add("sentBy", toJson(Admins.person(h.s("sentById"))))
            })
        }
    }

    /** Codes a message may carry: active, not expired, not used up. */
    private fun usable(d: JsonObject): Boolean {
        if (d.b("isActive") == false) return false
        if (Admins.instant(d.s("expiresAt"))?.isBefore(Instant.now()) == true) return false
        val max = d.numAt("maxUses") ?: 0
        return max <= 0 || (d.numAt("usedCount") ?: 0) < max
    }

    private fun broadcast(r: Router) {
        r.admin("GET", "api/sms/recipients-count", "broadcast") { c ->
            obj("count" to recipients(JsonObject().apply { c.query.forEach { (k, v) -> addProperty(k, v) } }).size)
        }

        r.admin("GET", "api/sms/active-discount-codes", "broadcast") { _ ->
            Store.list("discountCodes", ::usable).reversed().map { obj("_id" to it.s("_id"), "code" to it.s("code"), "type" to it.s("type"), "value" to it.numAt("value")) }
        }

        // Free text, or a discount-code message (smsType or messageType "discount" + discountCodeId).
        r.admin("POST", "api/sms/send", "broadcast") { c ->
            val text = if (c.str("smsType", "messageType") == "discount") {
                val d = Store.get("discountCodes", c.need("discountCodeId"))?.takeIf(::usable) ?: fail(404, "کد تخفیفِ فعالی با این شناسه نیست")
                val off = if (d.s("type") == "percent") "${d.numAt("value")}٪" else "${d.numAt("value")} تومان"
                "کد تخفیف ویژهٔ شما: ${d.s("code")} ($off تخفیف)"
            } else c.need("message")
            val to = someone(c)
            var sent = 0
            var failed = 0
            to.forEach { u ->
                val phone = u.s("phone")
                val ok = phone != null && Users.PHONE.matches(phone)
                if (ok) { Sms.send(phone!!, text); sent++ } else failed++
                Store.insert("smsHistory", obj("relatedUserId" to u.s("_id"), "phone" to phone, "message" to text,
                    "status" to if (ok) "sent" else "failed", "sentById" to c.uid), uploads = false)
            }
            obj("message" to "پیامک برای ${to.size} نفر فرستاده شد", "total" to to.size, "sentCount" to sent, "simulatedCount" to 0, "failedCount" to failed)
        }
        r.admin("GET", "api/sms/history", "broadcast") { _ -> history("smsHistory", "relatedUser") }

        // Only users who linked Telegram (telegramChatId) get it.
        r.admin("POST", "api/sms/send-telegram", "broadcast") { c ->
            val text = c.need("message")
            val to = someone(c)
            val linked = to.filter { !it.s("telegramChatId").isNullOrBlank() }
            linked.forEach { u ->
                Store.insert("telegramHistory", obj("recipientId" to u.s("_id"), "chatId" to u.s("telegramChatId"), "message" to text,
                    "status" to "sent", "sentById" to c.uid), uploads = false)
            }
            obj("message" to "پیام برای ${linked.size} نفر در تلگرام فرستاده شد", "total" to to.size, "sent" to linked.size,
                "noTelegram" to to.size - linked.size, "failed" to 0)
        }
        r.admin("GET", "api/sms/telegram-history", "broadcast") { _ -> history("telegramHistory", "recipient") }

        // Push: recorded per recipient; those online get the socket `notification` now, those with a push token count as pushed.
        r.admin("POST", "api/push/broadcast", "broadcast") { c ->
            val title = c.need("title")
            val body = c.need("body")
            val url = c.str("url").ifBlank { null }
            val to = someone(c)
            var online = 0
            to.forEach { u ->
                val id = u.s("_id")!!
                Store.insert("pushHistory", obj("recipientId" to id, "title" to title, "body" to body, "url" to url, "sentById" to c.uid), uploads = false)
                if (Realtime.isOnline(id)) { online++; Realtime.notification(id, title, body, "broadcast", mapOf("url" to url)) }
            }
            val pushed = to.count { !it.s("fcmToken").isNullOrBlank() }
            obj("message" to "اعلان برای ${to.size} نفر فرستاده شد", "total" to to.size, "pushed" to pushed, "online" to online,
                "noSubscription" to to.size - pushed)
        }
        r.admin("GET", "api/push/broadcast-history", "broadcast") { _ -> history("pushHistory", "recipient") }
    }

    // ───────── support inbox (the visitor side is commerce's; both use "supportChats") ─────────

    private fun detail(d: JsonObject) = obj("_id" to d.s("_id"), "visitorName" to d.s("visitorName"), "nationalId" to d.s("nationalId"),
        "phone" to d.s("phone"), "category" to d.s("category"), "status" to (d.s("status") ?: "open"), "messages" to d.arrOrNew("messages"))

    private fun chat(c: Call) = docOf(c, "supportChats", c.param("id"))

    private fun addMessage(d: JsonObject, sender: String, text: String, patch: JsonObject = JsonObject()): JsonObject {
        val now = nowIso()
        val msgs = d.arrOrNew("messages").deepCopy().apply { add(obj("_id" to Store.newId(), "sender" to sender, "text" to text, "createdAt" to now)) }
        return Store.update("supportChats", d.s("_id")!!, patch.apply { add("messages", msgs); addProperty("lastMessageAt", now) }, uploads = false)!!
    }

    private fun support(r: Router) {
        r.admin("GET", "api/support-chat/admin/all", "support") { c ->
            val cat = c.query["category"].orEmpty().ifBlank { "all" }
            if (cat != "all" && cat !in categories) fail(400, "موضوع نامعتبر است")
            Store.list("supportChats") { cat == "all" || it.s("category") == cat }.sortedByDescending { it.s("lastMessageAt").orEmpty() }.map { d ->
                // unreadByAdmin is stored as a count; the list shows it as a flag.
                obj("_id" to d.s("_id"), "visitorName" to d.s("visitorName"), "phone" to d.s("phone"), "category" to d.s("category"),
                    "status" to (d.s("status") ?: "open"), "unreadByAdmin" to ((d.numAt("unreadByAdmin") ?: 0) > 0 || d.b("unreadByAdmin") == true),
                    "lastMessageAt" to d.s("lastMessageAt"))
            }
        }

        // Opening a chat reads it.
        r.admin("GET", "api/support-chat/admin/{id}", "support") { c ->
            val d = chat(c)
            detail(Store.update("supportChats", d.s("_id")!!, obj("unreadByAdmin" to 0), uploads = false)!!)
        }

        r.admin("POST", "api/support-chat/admin/{id}/message", "support") { c ->
            val d = chat(c)
            if (d.s("status") == "closed") fail(409, "این گفتگو بسته است؛ اول بازش کنید")
            val saved = addMessage(d, "admin", c.need("text"), obj("unreadByAdmin" to 0, "repliedBy" to c.uid))
            Realtime.supportChatNewMessage("admins", d.s("_id")!!)
            d.s("userId")?.let { Realtime.supportChatNewMessage("user:$it", d.s("_id")!!) }
            detail(saved)
        }

        // Flips open ↔ closed, with a system line in the log.
        r.admin("PUT", "api/support-chat/admin/{id}/close", "support") { c ->
            val d = chat(c)
            val closing = d.s("status") != "closed"
            val saved = addMessage(d, "system", if (closing) "گفتگو توسط پشتیبانی بسته شد" else "گفتگو دوباره باز شد",
                obj("status" to if (closing) "closed" else "open"))
            Realtime.supportChatNewMessage("admins", d.s("_id")!!)
            detail(saved)
        }
    }
}
