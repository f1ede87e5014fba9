package ir.melmeno.app.ui.recruit

import android.app.Activity
import android.view.WindowManager
import ir.melmeno.app.ui.widget.fa
import java.security.MessageDigest
import java.util.Locale

/** امضای هدر X-Quantum-App برای مسیرهای recruit-training و advisor-exam. */
object RecruitSig {
    /** "<epochSeconds>.<sha256 hex of "userId.epochSeconds">"؛ userId خالی → null. */
    fun header(userId: String?): String? {
        if (userId.isNullOrBlank()) return null
        val ts = System.currentTimeMillis() / 1000
        val hash = MessageDigest.getInstance("SHA-256").digest("$userId.$ts".toByteArray())
        return "$ts." + hash.joinToString("") { "%02x".format(it) }
    }
}

/** nonce آزمون (هدر X-Exam-Nonce)؛ صفحهٔ آزمون آن را می‌گذارد و پاک می‌کند. */
object RecruitSession {
    @Volatile var nonce: String? = null
}

/** جلوی اسکرین‌شات و ضبط صفحه را می‌گیرد. */
fun secure(a: Activity) {
    a.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
}

/** ثانیه → «mm:ss» با رقم فارسی. */
fun mmss(sec: Int): String = fa(String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60))
