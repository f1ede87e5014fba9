// Stand-in for the app's backend (in-memory, for tests and local runs only): the admin's discount codes and
// the advisors' monthly settlements (registered by AdminRoutes).
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object AdminMoneyRoutes {
    /** The advisor's share of a payment by level 0..5: 40 % plus 5 % a level. */
    fun percentOf(level: Int) = 40 + 5 * level.coerceIn(0, 5)

    fun register(r: Router) {
        discountCodes(r)
        settlements(r)
    }

    // ───────── discount codes ─────────

    private fun discountCodes(r: Router) {
        r.admin("GET", "api/discount-codes", "plans") { _ -> Admins.list(Store.list("discountCodes").reversed()) }

        r.admin("POST", "api/discount-codes", "plans") { c ->
            val code = c.need("code").uppercase()
            if (!Regex("^[A-Z0-9_-]{3,30}$").matches(code)) fail(400, "کد باید ۳ تا ۳۰ حرف یا رقمِ لاتین باشد")
            if (Store.find("discountCodes") { it.s("code").equals(code, true) } != null) fail(409, "این کد قبلاً ساخته شده است")
            val type = c.need("type").also { if (it !in setOf("percent", "fixed")) fail(400, "نوعِ تخفیف نامعتبر است") }
            val value = c.json.numAt("value") ?: 0
            if (value <= 0 || (type == "percent" && value > 100)) fail(400, "مقدارِ تخفیف نامعتبر است")
            val maxUses = c.json.numAt("maxUses")?.also { if (it < 1) fail(400, "حداکثرِ استفاده نامعتبر است") }
            val perUser = c.json.numAt("maxUsesPerUser") ?: 1
            if (perUser < 1) fail(400, "حداکثرِ استفادهٔ هر کاربر نامعتبر است")
            val expires = c.str("expiresAt").ifBlank { null }?.also { Admins.instant(it) ?: fail(400, "تاریخِ انقضا نامعتبر است") }
            val plans = (c.json.get("applicablePlans") as? JsonArray)?.map { it.asString }.orEmpty()
            plans.firstOrNull { p -> Store.find("plans") { it.s("name") == p } == null }?.let { fail(404, "طرحِ «$it» پیدا نشد") }
            Store.insert("discountCodes", obj("code" to code, "type" to type, "value" to value, "maxUses" to maxUses,
                "maxUsesPerUser" to perUser, "usedCount" to 0, "minAmount" to (c.json.numAt("minAmount") ?: 0).coerceAtLeast(0),
                "expiresAt" to expires, "applicablePlans" to plans, "isActive" to (c.json.b("isActive") ?: true), "note" to c.str("note"),
                "createdBy" to c.uid))
        }

        // The list screen sends {isActive}; other keys of a code are not changed here.
        r.admin("PUT", "api/discount-codes/{id}", "plans") { c ->
            docOf(c, "discountCodes", c.param("id"))
            val active = c.json.b("isActive") ?: fail(400, "مقدار «isActive» را وارد کنید")
            Store.update("discountCodes", c.param("id"), obj("isActive" to active))
        }

        r.admin("DELETE", "api/discount-codes/{id}", "plans") { c ->
            docOf(c, "discountCodes", c.param("id"))
            Store.delete("discountCodes", c.param("id"))
            msg("کد تخفیف حذف شد")
        }
    }

    // ───────── settlements ─────────

    private fun summary(d: JsonObject) = d.deepCopy().apply { remove("rows") }

    /** The paid payments of a Jalali month (Tehran time), per advisor: the settlement document (without `_id`). */
    private fun build(year: Int, month: Int, old: JsonObject?): JsonObject {
        val wasPaid = (old?.get("rows") as? JsonArray)?.flatMap { (it.asJsonObject.get("payments") as? JsonArray)?.toList().orEmpty() }
            ?.map { it.asJsonObject }?.filter { it.b("paid") == true }?.mapNotNull { it.s("paymentId") }?.toSet().orEmpty()
        val inMonth = Store.list("payments") { p ->
            Admins.paid(p) && Admins.paidAt(p)?.let { jalali(Admins.tehranDay(it)) }?.let { it.first == year && it.second == month } == true
        }
        val revenue = inMonth.sumOf { it.numAt("amount") ?: 0L }
        val rows = JsonArray()
        inMonth.filter { it.s("advisorId") != null }.groupBy { it.s("advisorId")!! }.forEach { (aid, list) ->
            val a = Store.get(Users.COL, aid)
            val level = a?.numAt("advisorLevel")?.toInt() ?: 0
            val percent = percentOf(level)
            val pays = list.map { p ->
                val amount = p.numAt("amount") ?: 0L
                obj("paymentId" to p.s("_id"), "studentName" to Admins.person(p.firstOf("studentId", "userId"))?.s("name"),
                    "planName" to p.s("planName"), "type" to p.s("type"), "amount" to amount, "advisorShare" to amount * percent / 100,
                    "date" to Admins.paidAt(p).toString(), "paid" to (p.s("_id") in wasPaid))
            }
            val total = pays.sumOf { it.numAt("amount")!! }
            val share = pays.sumOf { it.numAt("advisorShare")!! }
            rows.add(obj("advisorId" to aid, "advisorName" to a?.s("name"), "advisorPhone" to a?.s("phone"), "level" to level,
                "percent" to percent, "paymentCount" to pays.size, "totalRevenue" to total, "totalAdvisorShare" to share,
                "totalInstituteShare" to total - share, "payments" to pays))
        }
        val payout = rows.sumOf { it.asJsonObject.numAt("totalAdvisorShare")!! }
        return obj("periodYear" to year, "periodMonth" to month, "periodLabel" to "${jalaliMonths[month - 1]} $year",
            "totalRevenue" to revenue, "totalAdvisorPayout" to payout, "totalInstituteShare" to revenue - payout,
            "rows" to rows, "generatedAt" to nowIso())
    }

    private fun settlements(r: Router) {
        r.admin("GET", "api/settlement", "settlement") { _ ->
            Store.list("settlements").sortedByDescending { (it.numAt("periodYear") ?: 0) * 100 + (it.numAt("periodMonth") ?: 0) }.map(::summary)
        }

        r.admin("GET", "api/settlement/{id}", "settlement") { c -> docOf(c, "settlements", c.param("id")) }

        // 409 when the month exists, unless force: then it is rebuilt, keeping what was already marked paid.
        r.admin("POST", "api/settlement/generate", "settlement") { c ->
            val year = c.json.numAt("jalaliYear")?.toInt() ?: fail(400, "سال را وارد کنید")
            val month = c.json.numAt("jalaliMonth")?.toInt() ?: fail(400, "ماه را وارد کنید")
            if (year !in 1390..1500 || month !in 1..12) fail(400, "سال یا ماه نامعتبر است")
            val old = Store.find("settlements") { it.numAt("periodYear")?.toInt() == year && it.numAt("periodMonth")?.toInt() == month }
            if (old != null && c.json.b("force") != true) fail(409, "تسویهٔ ${jalaliMonths[month - 1]} $year قبلاً ساخته شده است")
            val doc = build(year, month, old).apply { addProperty("generatedBy", c.uid) }
            if (old != null) Store.update("settlements", old.s("_id")!!, doc)!! else Store.insert("settlements", doc)
        }

        r.admin("PUT", "api/settlement/{id}/mark-paid", "settlement") { c ->
            val d = docOf(c, "settlements", c.param("id")).deepCopy()
            val aid = c.need("advisorId")
            val row = (d.get("rows") as? JsonArray)?.map { it.asJsonObject }?.firstOrNull { it.s("advisorId") == aid }
                ?: fail(404, "این مشاور در این تسویه نیست")
            (row.get("payments") as? JsonArray)?.forEach { it.asJsonObject.addProperty("paid", true) }
            row.addProperty("paidAt", nowIso())
            Store.update("settlements", c.param("id"), obj("rows" to d.get("rows")))
            msg("پرداختِ ${row.s("advisorName").orEmpty()} ثبت شد")
        }
    }
}
