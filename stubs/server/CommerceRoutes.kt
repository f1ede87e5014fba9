// Stand-in for the app's backend (in-memory, for tests and local runs only): plans, prices, discount codes, payments
// (an unpaid gateway page), advisors for sale, reviews, surveys and testimonials (student side).
// Instant consult, support chat and news/blog are in CommerceMoreRoutes.kt.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.temporal.ChronoUnit

object CommerceRoutes : Area {
    private val gateways = setOf("zibal", "zarinpal")

    override fun register(r: Router) {
        plans(r); payments(r); advisors(r); reviews(r); surveys(r); testimonials(r)
        CommerceMore.register(r)
    }

    // ───────── plans and prices ─────────

    private fun plans(r: Router) {
        r.get("api/plans") { _ ->
            JsonArray().also { a -> Store.list("plans") { it.b("isActive") != false }.sortedBy { it.lng("order") ?: 0L }.forEach { a.add(it) } }
        }
        r.get("api/plans/discount-tiers") { tiers() }
        r.put("api/plans/{name}", "admin") { c ->
            val p = planByName(c.param("name")) ?: fail(404, "طرح پیدا نشد")
            val patch = JsonObject()
            listOf("imageUrl", "description", "basePrice", "extraPlanPrice", "extraCallPrice").forEach { k ->
                c.json.get(k)?.takeIf { !it.isJsonNull }?.let { patch.add(k, it) }
            }
            obj("message" to "طرح به‌روز شد", "plan" to Store.update("plans", p.s("_id")!!, patch))
        }

        r.post("api/discount-codes/validate") { c ->
            val amount = c.json.lng("amount") ?: fail(400, "مبلغ لازم است")
            val (final, off) = applyCode(c, c.need("code"), amount, c.str("purchaseKind"))
            obj("finalAmount" to final, "discount" to off, "message" to "کد تخفیف اعمال شد: ${persian(off)} تومان تخفیف")
        }
    }

    /** months → percent off (`{"1":0,"3":10,…}`). */
    fun tiers(): JsonObject = Store.single("discountTiers").deepCopy().apply { remove("updatedAt") }

    fun planByName(name: String): JsonObject? = Store.find("plans") { it.s("name") == name }

    /**
     * The app's price: calls included per month = baseCallsPerMonth (missing or 0 → 2);
     * base = basePrice·m + extraPlanPrice·(ppm−1)·m; extra = extraCallPrice·(calls−included)·m; minus the months' tier.
     */
    fun price(plan: JsonObject, months: Int, plansPerMonth: Int, calls: Int): Long {
        val inc = (plan.lng("baseCallsPerMonth") ?: 2L).let { if (it == 0L) 2L else it }
        val base = (plan.lng("basePrice") ?: 0L) * months + (plan.lng("extraPlanPrice") ?: 0L) * maxOf(0, plansPerMonth - 1) * months
        val extra = (plan.lng("extraCallPrice") ?: 0L) * maxOf(0L, calls - inc) * months
        val tier = tiers().lng(months.toString()) ?: 0
        return Math.round((base + extra) * (1.0 - tier / 100.0))
    }

    /** Checks [code] for this user, [amount] and plan name; returns (final amount, discount). 400 with the reason when it doesn't apply. */
    fun applyCode(c: Call, code: String, amount: Long, planName: String): Pair<Long, Long> {
        val d = Store.find("discountCodes") { it.s("code").equals(code.trim(), ignoreCase = true) }
            ?: fail(404, "کد تخفیف معتبر نیست")
        if (d.b("isActive") == false) fail(400, "این کد تخفیف غیرفعال است")
        d.s("expiresAt")?.let { e -> runCatching { Instant.parse(e) }.getOrNull()?.let { if (it.isBefore(Instant.now())) fail(400, "مهلت این کد تخفیف تمام شده است") } }
        val max = d.lng("maxUses") ?: 0
        if (max > 0 && (d.lng("usedCount") ?: 0L) >= max) fail(400, "ظرفیت استفاده از این کد تمام شده است")
        val perUser = d.lng("maxUsesPerUser") ?: 0
        if (perUser > 0 && Store.list("payments") { it.s("studentId") == c.uid && it.s("status") == "paid" && it.s("discountCode").equals(d.s("code"), true) }.size >= perUser)
            fail(400, "قبلاً از این کد استفاده کرده‌ای")
        val min = d.lng("minAmount") ?: 0
        if (amount < min) fail(400, "این کد برای خریدهای بالای ${persian(min)} تومان است")
        val only = (d.get("applicablePlans") as? JsonArray)?.map { it.asString }.orEmpty()
        if (only.isNotEmpty() && planName !in only) fail(400, "این کد برای این طرح نیست")
        val v = d.lng("value") ?: 0
        val off = if (d.s("type") == "percent") Math.round(amount * minOf(v, 100L) / 100.0) else minOf(v, amount)
        return (amount - off) to off
    }

