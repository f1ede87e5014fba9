// Stand-in for the app's backend (in-memory, for tests and local runs only): sign-in, registration, passwords, push token.
package stubserver

import java.util.concurrent.ConcurrentHashMap

/**
 * Registers the sign-in, registration and password routes, most of them open. Registration runs in
 * order: request-otp sends a register code, verify-otp consumes it and maps a fresh verifiedToken
 * to the phone in verified, and complete reads that phone, validates the form, inserts a student
 * and removes the token. The reset route checks the new password before it consumes its code.
 */
object AuthRoutes : Area {
    private val grades = setOf("دهم", "یازدهم", "دوازدهم", "فارغ‌التحصیل")
    private val fields = setOf("تجربی", "ریاضی", "انسانی")
    private val genders = setOf("مرد", "زن")

    /** verifiedToken (after register/verify-otp) → phone. */
    private val verified = ConcurrentHashMap<String, String>()

    private fun phoneOf(c: Call): String =
        c.need("phone").also { if (!Users.PHONE.matches(it)) fail(400, "شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود") }

    override fun register(r: Router) {
        r.post("api/auth/login", open = true) { c ->
            val phone = c.need("phone")
            val password = c.json.s("password").orEmpty()
            if (password.isEmpty()) fail(400, "رمز عبور را وارد کنید")
            val u = Users.byPhone(phone)?.takeIf { it.s("password") == password }
                ?: fail(401, "شماره موبایل یا رمز عبور اشتباه است")
            if (u.b("isBlocked") == true) fail(403, "حساب کاربری شما مسدود شده است")
            Users.loginAnswer(u, "ورود موفق")
        }

        r.post("api/auth/register/request-otp", open = true) { c ->
            val phone = phoneOf(c)
            if (Users.byPhone(phone) != null) fail(409, "این شماره قبلاً ثبت‌نام کرده است؛ وارد شوید")
            Otp.send(phone, "register")
            msg("کد تأیید به $phone ارسال شد")
        }

        r.post("api/auth/register/verify-otp", open = true) { c ->
            val phone = phoneOf(c)
            if (!Otp.consume(phone, "register", c.need("code", "otp"))) fail(400, "کد تأیید نادرست یا منقضی شده است")
            val vt = Store.newId() + Store.newId()
            verified[vt] = phone
            obj("message" to "شماره موبایل تأیید شد", "verifiedToken" to vt)
        }

        r.post("api/auth/register/complete", open = true) { c ->
            val phone = verified[c.need("verifiedToken")] ?: fail(400, "تأیید شماره منقضی شده است؛ دوباره کد بگیرید")
            val first = c.need("firstName")
            val last = c.need("lastName")
            val nationalId = c.need("nationalId")
            if (!Regex("^\\d{10}$").matches(nationalId)) fail(400, "کد ملی باید ۱۰ رقم باشد")
            val password = c.json.s("password").orEmpty()
            Users.checkPassword(password)
            val grade = c.need("grade").also { if (it !in grades) fail(400, "پایه نامعتبر است") }
            val field = c.need("field").also { if (it !in fields) fail(400, "رشته نامعتبر است") }
            val gender = c.need("gender").also { if (it !in genders) fail(400, "جنسیت نامعتبر است") }
            if (c.json.b("acceptedTerms") != true) fail(400, "پذیرفتن قوانین لازم است")
            if (Users.byPhone(phone) != null) fail(409, "این شماره قبلاً ثبت‌نام کرده است")
            val u = Store.insert(Users.COL, obj(
                "name" to "$first $last", "firstName" to first, "lastName" to last, "phone" to phone,
                "password" to password, "role" to "student", "nationalId" to nationalId, "grade" to grade,
                "field" to field, "gender" to gender, "acceptedTerms" to true, "advisorId" to null,
            ))
            verified.remove(c.str("verifiedToken"))
            Users.loginAnswer(u, "ثبت‌نام با موفقیت انجام شد")
        }

        r.post("api/auth/forgot-password/request-otp", open = true) { c ->
            val phone = phoneOf(c)
            Users.byPhone(phone) ?: fail(404, "کاربری با این شماره پیدا نشد")
            Otp.send(phone, "reset")
            msg("کد بازیابی به $phone ارسال شد")
        }

        r.post("api/auth/forgot-password/reset", open = true) { c ->
            val phone = phoneOf(c)
            val code = c.need("code", "otp")
            val password = c.json.s("newPassword").orEmpty()
            Users.checkPassword(password)
            val u = Users.byPhone(phone) ?: fail(404, "کاربری با این شماره پیدا نشد")
            if (!Otp.consume(phone, "reset", code)) fail(400, "کد تأیید نادرست یا منقضی شده است")
            Store.update(Users.COL, u.s("_id")!!, obj("password" to password))
            msg("رمز عبور تغییر کرد؛ اکنون وارد شوید")
        }

        r.put("api/student/change-password") { c ->
            if (c.me.s("password") != c.json.s("oldPassword")) fail(400, "رمز عبور فعلی اشتباه است")
            val password = c.json.s("newPassword").orEmpty()
            Users.checkPassword(password)
            Store.update(Users.COL, c.uid, obj("password" to password))
            obj("message" to "رمز عبور تغییر کرد", "token" to Tokens.issue(c.uid))
        }

        r.post("api/auth/fcm-token") { c ->
            Store.update(Users.COL, c.uid, obj("fcmToken" to c.need("token", "fcmToken")))
            msg("توکن اعلان ذخیره شد")
        }
    }
}
