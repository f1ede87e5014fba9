/*
 * Runs a two-step password reset against the API. A phone number is checked locally and sent to
 * request a one-time code; the code and a new password are then sent with that stored number. The
 * phone field is the only state shared by the two requests, and the reset stage is shown only
 * after the code request succeeds. Each request runs in lifecycleScope, disables its button while
 * in flight, and reports through one message view coloured red for errors and green for success.
 */
package ir.melmeno.app.ui.login

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityForgotPasswordBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.ErrorResponse
import ir.melmeno.app.network.model.ForgotPasswordRequestOtpRequest
import ir.melmeno.app.network.model.ForgotPasswordResetRequest
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.addPasswordToggle
import kotlinx.coroutines.launch

/**
 * Password reset screen with two inline stages: stage 1 collects the
 * phone number and requests an OTP; stage 2 accepts the OTP plus a new
 * password and resets it. On a successful reset the screen shows a
 * confirmation and closes shortly afterwards.
 */
class ForgotPasswordActivity : GlassActivity() {

    private lateinit var binding: ActivityForgotPasswordBinding
    /**
     * Stays empty until a code request succeeds; resetPassword sends whatever is stored here.
     */
    private var phone: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.newPasswordInput.addPasswordToggle()
        binding.requestOtpButton.setOnClickListener { requestOtp() }
        binding.resetButton.setOnClickListener { resetPassword() }
    }

    private fun requestOtp() {
        val p = binding.phoneInput.text.toString().trim()
        // Requires exactly 11 digits starting with 09 after trimming. For example, "09123456789"
        // passes, while "9123456789" and "+989123456789" fail.
        if (!p.matches(Regex("^09\\d{9}$"))) {
            showMessage(getString(R.string.register_error_phone), isError = true)
            return
        }
        binding.requestOtpButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@ForgotPasswordActivity)
                val resp = api.forgotPasswordRequestOtp(ForgotPasswordRequestOtpRequest(p))
                if (resp.isSuccessful) {
                    // Saved only on success, so the reset carries the number the server accepted
                    // rather than a rejected entry.
                    phone = p
                    hideMessage()
                    binding.phoneStage.visibility = View.GONE
                    binding.resetStage.visibility = View.VISIBLE
                } else {
                    val msg = parseError(resp.errorBody()?.string())
                        ?: getString(R.string.admin_error_generic)
                    showMessage(msg, isError = true)
                }
            } catch (_: Exception) {
                showMessage(getString(R.string.login_error_network), isError = true)
            } finally {
                // Re-enables the button on every outcome, including success, when the phone stage
                // is already hidden.
                binding.requestOtpButton.isEnabled = true
            }
        }
    }

    private fun resetPassword() {
        val otp = binding.otpInput.text.toString().trim()
        val newPassword = binding.newPasswordInput.text.toString()
        if (otp.isEmpty()) {
            showMessage(getString(R.string.register_otp_hint), isError = true)
            return
        }
        // Needs at least 8 characters, one uppercase letter and one digit. "Password1" passes;
        // "password1" fails because it has no uppercase letter.
        if (newPassword.length < 8 || newPassword.none { it.isUpperCase() } || newPassword.none { it.isDigit() }) {
            showMessage(getString(R.string.register_error_password), isError = true)
            return
        }
        // Unlike requestOtp, this button is re-enabled only in the failure branches, so a second
        // reset cannot be sent while the success message waits for the screen to close.
        binding.resetButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@ForgotPasswordActivity)
                val resp = api.forgotPasswordReset(
                    ForgotPasswordResetRequest(phone, otp, newPassword)
                )
                if (resp.isSuccessful) {
                    showMessage(getString(R.string.forgot_password_success), isError = false)
                    // Waits 1500 ms so the confirmation can be read; the isFinishing check skips
                    // finish if the activity is already closing.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!isFinishing) finish()
                    }, 1500)
                } else {
                    binding.resetButton.isEnabled = true
                    val msg = parseError(resp.errorBody()?.string())
                        ?: getString(R.string.admin_error_generic)
                    showMessage(msg, isError = true)
                }
            } catch (_: Exception) {
                binding.resetButton.isEnabled = true
                showMessage(getString(R.string.login_error_network), isError = true)
            }
        }
    }

    private fun showMessage(msg: String, isError: Boolean) {
        binding.messageText.text = msg
        val color = if (isError) R.color.colorRed else R.color.colorGreen
        binding.messageText.setTextColor(getColor(color))
        binding.messageText.visibility = View.VISIBLE
    }

    private fun hideMessage() {
        binding.messageText.visibility = View.GONE
    }

    private fun parseError(raw: String?): String? {
        // A null or blank error body returns null, so the caller falls back to the generic error
        // text.
        if (raw.isNullOrBlank()) return null
        return try {
            // Malformed JSON or a body without a message also yields null and the same fallback.
            Gson().fromJson(raw, ErrorResponse::class.java)?.message
        } catch (_: Exception) {
            null
        }
    }

}