    // ───────── payments: the request and the unpaid gateway page ─────────

    private fun payments(r: Router) {
        r.post("api/payment/request", "student") { c ->
            val gateway = c.str("gateway").ifBlank { "zibal" }
            if (gateway !in gateways) fail(400, "درگاه پرداخت نامعتبر است")
            val p = when (val type = c.need("type")) {
                "subscribe" -> subscribe(c)
                "renew" -> renew(c)
                "instant" -> CommerceMore.instantPayment(c)
                else -> fail(400, "نوع پرداخت نامعتبر است: $type")
            }
            p.addProperty("studentId", c.uid); p.addProperty("gateway", gateway); p.addProperty("status", "pending")
            val saved = Store.insert("payments", p)
            saved.s("bookingId")?.let { Store.update("instantBookings", it, obj("paymentId" to saved.s("_id"))) }
            obj("redirectUrl" to "${Server.url}/pay/${saved.s("_id")}", "paymentId" to saved.s("_id"), "amount" to saved.lng("amount"))
        }

        // The stand-in gateway: it takes no money and reports the payment unpaid; it changes nothing.
        r.get("pay/{id}", open = true) { c ->
            val p = Store.get("payments", c.param("id")) ?: fail(404, "پرداخت پیدا نشد")
            val html = """<!doctype html><html dir="rtl" lang="fa"><head><meta charset="utf-8"><title>درگاه آزمایشی</title></head>
                |<body><h1>پرداخت انجام نشد</h1><p>status: unpaid</p><p>مبلغ: ${persian(p.lng("amount") ?: 0L)} تومان</p>
                |<p>این درگاهِ آزمایشیِ سرورِ محلی است و پولی دریافت نمی‌کند؛ سفارش پرداخت‌نشده می‌ماند.</p></body></html>""".trimMargin()
            Raw(html.toByteArray(Charsets.UTF_8), "text/html; charset=utf-8")
        }
    }

    private fun subscribe(c: Call): JsonObject {
        val plan = planByName(c.need("planName")) ?: fail(404, "طرح پیدا نشد")
        val months = c.json.lng("months")?.toInt() ?: 1
        val t = tiers()
        if (months !in 1..12 || (t.size() > 0 && !t.has(months.toString()))) fail(400, "مدت اشتراک نامعتبر است")
        val ppm = c.json.lng("plansPerMonth")?.toInt() ?: 1
        if (ppm !in 1..8) fail(400, "تعداد برنامه در ماه نامعتبر است")
        val minC = plan.lng("baseCallsPerMonth")?.toInt() ?: 2
        val maxC = maxOf(minC, plan.lng("maxCallsPerMonth")?.toInt() ?: minC)
        val calls = c.json.lng("callsPerMonth")?.toInt() ?: minC
        if (calls !in minC..maxC) fail(400, "تعداد تماس در ماه باید بین ${persian(minC)} و ${persian(maxC)} باشد")
        val advisorId = c.str("advisorId").ifBlank { null }
        if (advisorId != null) {
            val a = Store.get(Users.COL, advisorId)?.takeIf { it.s("role") == "advisor" } ?: fail(404, "مشاور پیدا نشد")
            if (studentsOf(advisorId) >= capacity(a)) fail(409, "ظرفیت این مشاور تکمیل است")
        }
        val full = price(plan, months, ppm, calls)
        val code = c.str("discountCode")
        val amount = if (code.isBlank()) full else applyCode(c, code, full, plan.s("name")!!).first
        return obj("type" to "subscribe", "planName" to plan.s("name"), "months" to months, "plansPerMonth" to ppm,
            "callsPerMonth" to calls, "advisorId" to advisorId, "discountCode" to code.ifBlank { null },
            "fullAmount" to full, "amount" to amount)
    }

