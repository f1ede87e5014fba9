/*
 * Drives a two-stage self-registration screen: a phone stage that asks the server for a one-time
 * code, then a details stage that collects that code and a student profile. requestOtp checks the
 * phone, calls the server and, on success, keeps the number in phone and swaps the visible stage;
 * resendOtp and submit then reuse that stored number. submit validates every field locally,
 * exchanges the code for a verified token via registerVerifyOtp, passes that token to
 * registerComplete, and on success saves the returned session, connects the socket, registers for
 * push and opens MainActivity. Server errors go through parseError with a generic fallback, and
 * each network action disables its own control until the call ends.
 */
package ir.melmeno.app.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import ir.melmeno.app.R
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.databinding.ActivityRegisterBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.SocketManager
import ir.melmeno.app.network.model.CompleteRegisterRequest
import ir.melmeno.app.network.model.ErrorResponse
import ir.melmeno.app.network.model.RequestOtpRequest
import ir.melmeno.app.network.model.VerifyOtpRequest
import ir.melmeno.app.push.QuantumFirebaseMessagingService
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.main.MainActivity
import ir.melmeno.app.ui.widget.addPasswordToggle
import kotlinx.coroutines.launch

/**
 * Student self-registration:
 * request OTP → code + the student form (name, national ID, password,
 * grade, field, gender) → register → auto-login.
 */
class RegisterActivity : GlassActivity() {

    /**
     * Assigned in onCreate before any listener is attached, so every other method can use it.
     */
    private lateinit var binding: ActivityRegisterBinding

    /**
     * Stays empty until requestOtp succeeds, then holds the number the server accepted, so verify
     * and complete use the phone the code was sent to even if the input field changes later.
     */
    private var phone = ""
    /**
     * Empty means no chip has been tapped; submit refuses to continue while it is empty.
     */
    private var selectedGender = ""

