/*
 * Lists quotes as cards with edit and delete chips, plus an input for adding a new quote. Every
 * change goes through call and reloads the whole list on success. load clears and rebuilds the
 * container and shows the empty-state text when there are no quotes.
 */
package ir.melmeno.app.ui.admin

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdminQuotesBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.ApiService
import ir.melmeno.app.network.model.TextItem
import ir.melmeno.app.network.model.TextItemRequest
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.widget.card
import ir.melmeno.app.ui.widget.chip
import ir.melmeno.app.ui.widget.dp
import ir.melmeno.app.ui.widget.hbox
import ir.melmeno.app.ui.widget.input
import ir.melmeno.app.ui.widget.text
import ir.melmeno.app.ui.widget.vbox

import kotlinx.coroutines.launch
import retrofit2.Response

/** Admin screen for motivational quotes: list, add, edit and delete (after a confirm). */
class AdminQuotesActivity : GlassActivity() {

    /**
     * Set in onCreate before load reads its views.
     */
    private lateinit var binding: ActivityAdminQuotesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminQuotesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.swipeRefresh.setOnRefreshListener { load() }
        binding.addButton.setOnClickListener { add() }
        load()
    }

    private fun load() {
        binding.swipeRefresh.isRefreshing = true
        call({ getQuotes() }) { list ->
            val items = list.orEmpty()
            // A null body or an empty list shows the empty-state text instead of cards.
            binding.emptyStateText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            binding.itemsContainer.removeAllViews()
            items.forEach { binding.itemsContainer.addView(quoteCard(it)) }
        }
    }

    private fun quoteCard(q: TextItem): View = card(14, 12, 10).apply {
        addView(text(q.text, 13f))
        addView(hbox().apply {
            setPadding(0, dp(10), 0, 0)
            addView(chip(getString(R.string.quotes_action_edit)) { edit(q) })
            addView(chip(getString(R.string.admin_action_delete)) {
                confirm(getString(R.string.quotes_delete_confirm), getString(R.string.admin_action_delete)) {
                    // Runs only after the confirm dialog's delete button; the card is not removed
                    // locally, the list is reloaded instead.
                    call({ deleteQuote(q._id) }) { load() }
                }
            })
        })
    }

    private fun add() {
        val text = binding.newQuoteInput.text.toString().trim()
        // The input is trimmed first, so whitespace alone counts as empty and is rejected without
        // a request.
        if (text.isEmpty()) { toastRes(R.string.quotes_error_empty); return }
        // The input is cleared only on success, so a failed add keeps the typed text.
        call({ createQuote(TextItemRequest(text)) }) { binding.newQuoteInput.setText(""); load() }
    }

    private fun edit(q: TextItem) {
        val et = input(getString(R.string.quotes_new_hint), multiline = true).apply { setText(q.text) }
        AlertDialog.Builder(this, R.style.Theme_Quantum_Dialog)
            .setTitle(getString(R.string.quotes_action_edit))
            .setView(vbox(20, 8).apply { addView(et) })
            .setPositiveButton(getString(R.string.quotes_save_edit)) { _, _ ->
                val text = et.text.toString().trim()
                // The dialog closes on any tap of this button. An empty edit only shows a toast
                // and sends nothing, so the quote stays unchanged.
                if (text.isEmpty()) toastRes(R.string.quotes_error_empty)
                else call({ updateQuote(q._id, TextItemRequest(text)) }) { load() }
            }
            .setNegativeButton("انصراف", null).show()
    }

    private fun toastRes(res: Int) = Toast.makeText(this, getString(res), Toast.LENGTH_SHORT).show()

    /** Runs one typed request; [onOk] gets the body of a 2xx reply, anything else shows a toast. */
    private fun <T> call(block: suspend ApiService.() -> Response<T>, onOk: (T?) -> Unit) {
        lifecycleScope.launch {
            try {
                val r = ApiClient.get(this@AdminQuotesActivity).block()
                // onOk runs inside the try, so its own exceptions also show the network toast; the
                // finally stops the refresh indicator on every path.
                if (r.isSuccessful) onOk(r.body()) else toastRes(R.string.admin_error_generic)
            } catch (e: Exception) {
                toastRes(R.string.login_error_network)
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }
}