    /** Renews the latest paid plan with its own choices at today's prices, within its last 5 days. */
    private fun renew(c: Call): JsonObject {
        val last = Store.list("payments") { it.s("studentId") == c.uid && it.s("status") == "paid" && it.s("planName") != null }
            .maxByOrNull { it.s("paidAt") ?: it.s("createdAt").orEmpty() } ?: fail(400, "طرح فعالی برای تمدید نداری")
        val months = last.lng("months")?.toInt() ?: 1
        val start = last.s("startDate") ?: last.s("paidAt") ?: last.s("createdAt")
        val end = last.s("endDate") ?: start?.let { runCatching { Instant.parse(it).plus(30L * months, ChronoUnit.DAYS).toString() }.getOrNull() }
        end?.let { runCatching { Instant.parse(it) }.getOrNull() }?.let {
            if (it.isAfter(Instant.now().plus(5, ChronoUnit.DAYS))) fail(400, "تمدید فقط در ۵ روزِ پایانیِ طرح امکان‌پذیر است")
        }
        val plan = planByName(last.s("planName")!!) ?: fail(404, "طرحِ فعلی دیگر ارائه نمی‌شود")
        val ppm = last.lng("plansPerMonth")?.toInt() ?: 1
        val calls = last.lng("callsPerMonth")?.toInt() ?: (plan.lng("baseCallsPerMonth")?.toInt() ?: 2)
        val amount = price(plan, months, ppm, calls)
        return obj("type" to "renew", "planName" to plan.s("name"), "months" to months, "plansPerMonth" to ppm,
            "callsPerMonth" to calls, "advisorId" to c.me.s("advisorId"), "renewOf" to last.s("_id"), "fullAmount" to amount, "amount" to amount)
    }

    // ───────── advisors for sale, waitlist ─────────

    private val baseCapacity = listOf(2, 4, 6, 8, 10, 12)

    fun capacity(a: JsonObject): Long =
        (a.lng("advisorLevel")?.toInt()?.let { baseCapacity.getOrNull(it) } ?: 2) + (a.lng("extraCapacity") ?: 0L)

    fun studentsOf(advisorId: String): Int = Store.list(Users.COL) { it.s("role") == "student" && it.s("advisorId") == advisorId }.size

    private fun approved(rv: JsonObject) = rv.s("status") == "approved" || rv.b("isApproved") == true

    private fun advisors(r: Router) {
        r.get("api/plans/advisors/list") { c ->
            val field = c.query["field"].orEmpty()
            val out = JsonArray()
            Store.list(Users.COL) { it.s("role") == "advisor" && it.b("isBlocked") != true && (field.isBlank() || it.s("workField") == field) }.forEach { a ->
                val id = a.s("_id")!!
                val ratings = AdminCareRoutes.scores(id).first
                out.add(obj("_id" to id, "name" to a.s("name"), "gender" to a.s("gender"), "workField" to a.s("workField"),
                    "field" to a.s("field"), "advisorLevel" to (a.lng("advisorLevel") ?: 0L), "extraCapacity" to (a.lng("extraCapacity") ?: 0L),
                    "studentsCount" to studentsOf(id), "profilePhoto" to a.s("profilePhoto"), "introVideoUrl" to a.s("introVideoUrl"),
                    "bio" to a.s("bio"), "konkurExperience" to a.s("konkurExperience"),
                    "surveyRatingAvg" to (if (ratings.isEmpty()) a.s("surveyRatingAvg")?.toDoubleOrNull() else ratings.average()),
                    "advisorRating" to a.s("advisorRating")?.toDoubleOrNull(),
                    "reviewCount" to Store.list("reviews") { it.s("advisorId") == id && approved(it) }.size))
            }
            out
        }

        r.post("api/plans/waitlist", "student") { c ->
            val id = c.need("advisorId")
            val a = Store.get(Users.COL, id)?.takeIf { it.s("role") == "advisor" } ?: fail(404, "مشاور پیدا نشد")
            if (studentsOf(id) < capacity(a)) fail(400, "ظرفیت این مشاور هنوز پر نشده؛ می‌توانی مستقیم رزرو کنی")
            if (Store.find("waitlist") { it.s("advisorId") == id && it.s("studentId") == c.uid } != null)
                return@post msg("قبلاً در فهرست انتظار این مشاور هستی")
            Store.insert("waitlist", obj("advisorId" to id, "studentId" to c.uid))
            msg("در فهرست انتظار ثبت شدی؛ با خالی شدن ظرفیت خبرت می‌کنیم")
        }
    }

