/*
 * Signs a user in and sends them to a dashboard chosen by their stored role. On create, a stored
 * login skips the form, otherwise the login, register and forgot-password controls are wired up. A
 * login attempt checks both fields and calls the login endpoint through ApiClient. On success it
 * saves the token and user details in TokenStore, connects the socket and registers for push
 * before routing. Failures show in the error text, preferring the server's message when its error
 * body parses, while the header spins the logo and swaps in slogans from the server.
 */
package ir.melmeno.app.ui.login

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import ir.melmeno.app.R
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.databinding.ActivityLoginBinding
import ir.melmeno.app.network.Api
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.SocketManager
import ir.melmeno.app.network.model.ErrorResponse
import ir.melmeno.app.network.model.LoginRequest
import ir.melmeno.app.push.QuantumFirebaseMessagingService
import ir.melmeno.app.ui.admin.AdminMainActivity
import ir.melmeno.app.ui.advisor.AdvisorMainActivity
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.base.ThemePrefs
import ir.melmeno.app.ui.main.MainActivity
import ir.melmeno.app.ui.recruit.ApplicantActivity
import ir.melmeno.app.ui.widget.addPasswordToggle
import kotlinx.coroutines.launch
import java.io.IOException

class LoginActivity : GlassActivity() {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var tokenStore: TokenStore
    /**
     * Kept so onDestroy can cancel the endlessly repeating rotation started in setupBrand.
     */
    private var logoAnimator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Rotating logo + animated gradient slogans (text may be fetched from server)
        setupBrand()

        // Password show/hide toggle
        binding.passwordInput.addPasswordToggle()

        // Must be assigned before isLoggedIn and before goToMain, which reads userRole from it.
        tokenStore = TokenStore(this)

        // If user is already logged in, go straight to dashboard
        if (tokenStore.isLoggedIn()) {
            // goToMain has already called finish, so returning skips wiring listeners on a closing
            // screen.
            goToMain()
            return
        }

        binding.loginButton.setOnClickListener { attemptLogin() }

