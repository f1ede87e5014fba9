package ir.melmeno.app.ui.advisor

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdvisorChatListBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.AdvisorChatContact
import ir.melmeno.app.ui.base.GlassActivity

import kotlinx.coroutines.launch

class AdvisorChatListActivity : GlassActivity() {

    private lateinit var binding: ActivityAdvisorChatListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdvisorChatListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.swipeRefresh.setOnRefreshListener { loadContacts() }

        loadContacts()
    }

    override fun onResume() {
        super.onResume()
        // Re-fetch on every resume.
        loadContacts()
    }

    private fun loadContacts() {
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                val resp = ApiClient.get(this@AdvisorChatListActivity).getAdvisorContacts()
                if (resp.isSuccessful) {
                    renderList(resp.body() ?: emptyList())
                } else {
                    Toast.makeText(this@AdvisorChatListActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@AdvisorChatListActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun renderList(contacts: List<AdvisorChatContact>) {
        binding.emptyStateText.visibility = if (contacts.isEmpty()) View.VISIBLE else View.GONE
        binding.itemsContainer.removeAllViews()
        contacts.forEach { c ->
            binding.itemsContainer.addView(buildCard(c))
        }
    }

    private fun buildCard(c: AdvisorChatContact): View {
        val hasUnread = (c.unreadCount ?: 0) > 0

        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(10) }
            isClickable = true
            isFocusable = true
            setOnClickListener {
                val intent = Intent(this@AdvisorChatListActivity, AdvisorChatDetailActivity::class.java)
                intent.putExtra("student_id", c._id)
                intent.putExtra("student_name", c.name)
                startActivity(intent)
            }
        }

        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        row.addView(TextView(this).apply {
            text = c.name ?: "—"
            setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorTextPrimary))
            textSize = 13.5f
            setTypeface(typeface, Typeface.BOLD)
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        })
        if (hasUnread) {
            row.addView(TextView(this).apply {
                text = ((c.unreadCount ?: 0)).toPersianDigits()
                setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.white))
                textSize = 10f
                setPadding(dp(8), dp(2), dp(8), dp(2))
                setBackgroundResource(R.drawable.bg_button_primary)
            })
        }
        card.addView(row)

        card.addView(TextView(this).apply {
            text = c.lastMessage ?: getString(R.string.advisor_chat_no_message_yet)
            setTextColor(androidx.core.content.ContextCompat.getColor(context, if (hasUnread) R.color.colorTextPrimary else R.color.colorTextMuted))
            textSize = 11.5f
            maxLines = 1
            setPadding(0, dp(4), 0, 0)
        })

        return card
    }

    private fun Int.toPersianDigits(): String {
        val persian = charArrayOf('۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹')
        return toString().map { if (it.isDigit()) persian[it - '0'] else it }.joinToString("")
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
