/*
 * Collects a ten-digit national ID, sends it to the backend, and on success reports RESULT_OK to
 * the launching screen and closes. Submitting checks the format locally first, then disables the
 * button while the request runs. A failure shows a backend message parsed from the error body, a
 * generic message, or a network message in the error text.
 */
package ir.melmeno.app.ui.student

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityNationalIdBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.ErrorResponse
import ir.melmeno.app.network.model.NationalIdRequest
import ir.melmeno.app.ui.base.GlassActivity
import kotlinx.coroutines.launch

class NationalIdActivity : GlassActivity() {

    private lateinit var binding: ActivityNationalIdBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNationalIdBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.submitButton.setOnClickListener { submit() }
    }

    private fun submit() {
        val input = binding.nationalIdInput.text.toString().trim()
        // After trimming, the input must be exactly ten digits: "0012345678" passes, while "12345"
        // or "0012-345678" fails without any request being sent.
        if (!input.matches(Regex("^\\d{10}$"))) {
            showError(getString(R.string.national_id_error_format))
            return
        }

        // Blocks repeat taps from sending duplicate requests while one is in flight.
        binding.submitButton.isEnabled = false

        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@NationalIdActivity)
                val response = api.submitNationalId(NationalIdRequest(nationalId = input))

                if (response.isSuccessful) {
                    // Report success to the caller and close
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    // A null, blank or unparsable error body gives null here, so the generic
                    // message is shown instead.
                    val backendMessage = parseErrorMessage(response.errorBody()?.string())
                    showError(backendMessage ?: getString(R.string.admin_error_generic))
                }
            } catch (e: Exception) {
                showError(getString(R.string.login_error_network))
            } finally {
                // Skips re-enabling once finish() has run after a successful submission.
                if (!isFinishing) {
                    binding.submitButton.isEnabled = true
                }
            }
        }
    }

    private fun showError(msg: String) {
        binding.errorText.text = msg
        binding.errorText.visibility = View.VISIBLE
    }

    /**
     * Returns the message field of an ErrorResponse JSON body, or null for an empty or malformed
     * body.
     */
    private fun parseErrorMessage(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        return try {
            Gson().fromJson(raw, ErrorResponse::class.java)?.message
        } catch (e: Exception) {
            null
        }
    }
}
