// Stand-in for the app's backend (in-memory, for tests and local runs only): the admin panel — dashboard,
// users, students and advisors, admin accounts. The admin's other routes are in the Admin*Routes.kt files beside it.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** Who may use an admin route, and small lookups the admin areas share. */
internal object Admins {
    /** The dashboard's sections; a limited admin holds some of them. */
    val PERMISSIONS = setOf("users", "plans", "broadcast", "content", "exams", "settlement", "support", "survey_jobs", "advisors_page")
    val FIELDS = setOf("تجربی", "ریاضی", "انسانی")
    val tehran: ZoneId = ZoneId.of("Asia/Tehran")

    /** An active admin; a limited one also needs [perm] ("super" = super admins only; null = any admin). */
    fun check(c: Call, perm: String?) {
        val me = c.me
        if (me.b("adminActive") == false) fail(403, "حساب ادمینِ شما غیرفعال است")
        if (me.b("isSuperAdmin") == true || perm == null) return
        val mine = (me.get("adminPermissions") as? JsonArray)?.map { it.asString }.orEmpty()
        if (perm == "super" || perm !in mine) fail(403, "به این بخش دسترسی ندارید")
    }

    /** `{_id,name,phone}` of a user id, or null. */
    fun person(id: String?): JsonObject? = id?.let { Store.get(Users.COL, it) }?.let {
        obj("_id" to it.s("_id"), "name" to it.s("name"), "phone" to it.s("phone"))
    }

    fun user(id: String, role: String? = null): JsonObject =
        Store.get(Users.COL, id)?.takeIf { role == null || it.s("role") == role } ?: fail(404, "کاربر پیدا نشد")

    fun instant(s: String?): Instant? = s?.let { runCatching { Instant.parse(it) }.getOrNull() }

    /** A paid payment's time: paidAt, else createdAt. */
    fun paidAt(p: JsonObject): Instant? = instant(p.s("paidAt") ?: p.s("createdAt"))

    fun paid(p: JsonObject) = p.s("status") == "paid"

    fun tehranDay(i: Instant): LocalDate = i.atZone(tehran).toLocalDate()

    fun list(docs: List<JsonObject>): JsonArray = JsonArray().also { a -> docs.forEach { a.add(it) } }
}

/** The first present key of [keys] as text. */
internal fun JsonObject.firstOf(vararg keys: String): String? = keys.firstNotNullOfOrNull { s(it) }

/** A numeric field (number or numeric text) as a whole number. */
internal fun JsonObject.numAt(key: String): Long? = s(key)?.trim()?.toDoubleOrNull()?.toLong()

/** A route for admins only, checked by [Admins.check] with [perm]. */
internal fun Router.admin(method: String, pattern: String, perm: String?, h: Handler) =
    add(method, pattern, roles = setOf("admin")) { c -> Admins.check(c, perm); h(c) }

object AdminRoutes : Area {
    private val rnd = SecureRandom()
    private const val FIRST_CONTACT_HOURS = 48L

    override fun register(r: Router) {
        dashboard(r)
        users(r)
        access(r)
        AdminMoneyRoutes.register(r)
        AdminCommsRoutes.register(r)
        AdminCareRoutes.register(r)
    }

    // ───────── dashboard ─────────

