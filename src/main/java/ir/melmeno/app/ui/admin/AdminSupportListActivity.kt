/*
 * Shows support chats for the category chosen in a spinner, one card per chat with unread and
 * closed badges. load reads the spinner position, fetches that category and rebuilds the list. It
 * runs on a new spinner selection, on resume and on pull-to-refresh. Tapping a card opens the
 * detail screen with that chat's id.
 */
package ir.melmeno.app.ui.admin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdminSupportListBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.SupportChatSummary
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.content.faDate
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.fa
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.muted
import ir.melmeno.app.ui.widget.pill
import ir.melmeno.app.ui.widget.title

import kotlinx.coroutines.launch

/** Support inbox: chats filtered by category; tapping one opens [AdminSupportChatDetailActivity]. */
class AdminSupportListActivity : GlassActivity() {

    private lateinit var binding: ActivityAdminSupportListBinding

    /** Values and labels share one index; "all" asks for every category. */
    private val categories = listOf("all", "purchase", "advisor", "technical", "complaint", "general", "other")
    /**
     * Lazy because getString needs the activity's resources, which are not ready while fields are
     * initialised; the first use is in onCreate.
     */
    private val labels by lazy {
        listOf(R.string.support_category_all, R.string.support_category_purchase, R.string.support_category_advisor,
            R.string.support_category_technical, R.string.support_category_complaint, R.string.support_category_general,
            R.string.support_category_other).map { getString(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminSupportListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.swipeRefresh.setOnRefreshListener { load() }
        binding.categoryFilterSpinner.adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, labels)
        // The spinner reports its first selection after layout, which loads the list.
        binding.categoryFilterSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Each selection reloads the list with the newly chosen category.
            override fun onItemSelected(p: AdapterView<*>?, v: View?, pos: Int, id: Long) = load()
            override fun onNothingSelected(p: AdapterView<*>?) {}
        }
    }

    /** Reloads on return from a chat, so read and closed states are current. */
    override fun onResume() { super.onResume(); load() }

    private fun load() {
        binding.swipeRefresh.isRefreshing = true
        // Before the spinner reports a selection its position can be -1; getOrElse then falls back
        // to "all". On first start, onResume and the spinner's initial selection each call load.
        val category = categories.getOrElse(binding.categoryFilterSpinner.selectedItemPosition) { "all" }
        lifecycleScope.launch {
            try {
                val r = ApiClient.get(this@AdminSupportListActivity).getSupportChats(category)
                // A null body renders as an empty list, which shows the empty-state text.
                if (r.isSuccessful) render(r.body().orEmpty())
                else Toast.makeText(this@AdminSupportListActivity, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(this@AdminSupportListActivity, getString(R.string.login_error_network), Toast.LENGTH_SHORT).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun render(chats: List<SupportChatSummary>) {
        binding.emptyStateText.visibility = if (chats.isEmpty()) View.VISIBLE else View.GONE
        binding.chatsContainer.removeAllViews()
        chats.forEach { binding.chatsContainer.addView(chatCard(it)) }
    }

    private fun chatCard(c: SupportChatSummary): View = card(14, 12, 10).apply {
        addView(hbox().apply {
            // A missing or blank visitor name is shown as a dash.
            addView(title(c.visitorName.orEmpty().ifBlank { "—" }, 14.5f).apply { setPadding(0, 0, dp(8), 0) })
            if (c.unreadByAdmin == true) addView(pill(getString(R.string.support_unread_badge), R.color.colorRed))
            if (c.status == "closed") addView(pill("بسته", R.color.colorTextMuted))
        })
        // An unknown or missing category gives index -1 and is labelled "other"; e.g. a category
        // "billing" shows the other label.
        val cat = labels.getOrElse(categories.indexOf(c.category.orEmpty())) { getString(R.string.support_category_other) }
        // A date that faDate cannot parse becomes empty and is dropped by the blank filter below.
        val at = c.lastMessageAt?.let { try { faDate(it) } catch (e: Exception) { "" } }.orEmpty()
        // Blank parts are skipped, so the line never has dangling separators.
        addView(muted(listOf(cat, fa(c.phone.orEmpty()), at).filter { it.isNotBlank() }.joinToString("  •  ")))
        setOnClickListener {
            // Only the chat id goes into the intent, under the detail screen's EXTRA_CHAT_ID key.
            startActivity(Intent(this@AdminSupportListActivity, AdminSupportChatDetailActivity::class.java)
                .putExtra(AdminSupportChatDetailActivity.EXTRA_CHAT_ID, c._id))
        }
    }
}
