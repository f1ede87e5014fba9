/*
 * Shows an advisor's bank card and sheba numbers and lets them be edited and saved. On create, the
 * save button is wired up first and then the profile is fetched to fill the two inputs. Both
 * network calls run as lifecycleScope coroutines with a service taken from ApiClient. Saving locks
 * the button until the request ends, then shows a toast with the server's message, a parsed error
 * or a fallback text.
 */
package ir.melmeno.app.ui.advisor

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdvisorAccountBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.AdvisorBankInfoRequest
import ir.melmeno.app.network.model.ErrorResponse
import ir.melmeno.app.ui.base.GlassActivity
import kotlinx.coroutines.launch

class AdvisorAccountActivity : GlassActivity() {

    private lateinit var binding: ActivityAdvisorAccountBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdvisorAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.saveButton.setOnClickListener {
            saveBankInfo()
        }

        loadProfile()
    }

    private fun loadProfile() {
        // The inputs stay empty until this fetch returns; a failed response, a null body or an
        // exception leaves them unchanged.
        lifecycleScope.launch {
            try {
                val service = ApiClient.get(this@AdvisorAccountActivity)
                val response = service.getAdvisorProfile()
                if (response.isSuccessful) {
                    val profile = response.body()
                    if (profile != null) {
                        binding.cardInput.setText(profile.cardNumber ?: "")
                        binding.shebaInput.setText(profile.shebaNumber ?: "")
                    }
                }
            } catch (e: Exception) {
                // silent fail
            }
        }
    }

    private fun saveBankInfo() {
        val card = binding.cardInput.text.toString().trim()
        val sheba = binding.shebaInput.text.toString().trim()

        // The button is locked before the coroutine starts so repeated taps cannot send
        // overlapping requests; the finally block unlocks it after success, error or exception.
        binding.saveButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val service = ApiClient.get(this@AdvisorAccountActivity)
                // Blank inputs go out as null, so "  " trims to "" and is sent as null.
                val response = service.updateAdvisorBankInfo(
                    AdvisorBankInfoRequest(
                        card.ifBlank { null },
                        sheba.ifBlank { null }
                    )
                )
                if (response.isSuccessful) {
                    // The server's message wins; the string resource is used only when the body or
                    // its message is null.
                    val message = response.body()?.message
                        ?: getString(R.string.advisor_account_save_success)
                    Toast.makeText(
                        this@AdvisorAccountActivity,
                        message,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val errorText = parseErrorMessage(response.errorBody()?.string())
                        ?: getString(R.string.admin_error_generic)
                    Toast.makeText(
                        this@AdvisorAccountActivity,
                        errorText,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                // Any exception in the try block shows the network error, including one thrown
                // while reading the error body.
                Toast.makeText(
                    this@AdvisorAccountActivity,
                    getString(R.string.login_error_network),
                    Toast.LENGTH_SHORT
                ).show()
            } finally {
                binding.saveButton.isEnabled = true
            }
        }
    }

    /**
     * Returns the message field of a JSON error body, or null if raw is null or blank, fails to
     * parse, or has no message.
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