    /**
     * The order here must match the spinner adapters built in onCreate, because submit reads the
     * chosen entry by the spinner's selected position.
     */
    private val gradeOptions = listOf("دهم", "یازدهم", "دوازدهم", "فارغ‌التحصیل")
    private val fieldOptions = listOf("ریاضی", "تجربی", "انسانی")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.passwordInput.addPasswordToggle()
        binding.password2Input.addPasswordToggle()
        binding.gradeSpinner.adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, gradeOptions)
        binding.fieldSpinner.adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, fieldOptions)

        binding.requestOtpButton.setOnClickListener { requestOtp() }
        binding.resendOtpLink.setOnClickListener { resendOtp() }
        // These literal values are compared in selectGender and sent unchanged in the register
        // request.
        binding.genderMaleChip.setOnClickListener { selectGender("مرد") }
        binding.genderFemaleChip.setOnClickListener { selectGender("زن") }
        binding.submitButton.setOnClickListener { submit() }
    }

    /**
     * Stores the choice and gives the selected background to the matching chip and the default
     * background to the other, so at most one chip looks selected.
     */
    private fun selectGender(gender: String) {
        selectedGender = gender
        binding.genderMaleChip.setBackgroundResource(
            if (gender == "مرد") R.drawable.bg_option_selected else R.drawable.bg_option_default
        )
        binding.genderFemaleChip.setBackgroundResource(
            if (gender == "زن") R.drawable.bg_option_selected else R.drawable.bg_option_default
        )
    }

    private fun requestOtp() {
        val input = binding.phoneInput.text.toString().trim()
        // Accepts exactly eleven digits starting with 09 after trimming: "09123456789" passes,
        // while "9123456789" or "+989123456789" is rejected with no request made.
        if (!input.matches(Regex("^09\\d{9}$"))) {
            showError(getString(R.string.register_error_phone))
            return
        }
        // Blocks duplicate requests while the call runs; the finally block turns it back on after
        // success, error or exception.
        binding.requestOtpButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val resp = ApiClient.get(this@RegisterActivity)
                    .registerRequestOtp(RequestOtpRequest(input))
                if (resp.isSuccessful) {
                    // Set only on success, so a rejected request leaves any earlier number in
                    // place.
                    phone = input
                    hideError()
                    binding.phoneStage.visibility = View.GONE
                    binding.detailsStage.visibility = View.VISIBLE
                } else {
                    showError(parseError(resp.errorBody()?.string())
                        ?: getString(R.string.admin_error_generic))
                }
            } catch (_: Exception) {
                // Any thrown exception, not just a connection failure, is reported with the
                // network error message.
                showError(getString(R.string.login_error_network))
            } finally {
                binding.requestOtpButton.isEnabled = true
            }
        }
    }

    /**
     * Resends to the stored phone rather than re-reading the input, and disables the link until
     * the call ends.
     */
    private fun resendOtp() {
        binding.resendOtpLink.isEnabled = false
        lifecycleScope.launch {
            try {
                val resp = ApiClient.get(this@RegisterActivity)
                    .registerRequestOtp(RequestOtpRequest(phone))
                if (resp.isSuccessful) {
                    hideError()
                    Toast.makeText(
                        this@RegisterActivity,
                        getString(R.string.register_otp_resent),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    showError(parseError(resp.errorBody()?.string())
                        ?: getString(R.string.admin_error_generic))
                }
            } catch (_: Exception) {
                showError(getString(R.string.login_error_network))
            } finally {
                binding.resendOtpLink.isEnabled = true
            }
        }
    }

    private fun submit() {
        val code = binding.otpInput.text.toString().trim()
        val firstName = binding.firstNameInput.text.toString().trim()
        val lastName = binding.lastNameInput.text.toString().trim()
        val nationalId = binding.nationalIdInput.text.toString().trim()
        val password = binding.passwordInput.text.toString()
        val password2 = binding.password2Input.text.toString()
        // Both spinners are filled from fixed lists, so the selected position indexes straight
        // into them.
        val grade = gradeOptions[binding.gradeSpinner.selectedItemPosition]
        val field = fieldOptions[binding.fieldSpinner.selectedItemPosition]

        // Checks run top to bottom and the first failure returns with its message, so one error
        // shows at a time; if none match, execution falls through to the network calls.
        when {
            code.isEmpty() -> return showError(getString(R.string.register_otp_hint))
            firstName.isEmpty() || lastName.isEmpty() ->
                return showError(getString(R.string.register_error_name))
            !nationalId.matches(Regex("^\\d{10}$")) ->
                return showError(getString(R.string.register_error_national_id))
            // Needs at least eight characters, one uppercase letter and one digit: "abcdefg1"
            // fails for lack of an uppercase letter, "Abcdefg1" passes.
            password.length < 8 || password.none { it.isUpperCase() } ||
                password.none { it.isDigit() } ->
                return showError(getString(R.string.register_error_password))
            // Both passwords are compared untrimmed, so a trailing space counts as a difference.
            password != password2 ->
                return showError(getString(R.string.register_error_password_mismatch))
            selectedGender.isEmpty() ->
                return showError(getString(R.string.register_error_gender))
            !binding.termsCheckbox.isChecked ->
                return showError(getString(R.string.register_error_terms))
        }

        binding.submitButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@RegisterActivity)

                // The two calls are sequential: a failed verification returns before
                // registerComplete, which needs the verified token this call yields.
                val verifyResp = api.registerVerifyOtp(VerifyOtpRequest(phone, code))
                if (!verifyResp.isSuccessful) {
                    return@launch showError(parseError(verifyResp.errorBody()?.string())
                        ?: getString(R.string.admin_error_generic))
                }
                // A success response that carries no verified token is treated as a generic
                // failure.
                val verifiedToken = verifyResp.body()?.verifiedToken
                    ?: return@launch showError(getString(R.string.admin_error_generic))

                // The last argument is fixed to true; validation has already required the terms
                // checkbox to be checked.
                val completeResp = api.registerComplete(
                    CompleteRegisterRequest(
                        verifiedToken,
                        firstName,
                        lastName,
                        nationalId,
                        password,
                        grade,
                        field,
                        selectedGender,
                        true
                    )
                )
                if (completeResp.isSuccessful) {
                    val body = completeResp.body()
                    val token = body?.token
                    // A success response without a session token shows a generic error and leaves
                    // the user on this screen.
                    if (token != null) {
                        val user = body?.user
                        // The stored phone comes from this screen's verified number, not from the
                        // response; the remaining user fields may be null if the response omits
                        // the user.
                        TokenStore(this@RegisterActivity).apply {
                            this.token = token
                            userId = user?.id
                            userName = user?.name
                            userRole = user?.role
                            userPhone = phone
                        }
                        SocketManager.connect(this@RegisterActivity)
                        QuantumFirebaseMessagingService.registerCurrentToken(this@RegisterActivity)
                        // finish drops this screen so the back button does not return to
                        // registration.
                        startActivity(Intent(this@RegisterActivity, MainActivity::class.java))
                        finish()
                    } else {
                        showError(getString(R.string.admin_error_generic))
                    }
                } else {
                    showError(parseError(completeResp.errorBody()?.string())
                        ?: getString(R.string.admin_error_generic))
                }
            } catch (_: Exception) {
                showError(getString(R.string.login_error_network))
            } finally {
                // After the success path has called finish, isFinishing is true and the button is
                // left disabled.
                if (!isFinishing) binding.submitButton.isEnabled = true
            }
        }
    }

    /**
     * Reuses one text view for every error, so each message replaces the previous one.
     */
    private fun showError(msg: String) {
        binding.errorText.text = msg
        binding.errorText.visibility = View.VISIBLE
    }

    private fun hideError() {
        binding.errorText.visibility = View.GONE
    }

    /**
     * Returns the message field of a JSON error body, for example "x" from {"message":"x"}, or
     * null for a null, blank or unparseable body, letting callers fall back to the generic string.
     */
    private fun parseError(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        return try {
            Gson().fromJson(raw, ErrorResponse::class.java)?.message
        } catch (_: Exception) {
            null
        }
    }
}