    // ───────── reviews (student side) ─────────

    private fun reviews(r: Router) {
        r.get("api/reviews/advisor/{advisorId}") { c ->
            val out = JsonArray()
            Store.list("reviews") { it.s("advisorId") == c.param("advisorId") && (approved(it) || it.s("studentId") == c.uid) }.reversed().forEach { rv ->
                val ratings = rv.getAsJsonObject("ratings") ?: JsonObject()
                val likes = rv.arrOrNew("likes").map { it.asString }
                val dislikes = rv.arrOrNew("dislikes").map { it.asString }
                val st = rv.s("studentId")?.let { Store.get(Users.COL, it) }
                out.add(obj("_id" to rv.s("_id"), "student" to obj("_id" to rv.s("studentId"), "name" to st?.s("name")),
                    "comment" to rv.s("comment"), "status" to rv.s("status"),
                    "avgRating" to ratings.entrySet().map { it.value.asDouble }.takeIf { it.isNotEmpty() }?.average(),
                    "ratingCount" to ratings.size(), "myRating" to ratings.get(c.uid)?.asInt,
                    "likesCount" to likes.size, "dislikesCount" to dislikes.size,
                    "myLike" to (c.uid in likes), "myDislike" to (c.uid in dislikes),
                    "adminReply" to rv.s("adminReply"), "advisorReply" to rv.s("advisorReply"), "createdAt" to rv.s("createdAt")))
            }
            out
        }

        r.post("api/reviews", "student") { c ->
            val advisorId = c.need("advisorId")
            Store.get(Users.COL, advisorId)?.takeIf { it.s("role") == "advisor" } ?: fail(404, "مشاور پیدا نشد")
            Store.insert("reviews", obj("advisorId" to advisorId, "studentId" to c.uid, "comment" to c.need("comment"),
                "status" to "pending", "ratings" to JsonObject(), "likes" to JsonArray(), "dislikes" to JsonArray()))
            msg("نظرت ثبت شد و پس از تأیید نمایش داده می‌شود")
        }

        r.post("api/reviews/{id}/rate", "student") { c ->
            val rv = othersReview(c)
            val stars = c.json.lng("stars")?.toInt() ?: 0
            if (stars !in 1..5) fail(400, "امتیاز باید بین ۱ تا ۵ باشد")
            val ratings = rv.getAsJsonObject("ratings")?.deepCopy() ?: JsonObject()
            ratings.addProperty(c.uid, stars)
            Store.update("reviews", rv.s("_id")!!, obj("ratings" to ratings))
            msg("امتیازت ثبت شد")
        }
        for ((path, mine, other) in listOf(Triple("like", "likes", "dislikes"), Triple("dislike", "dislikes", "likes"))) {
            r.post("api/reviews/{id}/$path", "student") { c ->
                val rv = othersReview(c)
                val on = rv.arrOrNew(mine).map { it.asString }.toMutableList()
                val off = rv.arrOrNew(other).map { it.asString }.filter { it != c.uid }
                if (c.uid in on) on.remove(c.uid) else on.add(c.uid)
                Store.update("reviews", rv.s("_id")!!, obj(mine to on, other to off))
                msg("ثبت شد")
            }
        }
    }

    /** A visible review that isn't the caller's own (one can't rate or like one's own). */
    private fun othersReview(c: Call): JsonObject {
        val rv = Store.get("reviews", c.param("id"))?.takeIf { approved(it) || it.s("studentId") == c.uid } ?: fail(404, "نظر پیدا نشد")
        if (rv.s("studentId") == c.uid) fail(400, "نمی‌توانی به نظرِ خودت رأی بدهی")
        return rv
    }

    // ───────── surveys (student side) ─────────