    private fun dashboard(r: Router) {
        r.admin("GET", "api/admin/users/count", null) { _ ->
            val users = Store.list(Users.COL)
            obj("total" to users.size, "students" to users.count { it.s("role") == "student" },
                "advisors" to users.count { it.s("role") == "advisor" }, "admins" to users.count { it.s("role") == "admin" })
        }

        // Counts under the labels the dashboard shows as they come.
        r.admin("GET", "api/analytics/stats", null) { _ ->
            val paid = Store.list("payments", Admins::paid)
            obj(
                "کل کاربران" to Store.list(Users.COL).size,
                "دانش‌آموزانِ دارای مشاور" to Store.list(Users.COL) { it.s("role") == "student" && !it.s("advisorId").isNullOrBlank() }.size,
                "خریدهای موفق" to paid.size,
                "درآمدِ کل (تومان)" to paid.sumOf { it.numAt("amount") ?: 0L },
                "برنامه‌های هفتگی" to Store.list("schedules").size,
                "پاسخ‌برگ‌ها" to Store.list("answerSheets").size,
                "نظرهای در انتظارِ تأیید" to Store.list("reviews") { it.s("status") == "pending" }.size,
                "تیکت‌های باز" to Store.list("supportChats") { it.s("status") != "closed" }.size,
            )
        }

        // Paid payments of today (Tehran).
        r.admin("GET", "api/admin/purchases/daily", null) { _ ->
            val today = LocalDate.now(Admins.tehran)
            val list = Store.list("payments") { p -> Admins.paid(p) && Admins.paidAt(p)?.let { Admins.tehranDay(it) } == today }
            obj("count" to list.size, "amount" to list.sumOf { it.numAt("amount") ?: 0L })
        }

        // firstContacts the admin hasn't reviewed: the student said nobody called, or still pending after 48 h.
        r.admin("GET", "api/admin/first-contact/overdue", null) { _ ->
            val limit = Instant.now().minus(Duration.ofHours(FIRST_CONTACT_HOURS))
            val list = Store.list("firstContacts") { f ->
                f.b("adminReviewed") != true && (f.s("status") == "not-contacted" ||
                    (f.s("status") == "pending" && (Admins.instant(f.s("assignedAt") ?: f.s("createdAt"))?.isBefore(limit) == true)))
            }.sortedBy { it.s("assignedAt").orEmpty() }
            JsonArray().also { a ->
                list.forEach { f ->
                    a.add(obj("_id" to f.s("_id"), "student" to Admins.person(f.s("studentId")), "advisor" to Admins.person(f.s("advisorId")),
                        "assignedAt" to f.s("assignedAt"), "status" to f.s("status")))
                }
            }
        }

        r.admin("PUT", "api/admin/first-contact/{id}/review", null) { c ->
            docOf(c, "firstContacts", c.param("id"))
            Store.update("firstContacts", c.param("id"), obj("adminReviewed" to true, "reviewedAt" to nowIso(), "reviewedBy" to c.uid))
            msg("بررسی شد")
        }

        // Plans whose last day has passed and that the advisor never reviewed (no checklist).
        r.admin("GET", "api/schedule/admin/overdue-reviews", null) { _ ->
            val today = LocalDate.now(Admins.tehran)
            val list = Store.list("schedules") { s ->
                if (s.s("reviewedAt") != null) return@list false
                val last = (s.get("days") as? JsonArray)?.mapNotNull { (it as? JsonObject)?.s("full_date") }?.maxOrNull()
                    ?: s.s("start_date")
                last != null && runCatching { LocalDate.parse(last.take(10)) }.getOrNull()?.isBefore(today) == true
            }
            JsonArray().also { a ->
                list.forEach { s ->
                    a.add(obj("_id" to s.s("_id"), "student_first_name" to s.s("student_first_name"),
                        "student" to Admins.person(s.s("studentId")), "advisor" to Admins.person(s.s("advisorId")),
                        "field" to s.s("field"), "grade" to s.s("grade"), "start_date" to s.s("start_date")))
                }
            }
        }
    }

    // ───────── users, students, advisors ─────────

    /** Ends the student's current advisor (history, the advisor's list) and starts [advisorId]'s, with a first-contact record. */
    private fun assign(student: JsonObject, advisorId: String, by: String, extra: JsonObject = JsonObject()) {
        val sid = student.s("_id")!!
        val now = nowIso()
        val old = student.s("advisorId")
        if (old == advisorId) fail(400, "این مشاور همین حالا مشاورِ این دانش‌آموز است")
        Store.list("advisorHistory") { it.s("studentId") == sid && it.s("unassignedAt") == null }
            .forEach { Store.update("advisorHistory", it.s("_id")!!, obj("unassignedAt" to now)) }
        old?.let { Store.get(Users.COL, it) }?.let { a ->
            val left = (a.get("students") as? JsonArray)?.map { it.asString }.orEmpty().filter { it != sid }
            Store.update(Users.COL, old, obj("students" to left))
        }
        val a = Admins.user(advisorId, "advisor")
        val mine = (a.get("students") as? JsonArray)?.map { it.asString }.orEmpty()
        Store.update(Users.COL, advisorId, obj("students" to (mine + sid).distinct()))
        Store.update(Users.COL, sid, obj("advisorId" to advisorId))
        Store.insert("advisorHistory", extra.deepCopy().apply {
            addProperty("studentId", sid); addProperty("advisorId", advisorId); addProperty("assignedAt", now); addProperty("assignedBy", by)
        })
        Store.insert("firstContacts", obj("studentId" to sid, "advisorId" to advisorId, "assignedAt" to now, "status" to "pending"))
    }