        // Register link → Register screen
        binding.registerLink.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }

        // Forgot-password link → forgot-password screen
        binding.forgotPasswordLink.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
    }

    override fun onDestroy() {
        // Without cancel the infinite animator would keep driving the rotation after the activity
        // is gone.
        logoAnimator?.cancel()
        logoAnimator = null
        super.onDestroy()
    }

    private fun attemptLogin() {
        // Only the phone is trimmed; the password is sent exactly as typed, spaces included.
        val phone    = binding.phoneInput.text.toString().trim()
        val password = binding.passwordInput.text.toString()

        if (phone.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.login_error_fields))
            return
        }

        // Disabling the button blocks a second concurrent request; the finally block re-enables it
        // on every outcome.
        setLoading(true)

        lifecycleScope.launch {
            try {
                val response = ApiClient.get(this@LoginActivity).login(LoginRequest(phone, password))

                if (response.isSuccessful) {
                    val body = response.body()
                    val token = body?.token
                    // A successful status without a token counts as a generic failure and stores
                    // nothing.
                    if (token != null) {
                        tokenStore.token      = token
                        tokenStore.userId     = body?.user?.id
                        tokenStore.userName   = body?.user?.name
                        tokenStore.userRole   = body?.user?.role
                        // The phone comes from the input field, not from the response.
                        tokenStore.userPhone  = phone
                        // Connect realtime socket and register for push now that we
                        // have a token.
                        SocketManager.connect(this@LoginActivity)
                        // Both run only after the token is saved, and goToMain comes last because
                        // it reads the role just stored.
                        QuantumFirebaseMessagingService.registerCurrentToken(this@LoginActivity)
                        goToMain()
                    } else {
                        showError(getString(R.string.login_error_generic))
                    }
                } else {
                    // Parse server error body if possible
                    val errorMsg = parseErrorMessage(response.errorBody()?.string())
                    // An empty, unparseable or message-less error body falls back to the generic
                    // text.
                    showError(errorMsg ?: getString(R.string.login_error_generic))
                }
            } catch (e: IOException) {
                // This catch must precede the general Exception one, which would otherwise also
                // match connection and timeout failures.
                showError(getString(R.string.login_error_network))
            } catch (e: Exception) {
                showError(getString(R.string.login_error_generic))
            } finally {
                setLoading(false)
            }
        }
    }

    private fun parseErrorMessage(raw: String?): String? {
        // Null or blank bodies return early without invoking Gson.
        if (raw.isNullOrBlank()) return null
        return try {
            // Any parse failure, such as a non-JSON error page, yields null instead of throwing.
            Gson().fromJson(raw, ErrorResponse::class.java)?.message
        } catch (_: Exception) {
            null
        }
    }

    private fun setLoading(loading: Boolean) {
        binding.loginButton.isEnabled = !loading
        binding.loginProgress.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun showError(message: String) {
        binding.errorText.text = message
        binding.errorText.visibility = View.VISIBLE
    }

    private fun goToMain() {
        // Roles are matched exactly and case-sensitively; null or any other value, e.g. "student",
        // goes to MainActivity.
        val destination = when (tokenStore.userRole) {
            "applicant" -> ApplicantActivity::class.java
            "advisor"   -> AdvisorMainActivity::class.java
            "admin"     -> AdminMainActivity::class.java
            else        -> MainActivity::class.java
        }
        startActivity(Intent(this, destination))
        // Finishing removes the login screen from the back stack so Back does not return to it.
        finish()
    }

    private fun setupBrand() {
        // rotate the logo endlessly
        logoAnimator = ObjectAnimator.ofFloat(binding.logoImage, "rotation", 0f, 360f).apply {
            // One full turn per 12000 ms with a linear interpolator is a steady 30 degrees per
            // second.
            duration = 12000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
        // slogan gradients, adapted to current theme (server may override text below)
        val night = ThemePrefs.isNight(this)
        // Each colour list is mirrored around its middle entry, with the first and last colours
        // equal.
        binding.slogan1.setColors(if (night)
            intArrayOf(0xFFA78BFA.toInt(),0xFFF472B6.toInt(),0xFFFB923C.toInt(),0xFFF472B6.toInt(),0xFFA78BFA.toInt())
        else
            intArrayOf(0xFF6D28D9.toInt(),0xFFC026D3.toInt(),0xFFEA580C.toInt(),0xFFC026D3.toInt(),0xFF6D28D9.toInt()))
        binding.slogan2.setColors(if (night)
            intArrayOf(0xFF22D3EE.toInt(),0xFFA855F7.toInt(),0xFFF472B6.toInt(),0xFFA855F7.toInt(),0xFF22D3EE.toInt())
        else
            intArrayOf(0xFF0E7490.toInt(),0xFF7C3AED.toInt(),0xFFDB2777.toInt(),0xFF7C3AED.toInt(),0xFF0E7490.toInt()))
        binding.slogan2.setPhase(0.5f)

        // local fallbacks (offline)
        binding.slogan1.text = "کوانتوم قدرتمندترین مسیر کنکور"
        // Fallbacks are set synchronously so text shows even if the request below fails or never
        // returns.
        binding.slogan2.text = "کوانتومی، قدرتمندترینِ مسیرِ کنکور"

        // override with values from the backend when present and non-blank
        lifecycleScope.launch {
            // When obj is null both fallback slogans stay as they are.
            val brand = Api.get(this@LoginActivity, "api/hero").obj
            // Only a non-blank primitive replaces the text; a missing, JSON-null, object or blank
            // value keeps the fallback.
            brand?.get("titleLine1")?.takeIf { it.isJsonPrimitive && it.asString.isNotBlank() }?.let { binding.slogan1.text = it.asString }
            brand?.get("titleLine2")?.takeIf { it.isJsonPrimitive && it.asString.isNotBlank() }?.let { binding.slogan2.text = it.asString }
        }
    }
}