    private fun surveys(r: Router) {
        r.get("api/survey/settings") { Store.single("surveySettings") }

        r.post("api/survey/{id}/submit", "student") { c ->
            val s = Store.get("surveys", c.param("id"))?.takeIf { it.s("studentId") == c.uid } ?: fail(404, "نظرسنجی پیدا نشد")
            if (s.s("status") != "pending") fail(409, "این نظرسنجی قبلاً پاسخ داده شده است")
            val qs = AdminCareRoutes.served(s, "self")
            val given = (c.json.get("answers") as? JsonArray)?.map { it as? JsonObject ?: JsonObject() } ?: emptyList()
            if (given.size != qs.size) fail(400, "به همهٔ ${persian(qs.size)} سؤال پاسخ بده")
            val answers = JsonArray()
            qs.forEachIndexed { i, q ->
                val g = given[i]
                val a = obj("questionText" to q.s("questionText"), "questionType" to q.s("questionType"))
                when (q.s("questionType")) {
                    "rating" -> {
                        val v = g.lng("ratingValue")?.toInt() ?: fail(400, "به سؤال ${persian(i + 1)} امتیاز بده")
                        if (v !in 1..5) fail(400, "امتیاز سؤال ${persian(i + 1)} باید بین ۱ تا ۵ باشد")
                        a.addProperty("ratingValue", v)
                    }
                    "boolean" -> { a.addProperty("boolValue", g.b("boolValue") ?: false); a.addProperty("textValue", g.s("textValue").orEmpty().trim()) }
                    else -> a.addProperty("textValue", g.s("textValue").orEmpty().trim())
                }
                answers.add(a)
            }
            Store.update("surveys", s.s("_id")!!, obj("answers" to answers, "status" to "completed", "method" to "self", "completedAt" to nowIso()))
            // The advisor's survey score follows every completed survey about them.
            s.s("advisorId")?.let { aid ->
                val (all, rated) = AdminCareRoutes.scores(aid)
                if (all.isNotEmpty()) Store.update(Users.COL, aid, obj("surveyRatingAvg" to Math.round(all.average() * 100) / 100.0, "surveyRatingCount" to rated))
            }
            msg("ممنون! پاسخ‌هایت ثبت شد")
        }
    }

    // ───────── testimonials (student side) ─────────

    /** A student may leave a testimonial once they have an advisor. */
    private fun eligible(u: JsonObject) = u.s("role") == "student" && !u.s("advisorId").isNullOrBlank()

    private fun testimonials(r: Router) {
        r.get("api/testimonials/mine") { c ->
            val items = JsonArray()
            Store.list("testimonials") { it.s("studentId") == c.uid }.reversed().forEach { t ->
                items.add(obj("_id" to t.s("_id"), "type" to t.s("type"), "message" to t.s("message"), "status" to t.s("status"), "createdAt" to t.s("createdAt")))
            }
            obj("eligible" to eligible(c.me), "items" to items)
        }

        r.post("api/testimonials/mine", "student") { c ->
            if (!eligible(c.me)) fail(403, "ثبت نظر بعد از شروعِ مشاوره با مشاور ممکن است")
            if (Store.find("testimonials") { it.s("studentId") == c.uid && it.s("status") == "pending" } != null)
                fail(409, "نظرِ قبلی‌ات هنوز در انتظار تأیید است")
            val type = c.str("type").ifBlank { "text" }
            if (type != "text") fail(400, "فقط نظرِ متنی پذیرفته می‌شود")
            val advisor = c.me.s("advisorId")?.let { Store.get(Users.COL, it) }
            Store.insert("testimonials", obj("studentId" to c.uid, "studentName" to c.me.s("name"), "grade" to c.me.s("grade"),
                "field" to c.me.s("field"), "advisorName" to advisor?.s("name"), "type" to type, "message" to c.need("message"),
                "status" to "pending", "isApproved" to false, "isActive" to false))
            msg("نظرت ثبت شد و پس از تأیید نمایش داده می‌شود")
        }
    }
}

/** A numeric field (numbers or numeric text) as a whole number; null when absent or not a number. */
internal fun JsonObject.lng(key: String): Long? = s(key)?.trim()?.toDoubleOrNull()?.toLong()

/** Persian digits with thousands separators for whole numbers. */
internal fun persian(n: Number): String = persian(if (n is Long || n is Int) "%,d".format(java.util.Locale.US, n).replace(',', '٬') else n.toString())

internal fun persian(s: String): String = s.map { if (it in '0'..'9') '۰' + (it - '0') else it }.joinToString("")
