// Stand-in for the app's backend (in-memory, for tests and local runs only): the student's profile, account and national ID.
package stubserver

import com.google.gson.JsonObject
import java.time.Instant
import java.time.temporal.ChronoUnit

object StudentProfileRoutes : Area {
    private val accountKeys = listOf("email", "birthDate", "province", "city", "schoolType")

    /** The plan of the caller's latest paid plan payment: `{planName,startDate,endDate,months}`, or null. */
    private fun currentPlan(uid: String): JsonObject? {
        val p = Store.list("payments") { d ->
            d.s("status") == "paid" && d.s("planName") != null &&
                listOf("userId", "studentId", "student", "user").any { d.s(it) == uid }
        }.maxByOrNull { it.s("paidAt") ?: it.s("createdAt").orEmpty() } ?: return null
        val months = p.s("months")?.toDoubleOrNull()?.toLong() ?: 1L
        val start = p.s("startDate") ?: p.s("paidAt") ?: p.s("createdAt")
        val end = p.s("endDate") ?: start?.let { runCatching { Instant.parse(it).plus(30 * months, ChronoUnit.DAYS).toString() }.getOrNull() }
        return obj("planName" to p.s("planName"), "startDate" to start, "endDate" to end, "months" to months)
    }

    override fun register(r: Router) {
        r.get("api/student/profile") { c ->
            val u = Users.public(c.me)
            val advisor = c.me.s("advisorId")?.let { Store.get(Users.COL, it) }
            u.add("advisorId", toJson(advisor?.let {
                obj("_id" to it.s("_id"), "name" to it.s("name"), "phone" to it.s("phone"), "profilePhoto" to it.s("profilePhoto"))
            }))
            u.add("currentPlan", toJson(currentPlan(c.uid)))
            u
        }

        r.put("api/student/account") { c ->
            val patch = JsonObject()
            accountKeys.forEach { k -> if (c.json.has(k) && !c.json.get(k).isJsonNull) patch.addProperty(k, c.str(k)) }
            Store.update(Users.COL, c.uid, patch)
            msg("اطلاعات حساب ذخیره شد")
        }

        r.post("api/student/national-id") { c ->
            Store.update(Users.COL, c.uid, obj("nationalId" to c.need("nationalId")))
            msg("کد ملی ثبت شد")
        }
    }
}
