/*
 * Shows and edits the signed-in student's profile, and changes their password. When the view is
 * created, it fills name and phone from TokenStore, wires the password toggles and buttons, and
 * starts loadProfile, which overwrites fields from the server. saveAccount and changePassword each
 * read the form, disable their own button, call ApiClient in the view lifecycle scope, and report
 * the result with a Toast. All async work shares the nullable _binding, and each coroutine checks
 * it before touching views, because a response can arrive after onDestroyView.
 */
package ir.melmeno.app.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import ir.melmeno.app.R
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.databinding.FragmentProfileBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.ChangePasswordRequest
import ir.melmeno.app.network.model.ErrorResponse
import ir.melmeno.app.network.model.StudentProfile
import ir.melmeno.app.network.model.UpdateAccountRequest
import ir.melmeno.app.ui.widget.addPasswordToggle
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Student account page — read-only identity at top, editable supplementary
 * info, and a separate change-password card.
 */
class ProfileFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; coroutines test this field rather than
     * binding when they may outlive the view.
     */
    private var _binding: FragmentProfileBinding? = null
    /**
     * Throws if read while _binding is null, so use it only while the view exists.
     */
    private val binding get() = _binding!!

    /** Stored values; index 0 corresponds to the placeholder. */
    private val schoolTypeOptions = listOf(
        "",
        "سمپاد",
        "نمونه",
        "وابسته به دانشگاه",
        "عادی",
    )
    /**
     * Parallel to schoolTypeOptions by index: the spinner shows these labels, and a selected
     * position is mapped back to the stored value at the same index.
     */
    private val schoolTypeLabels = listOf(
        "— انتخاب کنید —",
        "سمپاد",
        "نمونه",
        "وابسته به دانشگاه",
        "عادی",
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment's view is returned here rather than added to
        // the container.
        _binding = FragmentProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.oldPasswordInput.addPasswordToggle()
        binding.newPasswordInput.addPasswordToggle()
        binding.newPassword2Input.addPasswordToggle()
        // Pre-fill identity from local storage before the server responds.
        val store = TokenStore(requireContext())
        binding.profileNameText.text = store.userName ?: ""
        binding.profilePhoneText.text = store.userPhone ?: ""
        // The logout action is always hidden on this page.
        binding.logoutButton.visibility = View.GONE

        // The adapter is built from the labels, so spinner positions 0 to 4 match
        // schoolTypeOptions positions 0 to 4.
        binding.schoolTypeSpinner.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            schoolTypeLabels,
        )

        binding.swipeRefresh.setOnRefreshListener { loadProfile() }
        binding.saveAccountButton.setOnClickListener { saveAccount() }
        binding.savePasswordButton.setOnClickListener { changePassword() }

        // Runs on every view creation, so returning to the page refetches the profile.
        loadProfile()
    }

    /**
     * A non-success response, a null body or a thrown exception leaves the current fields
     * unchanged; only the refresh indicator is always reset.
     */
    private fun loadProfile() {
        binding.swipeRefresh.isRefreshing = true
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = ApiClient.get(requireContext()).getStudentProfile()
                if (response.isSuccessful) response.body()?.let { applyProfile(it) }
            } catch (_: Exception) {
                // Keep whatever was filled in from local storage.
            } finally {
                if (_binding != null) binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    /**
     * The name is replaced only when the server sends one, keeping the locally stored name
     * otherwise; the text fields are always overwritten, with null becoming empty.
     */
    private fun applyProfile(p: StudentProfile) {
        if (_binding == null) return
        p.name?.let { binding.profileNameText.text = it }
        // A null or blank national ID is shown as a dash after the label.
        binding.profileNationalIdText.text =
            "${getString(R.string.profile_national_id_label)}: " +
                (p.nationalId?.takeIf { it.isNotBlank() } ?: "—")
        binding.emailInput.setText(p.email ?: "")
        binding.birthDateInput.setText(p.birthDate ?: "")
        binding.provinceInput.setText(p.province ?: "")
        binding.cityInput.setText(p.city ?: "")
        val st = p.schoolType ?: ""
        // indexOf gives -1 for a value not in the list, which is coerced to 0, the placeholder; a
        // null school type becomes "" and also selects position 0.
        binding.schoolTypeSpinner.setSelection(schoolTypeOptions.indexOf(st).coerceAtLeast(0))
    }

    private fun saveAccount() {
        val email = binding.emailInput.text.toString().trim()
        val birth = binding.birthDateInput.text.toString().trim()
        val province = binding.provinceInput.text.toString().trim()
        val city = binding.cityInput.text.toString().trim()
        // getOrNull covers a position outside the list, and takeIf turns the placeholder's empty
        // string into null, so "no selection" is sent as null.
        val schoolType = schoolTypeOptions
            .getOrNull(binding.schoolTypeSpinner.selectedItemPosition)
            ?.takeIf { it.isNotBlank() }

        // Cleared text fields are sent as empty strings, not null.
        val req = UpdateAccountRequest(
            email = email,
            birthDate = birth,
            province = province,
            city = city,
            schoolType = schoolType,
        )
        // Disabled until the finally block, so repeated taps cannot send overlapping updates.
        binding.saveAccountButton.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = ApiClient.get(requireContext()).updateStudentAccount(req)
                if (response.isSuccessful) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.profile_save_success),
                        Toast.LENGTH_SHORT,
                    ).show()
                } else {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.admin_error_generic),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            } catch (_: Exception) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.login_error_network),
                    Toast.LENGTH_SHORT,
                ).show()
            } finally {
                if (_binding != null) binding.saveAccountButton.isEnabled = true
            }
        }
    }

    private fun changePassword() {
        val old = binding.oldPasswordInput.text.toString()
        val new = binding.newPasswordInput.text.toString()
        val new2 = binding.newPassword2Input.text.toString()

        // Local validation before contacting the server.
        val error = when {
            old.isEmpty() || new.isEmpty() -> getString(R.string.profile_password_error_required)
            // Checks run in order and only the first failure is shown: "Abc1" reports length,
            // "abcdefg1" passes length but reports the uppercase rule.
            new.length < 8 -> getString(R.string.profile_password_error_length)
            new.none { it.isUpperCase() } -> getString(R.string.profile_password_error_upper)
            new.none { it.isDigit() } -> getString(R.string.profile_password_error_digit)
            // Mismatch is checked last, so the confirmation matters only once the new password
            // meets every other rule.
            new != new2 -> getString(R.string.profile_password_error_mismatch)
            else -> null
        }
        if (error != null) {
            Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
            return
        }

        binding.savePasswordButton.isEnabled = false
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The application context is taken before the request so the call and TokenStore
                // do not depend on the fragment staying attached.
                val appContext = requireContext().applicationContext
                // The request and the token save run without cancellation even if the view's
                // lifecycle scope is cancelled.
                val response = withContext(NonCancellable) {
                    ApiClient.get(appContext).changeStudentPassword(
                        ChangePasswordRequest(oldPassword = old, newPassword = new),
                    ).also { r ->
                        if (r.isSuccessful) {
                            // Store the new token if the server returned one.
                            val newToken = r.body()?.token
                            if (newToken != null) {
                                // Saved without cancellation, so the token is kept even if the
                                // page was closed mid-request.
                                TokenStore(appContext).token = newToken
                            }
                        }
                    }
                }
                // The success Toast is shown whether or not a new token was returned.
                if (response.isSuccessful) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.profile_password_success),
                        Toast.LENGTH_SHORT,
                    ).show()
                    // The fields are cleared only if the view still exists.
                    if (_binding != null) {
                        binding.oldPasswordInput.setText("")
                        binding.newPasswordInput.setText("")
                        binding.newPassword2Input.setText("")
                    }
                } else {
                    // Uses the server's error message when the error body parses; otherwise it
                    // shows the generic error text.
                    val message = parseErrorMessage(response.errorBody()?.string())
                        ?: getString(R.string.admin_error_generic)
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                }
            } catch (_: Exception) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.login_error_network),
                    Toast.LENGTH_SHORT,
                ).show()
            } finally {
                // Re-enabled whatever the outcome, but only while the view exists.
                if (_binding != null) binding.savePasswordButton.isEnabled = true
            }
        }
    }

    /**
     * Returns null for a null or blank body, for JSON that Gson cannot parse, or when the parsed
     * object has no message.
     */
    private fun parseErrorMessage(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        return try {
            Gson().fromJson(raw, ErrorResponse::class.java)?.message
        } catch (_: Exception) {
            null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so views are not held past the view's lifetime, and pending coroutines
        // see null and skip their view updates.
        _binding = null
    }
}
