/*
 * Fetches the student's testimonials and either shows a status message or reveals the form, then
 * posts a new text testimonial when the button is pressed. Both network calls run on
 * lifecycleScope, so they are cancelled when the activity is destroyed. Every outcome that ends
 * the form goes through showState, which hides the form and shows one message line.
 */
package ir.melmeno.app.ui.student

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityTestimonialBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.CreateTestimonialRequest
import ir.melmeno.app.ui.base.GlassActivity
import kotlinx.coroutines.launch

/**
 * Lets a student submit a text testimonial. The form is shown only when the
 * server reports the student as eligible and no testimonial is pending.
 */
class TestimonialActivity : GlassActivity() {

    private lateinit var binding: ActivityTestimonialBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTestimonialBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.submitButton.setOnClickListener { submit() }
        loadState()
    }

    private fun loadState() {
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(this@TestimonialActivity).getMyTestimonials()
                if (!res.isSuccessful) {
                    showState(getString(R.string.admin_error_generic)); return@launch
                }
                val body = res.body()
                // A missing body is treated the same as an ineligible student.
                if (body == null || !body.eligible) {
                    showState(getString(R.string.testimonial_not_eligible)); return@launch
                }
                // Only an item with status "pending" blocks the form; a null items list counts as
                // none pending.
                val pending = body.items?.firstOrNull { it.status == "pending" }
                if (pending != null) {
                    showState(getString(R.string.testimonial_pending))
                } else {
                    binding.formContainer.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // Any exception, including a failure to parse the response, is reported with the
                // network error text.
                showState(getString(R.string.login_error_network))
            }
        }
    }

    private fun showState(msg: String) {
        binding.formContainer.visibility = View.GONE
        binding.stateMessageText.text = msg
        binding.stateMessageText.visibility = View.VISIBLE
    }

    private fun submit() {
        // Trimming means whitespace-only input returns here silently, with no message to the user.
        val text = binding.messageInput.text.toString().trim()
        if (text.isEmpty()) return
        // Disabling the button prevents a second request while one is in flight; both failure
        // branches re-enable it so the user can retry.
        binding.submitButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(this@TestimonialActivity)
                    .submitTestimonial(CreateTestimonialRequest("text", text))
                if (res.isSuccessful) {
                    showState(getString(R.string.testimonial_success))
                    // The 1500 ms delay keeps the success message on screen before closing; the
                    // isFinishing check skips finish if the activity is already closing.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!isFinishing) finish()
                    }, 1500)
                } else {
                    binding.submitButton.isEnabled = true
                    Toast.makeText(
                        this@TestimonialActivity,
                        getString(R.string.admin_error_generic),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                binding.submitButton.isEnabled = true
                Toast.makeText(
                    this@TestimonialActivity,
                    getString(R.string.login_error_network),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