    private fun users(r: Router) {
        r.admin("GET", "api/admin/users", "users") { _ -> JsonArray().also { a -> Store.list(Users.COL).reversed().forEach { a.add(Users.public(it)) } } }

        r.admin("GET", "api/admin/students/{id}", "users") { c ->
            val s = Admins.user(c.param("id"), "student")
            val sid = s.s("_id")!!
            val student = Users.public(s).apply { add("advisorId", toJson(Admins.person(s.s("advisorId")))) }
            val payments = Store.list("payments") { it.firstOf("studentId", "userId") == sid }.reversed().map { p ->
                obj("_id" to p.s("_id"), "planName" to p.s("planName"), "description" to p.s("description"), "amount" to p.numAt("amount"),
                    "status" to p.s("status"), "advisor" to Admins.person(p.s("advisorId")), "createdAt" to (p.s("paidAt") ?: p.s("createdAt")))
            }
            val history = Store.list("advisorHistory") { it.s("studentId") == sid }.reversed().map { h ->
                obj("advisor" to Admins.person(h.s("advisorId")), "assignedAt" to h.s("assignedAt"), "unassignedAt" to h.s("unassignedAt"))
            }
            val sheets = Store.list("answerSheets") { it.firstOf("studentId", "userId") == sid }.reversed()
            obj("student" to student, "payments" to payments, "advisorHistory" to history, "answerSheets" to Admins.list(sheets))
        }

        r.admin("GET", "api/admin/advisors", "users") { _ ->
            Store.list(Users.COL) { it.s("role") == "advisor" }.map { obj("_id" to it.s("_id"), "name" to it.s("name"), "phone" to it.s("phone")) }
        }

        r.admin("GET", "api/admin/advisors/{id}", "users") { c ->
            val a = Admins.user(c.param("id"), "advisor")
            Users.public(a).apply {
                add("students", toJson(AdvisorRoutes.myStudents(a.s("_id")!!).map { Admins.person(it.s("_id")) }))
            }
        }

        // One field per call, as the detail screen's rows send them.
        r.admin("PUT", "api/admin/users/{id}", "users") { c ->
            val u = Admins.user(c.param("id"))
            val patch = JsonObject()
            for ((k, v) in c.json.entrySet()) {
                val t = if (v.isJsonPrimitive) v.asString.trim() else ""
                when (k) {
                    "name" -> patch.addProperty(k, t.ifBlank { fail(400, "نام را وارد کنید") })
                    "nationalId" -> patch.addProperty(k, t.also { if (!Regex("^\\d{10}$").matches(it)) fail(400, "کد ملی باید ۱۰ رقم باشد") })
                    "secondaryPhone" -> patch.addProperty(k, t.also { if (it.isNotEmpty() && !Users.PHONE.matches(it)) fail(400, "شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود") })
                    "field" -> patch.addProperty(k, t.also { if (it !in Admins.FIELDS) fail(400, "رشته نامعتبر است") })
                    "isBlocked" -> patch.addProperty(k, v.isJsonPrimitive && v.asJsonPrimitive.isBoolean && v.asBoolean)
                    "role" -> {
                        if (t !in setOf("student", "advisor", "admin")) fail(400, "نقش نامعتبر است")
                        if (u.s("_id") == c.uid && t != "admin") fail(400, "نقشِ خودتان را نمی‌توانید عوض کنید")
                        patch.addProperty(k, t)
                    }
                    else -> fail(400, "فیلدِ «$k» قابلِ ویرایش نیست")
                }
            }
            if (patch.size() == 0) fail(400, "چیزی برای ذخیره نیست")
            obj("message" to "ذخیره شد", "user" to Users.public(Store.update(Users.COL, u.s("_id")!!, patch)!!))
        }

        r.admin("PUT", "api/admin/users/{id}/photo", "users") { c ->
            val u = Admins.user(c.param("id"))
            val photo = c.need("photo")
            if (!Uploads.isDataUri(photo) || !photo.startsWith("data:image/")) fail(400, "عکس نامعتبر است")
            obj("message" to "عکس ذخیره شد", "profilePhoto" to Store.update(Users.COL, u.s("_id")!!, obj("profilePhoto" to photo))!!.s("profilePhoto"))
        }

        r.admin("PUT", "api/admin/advisors/{id}", "users") { c ->
            val a = Admins.user(c.param("id"), "advisor")
            val patch = JsonObject()
            for ((k, v) in c.json.entrySet()) {
                val t = if (v.isJsonPrimitive) v.asString.trim() else ""
                when (k) {
                    "advisorLevel" -> patch.addProperty(k, t.toDoubleOrNull()?.toInt()?.takeIf { it in 0..5 } ?: fail(400, "سطح باید بین ۰ تا ۵ باشد"))
                    "extraCapacity" -> patch.addProperty(k, t.toDoubleOrNull()?.toInt()?.takeIf { it >= 0 } ?: fail(400, "ظرفیتِ اضافه نامعتبر است"))
                    "advisorRating" -> patch.addProperty(k, t.toDoubleOrNull()?.takeIf { it in 0.0..5.0 } ?: fail(400, "امتیاز باید بین ۰ تا ۵ باشد"))
                    "workField" -> patch.addProperty(k, t.also { if (it.isNotEmpty() && it !in Admins.FIELDS) fail(400, "رشته نامعتبر است") })
                    "gender" -> patch.addProperty(k, t.also { if (it.isNotEmpty() && it !in setOf("مرد", "زن")) fail(400, "جنسیت نامعتبر است") })
                    "bio", "konkurExperience" -> patch.addProperty(k, t)
                    else -> fail(400, "فیلدِ «$k» قابلِ ویرایش نیست")
                }
            }
            if (patch.size() == 0) fail(400, "چیزی برای ذخیره نیست")
            obj("message" to "ذخیره شد", "advisor" to Users.public(Store.update(Users.COL, a.s("_id")!!, patch)!!))
        }

        r.admin("PUT", "api/admin/advisors/{id}/availability", "users") { c ->
            val a = Admins.user(c.param("id"), "advisor")
            val v = c.json.b("unavailable") ?: fail(400, "مقدار «unavailable» را وارد کنید")
            Store.update(Users.COL, a.s("_id")!!, obj("unavailable" to v))
            obj("message" to if (v) "پذیرشِ دانش‌آموز بسته شد" else "پذیرشِ دانش‌آموز باز شد", "unavailable" to v)
        }

        r.admin("PUT", "api/admin/students/{id}/advisor", "users") { c ->
            val s = Admins.user(c.param("id"), "student")
            assign(s, c.need("advisorId"), c.uid)
            msg("مشاور تغییر کرد")
        }

        // Assigns an advisor together with the plan the admin grants (recorded in the history; no payment is made).
        r.admin("POST", "api/admin/students/{id}/assign-advisor", "users") { c ->
            val s = Admins.user(c.param("id"), "student")
            val advisorId = c.need("advisorId")
            val planName = c.need("planName")
            Store.find("plans") { it.s("name") == planName } ?: fail(404, "طرح پیدا نشد")
            val days = c.json.s("days")?.toDoubleOrNull()?.toInt() ?: 0
            if (days !in 1..366) fail(400, "تعداد روزها باید بین ۱ و ۳۶۶ باشد")
            assign(s, advisorId, c.uid, obj("planName" to planName, "days" to days, "note" to c.str("note").ifBlank { null }))
            msg("مشاور تخصیص داده شد")
        }

        r.admin("PUT", "api/admin/users/{id}/reset-password", "users") { c ->
            val u = Admins.user(c.param("id"))
            val temp = "Mm" + (1..6).map { rnd.nextInt(10) }.joinToString("")
            Store.update(Users.COL, u.s("_id")!!, obj("password" to temp))
            u.s("phone")?.let { Sms.send(it, "رمز عبور موقت شما: $temp") }
            obj("message" to "رمز عبور بازنشانی شد", "tempPassword" to temp)
        }

        r.admin("DELETE", "api/admin/users/{id}", "users") { c ->
            val u = Admins.user(c.param("id"))
            val id = u.s("_id")!!
            if (id == c.uid) fail(400, "حسابِ خودتان را نمی‌توانید حذف کنید")
            if (u.s("role") == "advisor") AdvisorRoutes.myStudents(id).forEach { Store.update(Users.COL, it.s("_id")!!, obj("advisorId" to null)) }
            u.s("advisorId")?.let { Store.get(Users.COL, it) }?.let { a ->
                Store.update(Users.COL, a.s("_id")!!, obj("students" to (a.get("students") as? JsonArray)?.map { it.asString }.orEmpty().filter { it != id }))
            }
            Store.delete(Users.COL, id)
            msg("کاربر حذف شد")
        }
    }

