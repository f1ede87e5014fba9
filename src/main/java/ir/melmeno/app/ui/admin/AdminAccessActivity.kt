package ir.melmeno.app.ui.admin

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdminAccessBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.ApiService
import ir.melmeno.app.network.model.AdminAccount
import ir.melmeno.app.network.model.CreateAdminRequest
import ir.melmeno.app.network.model.UpdatePermissionsRequest
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.pill
import ir.melmeno.app.ui.widget.title
import ir.melmeno.app.ui.widget.toast

import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Limited admin accounts: create one (name, phone, password, permissions), then per account
 * activate/deactivate, promote to super admin, edit its permissions, or delete it.
 */
class AdminAccessActivity : GlassActivity() {

    private lateinit var binding: ActivityAdminAccessBinding

    /** A permission is a dashboard section, named like its tile. */
    private val perms by lazy {
        listOf(
            "users" to getString(R.string.admin_tile_users),
            "plans" to getString(R.string.admin_tile_plans),
            "broadcast" to getString(R.string.admin_tile_broadcast),
            "content" to getString(R.string.admin_tile_content),
            "exams" to getString(R.string.admin_tile_exams),
            "settlement" to getString(R.string.admin_tile_settlement),
            "support" to getString(R.string.admin_tile_support),
            "survey_jobs" to getString(R.string.admin_tile_survey_jobs),
            "advisors_page" to getString(R.string.admin_tile_advisors_page),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminAccessBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.swipeRefresh.setOnRefreshListener { load() }
        addPermBoxes(binding.newPermsContainer, emptyList())
        binding.createButton.setOnClickListener { create() }
        load()
    }

    private fun load() {
        binding.swipeRefresh.isRefreshing = true
        call({ getLimitedAdmins() }) { list ->
            val admins = list.orEmpty()
            binding.emptyStateText.visibility = if (admins.isEmpty()) View.VISIBLE else View.GONE
            binding.adminsContainer.removeAllViews()
            admins.forEach { binding.adminsContainer.addView(adminCard(it)) }
        }
    }

    /** One checkbox per permission, checked from [on]; returns the boxes in [perms] order. */
    private fun addPermBoxes(box: LinearLayout, on: List<String>): List<CheckBox> {
        box.removeAllViews()
        return perms.map { (key, label) ->
            CheckBox(this).apply {
                text = label
                isChecked = key in on
                setTextColor(ContextCompat.getColor(this@AdminAccessActivity, R.color.colorTextPrimary))
                box.addView(this)
            }
        }
    }

    private fun checked(boxes: List<CheckBox>) = perms.filterIndexed { i, _ -> boxes[i].isChecked }.map { it.first }

    private fun adminCard(a: AdminAccount): View = card(14, 12, 10).apply {
        val active = a.adminActive != false
        addView(hbox().apply {
            addView(title(a.name, 14.5f).apply { setPadding(0, 0, dp(8), 0) })
            addView(pill(getString(if (active) R.string.access_status_active else R.string.access_status_inactive),
                if (active) R.color.colorGreen else R.color.colorTextMuted))
            if (a.isSuperAdmin == true) addView(pill("مدیر کل", R.color.colorPrimaryLight))
        })
        addView(muted(fa(a.phone)))
        if (a.adminPermissions.isNullOrEmpty()) addView(muted(getString(R.string.access_no_permissions)))
        val permBox = LinearLayout(this@AdminAccessActivity).apply { orientation = LinearLayout.VERTICAL }
        val boxes = addPermBoxes(permBox, a.adminPermissions.orEmpty())
        addView(permBox)
        addView(hbox().apply {
            setPadding(0, dp(8), 0, 0)
            addView(chip(getString(R.string.access_save_permissions)) {
                call({ updateAdminPermissions(a._id, UpdatePermissionsRequest(checked(boxes))) }) {
                    toast(getString(R.string.access_save_success)); load()
                }
            })
            addView(chip(getString(if (active) R.string.access_action_deactivate else R.string.access_action_activate)) {
                call({ toggleAdminActive(a._id) }) { load() }
            })
            if (a.isSuperAdmin != true) addView(chip(getString(R.string.access_action_promote)) {
                confirm(getString(R.string.access_promote_confirm)) { call({ toggleAdminSuper(a._id) }) { load() } }
            })
            addView(chip(getString(R.string.admin_action_delete)) {
                AlertDialog.Builder(this@AdminAccessActivity, R.style.Theme_Quantum_Dialog)
                    .setTitle(getString(R.string.admin_delete_confirm_title))
                    .setMessage(getString(R.string.admin_delete_confirm_body))
                    .setPositiveButton(getString(R.string.admin_action_delete)) { _, _ ->
                        call({ deleteAdmin(a._id) }) { toast(getString(R.string.admin_delete_success)); load() }
                    }
                    .setNegativeButton("انصراف", null).show()
            })
        })
    }

    private fun create() {
        val name = binding.newNameInput.text.toString().trim()
        val phone = binding.newPhoneInput.text.toString().trim()
        val password = binding.newPasswordInput.text.toString()
        when {
            name.isEmpty() -> { toast(getString(R.string.access_error_name)); return }
            !Regex("09\\d{9}").matches(phone) -> { toast(getString(R.string.access_error_phone)); return }
            password.length < 8 -> { toast(getString(R.string.access_error_password)); return }
        }
        val boxes = (0 until binding.newPermsContainer.childCount).map { binding.newPermsContainer.getChildAt(it) as CheckBox }
        call({ createAdmin(CreateAdminRequest(name, phone, password, checked(boxes))) }) {
            toast(getString(R.string.access_create_success))
            binding.newNameInput.setText(""); binding.newPhoneInput.setText(""); binding.newPasswordInput.setText("")
            addPermBoxes(binding.newPermsContainer, emptyList())
            load()
        }
    }

    /** Runs one typed request; [onOk] gets the body of a 2xx reply, anything else shows a toast. */
    private fun <T> call(block: suspend ApiService.() -> Response<T>, onOk: (T?) -> Unit) {
        lifecycleScope.launch {
            try {
                val r = ApiClient.get(this@AdminAccessActivity).block()
                if (r.isSuccessful) onOk(r.body()) else toast(getString(R.string.admin_error_generic))
            } catch (e: Exception) {
                toast(getString(R.string.login_error_network))
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }
}
