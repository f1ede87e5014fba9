/*
 * Stores the session token and the user and advisor details as strings in the private
 * "quantum_auth" preferences file. Each property reads its key on every access and writes in the
 * background through apply(). Assigning null removes that key. The Java-named getters only
 * delegate to the properties.
 */
package ir.melmeno.app.data

import android.content.Context
import android.content.SharedPreferences

/**
 * ذخیرهٔ ساده توکن و اطلاعات کاربر با SharedPreferences.
 */
class TokenStore(context: Context) {

    /**
     * Uses applicationContext so the store does not keep the passed Activity or other short-lived
     * context alive.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("quantum_auth", Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    var userId: String?
        get() = prefs.getString(KEY_USER_ID, null)
        set(value) = prefs.edit().putString(KEY_USER_ID, value).apply()

    var userName: String?
        get() = prefs.getString(KEY_USER_NAME, null)
        set(value) = prefs.edit().putString(KEY_USER_NAME, value).apply()

    var userRole: String?
        get() = prefs.getString(KEY_USER_ROLE, null)
        set(value) = prefs.edit().putString(KEY_USER_ROLE, value).apply()

    var userPhone: String?
        get() = prefs.getString(KEY_USER_PHONE, null)
        set(value) = prefs.edit().putString(KEY_USER_PHONE, value).apply()

    // اطلاعات مشاور
    var advisorId: String?
        get() = prefs.getString(KEY_ADVISOR_ID, null)
        set(value) = prefs.edit().putString(KEY_ADVISOR_ID, value).apply()
    var advisorName: String?
        get() = prefs.getString(KEY_ADVISOR_NAME, null)
        set(value) = prefs.edit().putString(KEY_ADVISOR_NAME, value).apply()

    // گیرنده‌های جاوایی برای فراخواننده‌های getToken()/getUserId()/...
    @JvmName("readToken") fun getToken(): String? = token
    @JvmName("readUserId") fun getUserId(): String? = userId
    @JvmName("readUserName") fun getUserName(): String? = userName
    @JvmName("readUserPhone") fun getUserPhone(): String? = userPhone

    /**
     * A token that is empty or only whitespace counts as logged out, just like a missing one.
     */
    fun isLoggedIn(): Boolean = !token.isNullOrBlank()

    /**
     * Removes every key in the file, including the user and advisor fields, not only the token.
     */
    fun clear() = prefs.edit().clear().apply()

    /**
     * These strings are the stored preference keys, so renaming one leaves values saved under the
     * old name unreadable.
     */
    companion object {
        private const val KEY_TOKEN = "token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_ROLE = "user_role"
        private const val KEY_USER_PHONE = "user_phone"
        private const val KEY_ADVISOR_ID = "advisor_id"
        private const val KEY_ADVISOR_NAME = "advisor_name"
    }
}