    // ───────── admin accounts (super admins only) ─────────

    private fun account(u: JsonObject) = obj("_id" to u.s("_id"), "name" to u.s("name"), "phone" to u.s("phone"),
        "isSuperAdmin" to (u.b("isSuperAdmin") == true), "adminPermissions" to (u.get("adminPermissions") ?: JsonArray()),
        "adminActive" to (u.b("adminActive") != false))

    private fun permissions(c: Call): List<String> {
        val list = (c.json.get("adminPermissions") as? JsonArray)?.map { it.asString } ?: fail(400, "دسترسی‌ها را مشخص کنید")
        list.firstOrNull { it !in Admins.PERMISSIONS }?.let { fail(400, "دسترسیِ نامعتبر: $it") }
        return list.distinct()
    }

    /** Another admin (one can't change one's own account here). */
    private fun other(c: Call): JsonObject {
        val a = Admins.user(c.param("id"), "admin")
        if (a.s("_id") == c.uid) fail(400, "حسابِ خودتان را اینجا نمی‌توانید تغییر دهید")
        return a
    }

    private fun access(r: Router) {
        r.admin("GET", "api/admin-access/admins", "super") { _ ->
            Store.list(Users.COL) { it.s("role") == "admin" }.map(::account)
        }

        r.admin("POST", "api/admin-access/admins", "super") { c ->
            val name = c.need("name")
            val phone = c.need("phone").also { if (!Users.PHONE.matches(it)) fail(400, "شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود") }
            val password = c.json.s("password").orEmpty()
            Users.checkPassword(password)
            val perms = permissions(c)
            if (Users.byPhone(phone) != null) fail(409, "کاربری با این شماره وجود دارد")
            val parts = name.split(' ', limit = 2)
            Store.insert(Users.COL, obj("role" to "admin", "name" to name, "firstName" to parts[0], "lastName" to parts.getOrElse(1) { "" },
                "phone" to phone, "password" to password, "isSuperAdmin" to false, "adminPermissions" to perms, "adminActive" to true))
            msg("ادمین ساخته شد")
        }

        r.admin("PUT", "api/admin-access/admins/{id}/permissions", "super") { c ->
            val a = other(c)
            Store.update(Users.COL, a.s("_id")!!, obj("adminPermissions" to permissions(c)))
            msg("دسترسی‌ها ذخیره شد")
        }

        r.admin("PUT", "api/admin-access/admins/{id}/toggle-active", "super") { c ->
            val a = other(c)
            val d = Store.update(Users.COL, a.s("_id")!!, obj("adminActive" to (a.b("adminActive") == false)))!!
            obj("message" to if (d.b("adminActive") == true) "فعال شد" else "غیرفعال شد", "adminActive" to d.b("adminActive"), "isSuperAdmin" to (d.b("isSuperAdmin") == true))
        }

        r.admin("PUT", "api/admin-access/admins/{id}/toggle-super", "super") { c ->
            val a = other(c)
            val d = Store.update(Users.COL, a.s("_id")!!, obj("isSuperAdmin" to (a.b("isSuperAdmin") != true)))!!
            obj("message" to if (d.b("isSuperAdmin") == true) "مدیرِ کل شد" else "دسترسیِ مدیرِ کل برداشته شد", "adminActive" to (d.b("adminActive") != false), "isSuperAdmin" to d.b("isSuperAdmin"))
        }

        r.admin("DELETE", "api/admin-access/admins/{id}", "super") { c ->
            Store.delete(Users.COL, other(c).s("_id")!!)
            msg("ادمین حذف شد")
        }
    }
}
