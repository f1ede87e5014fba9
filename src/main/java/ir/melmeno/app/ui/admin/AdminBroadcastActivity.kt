/*
 * Drives an admin screen that picks recipients with filter spinners and shows a live count of
 * matches. It sends one broadcast over the selected channel (SMS, push or Telegram) and lists
 * recent sends for that channel. Filter changes call refreshCount, and channel switches call
 * loadHistory; both read the spinners through currentFilters and currentChannel. A send goes
 * through a confirmation dialog, then a per-channel suspend sender, then a history reload. Three
 * pieces of state are shared across coroutines: countRequestSeq drops stale counts, historyJob
 * cancels a superseded history load, and discountCodes lines up by position with
 * discountCodeSpinner.
 */
package ir.melmeno.app.ui.admin

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityAdminBroadcastBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.BroadcastFilters
import ir.melmeno.app.network.model.DiscountCodeSummary
import ir.melmeno.app.network.model.PushBroadcastRequest
import ir.melmeno.app.network.model.PushHistoryItem
import ir.melmeno.app.network.model.SmsHistoryItem
import ir.melmeno.app.network.model.SmsSendRequest
import ir.melmeno.app.network.model.TelegramHistoryItem
import ir.melmeno.app.network.model.TelegramSendRequest
import ir.melmeno.app.ui.base.GlassActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AdminBroadcastActivity : GlassActivity() {

    private lateinit var binding: ActivityAdminBroadcastBinding

    /**
     * Holds "sms", "push" or "telegram"; send and loadHistory route any value other than "push" or
     * "telegram" to their SMS branch.
     */
    private var currentChannel = "sms"
    /**
     * Index-aligned with discountCodeSpinner's entries, so sendSmsChannel can map a spinner
     * position straight to a code; stays empty if loading fails.
     */
    private var discountCodes: List<DiscountCodeSummary> = emptyList()

    // Only the latest count request may update the count text.
    private var countRequestSeq = 0

    // The history request still in flight, cancelled when a newer one starts.
    private var historyJob: Job? = null

    // Filter spinner options
    private val roleOptions = listOf("all", "student", "advisor")
    /**
     * Index-aligned with roleOptions: currentFilters indexes roleOptions by the spinner position
     * directly, so both lists must keep the same length and order.
     */
    private val roleLabels = listOf("همه (دانش‌آموز + مشاور)", "فقط دانش‌آموزان", "فقط مشاوران")

    /**
     * An empty option means no filter; refreshCount turns blank values into null before the
     * request.
     */
    private val gradeOptions = listOf("", "دهم", "یازدهم", "دوازدهم", "فارغ‌التحصیل")
    private val gradeLabels = listOf("همه پایه‌ها", "دهم", "یازدهم", "دوازدهم", "فارغ‌التحصیل")

    private val fieldOptions = listOf("", "ریاضی", "تجربی", "انسانی")
    private val fieldLabels = listOf("همه رشته‌ها", "ریاضی", "تجربی", "انسانی")

    /**
     * Sent as the strings "true" or "false", with "" for no preference.
     */
    private val hasAdvisorOptions = listOf("", "true", "false")
    private val hasAdvisorLabels = listOf("فرقی نداره", "دارای مشاور", "بدون مشاور")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminBroadcastBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.swipeRefresh.setOnRefreshListener {
            refreshCount()
            loadHistory()
        }

        setupFilterSpinners()
        setupChannelTabs()
        setupSmsTypeSpinner()

        binding.sendButton.setOnClickListener { confirmAndSend() }

        // Applies the initial tab styling and field visibility. The SMS type spinner already has
        // its adapter at this point, because setupSmsTypeSpinner runs first.
        selectChannel("sms")
        loadActiveDiscountCodes()
        refreshCount()
        // selectChannel above already launched a history load; this call cancels that job through
        // historyJob and starts a fresh one.
        loadHistory()
    }

    // ────────── Filters ──────────

    private fun setupFilterSpinners() {
        binding.roleFilterSpinner.adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, roleLabels)
        binding.gradeFilterSpinner.adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, gradeLabels)
        binding.fieldFilterSpinner.adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, fieldLabels)
        binding.hasAdvisorFilterSpinner.adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, hasAdvisorLabels)

        // One listener serves all four filter spinners. Only a role change also updates
        // visibility, but every selection triggers a count refresh.
        val listener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                p: android.widget.AdapterView<*>?, v: android.view.View?, pos: Int, id: Long
            ) {
                if (p?.id == R.id.roleFilterSpinner) onRoleChanged()
                refreshCount()
            }
            override fun onNothingSelected(p: android.widget.AdapterView<*>?) {}
        }

        binding.roleFilterSpinner.onItemSelectedListener = listener
        binding.gradeFilterSpinner.onItemSelectedListener = listener
        binding.fieldFilterSpinner.onItemSelectedListener = listener
        binding.hasAdvisorFilterSpinner.onItemSelectedListener = listener
    }

    private fun onRoleChanged() {
        // The advisor role hides the three student-only filters. Hiding does not reset them:
        // currentFilters still reads whatever they had selected.
        val isAdvisor = roleOptions[binding.roleFilterSpinner.selectedItemPosition] == "advisor"
        val visibility = if (isAdvisor) View.GONE else View.VISIBLE
        binding.gradeFilterSpinner.visibility = visibility
        binding.fieldFilterSpinner.visibility = visibility
        binding.hasAdvisorFilterSpinner.visibility = visibility
    }

    // ────────── Channel tabs ──────────

    private fun setupChannelTabs() {
        binding.channelSms.setOnClickListener { selectChannel("sms") }
        binding.channelPush.setOnClickListener { selectChannel("push") }
        binding.channelTelegram.setOnClickListener { selectChannel("telegram") }
    }

    private fun selectChannel(channel: String) {
        currentChannel = channel

        // The tab whose key matches gets the selected background and the primary-light text
        // colour; the other two get the default look.
        listOf(
            "sms" to binding.channelSms,
            "push" to binding.channelPush,
            "telegram" to binding.channelTelegram
        ).forEach { (key, tv) ->
            tv.setBackgroundResource(
                if (key == channel) R.drawable.bg_option_selected else R.drawable.bg_option_default
            )
            tv.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (key == channel) R.color.colorPrimaryLight else R.color.colorTextSecondary
                )
            )
        }

        val isSms = channel == "sms"
        // Discount mode means the SMS channel with the second SMS type entry (position 1)
        // selected, the same test sendSmsChannel uses.
        val isDiscount = isSms && binding.smsTypeSpinner.selectedItemPosition == 1

        binding.smsTypeWrap.visibility = if (isSms) View.VISIBLE else View.GONE
        binding.smsFreeText.visibility = if (isSms && !isDiscount) View.VISIBLE else View.GONE
        binding.smsDiscountWrap.visibility = if (isDiscount) View.VISIBLE else View.GONE
        binding.notifWrap.visibility = if (channel == "push") View.VISIBLE else View.GONE
        binding.telegramText.visibility = if (channel == "telegram") View.VISIBLE else View.GONE
        binding.sendButton.text = when (channel) {
            "push" -> getString(R.string.broadcast_send_push)
            "telegram" -> getString(R.string.broadcast_send_telegram)
            else -> getString(R.string.broadcast_send_sms)
        }

        // Clears the previous send's result so it is not shown under a different channel.
        binding.resultText.visibility = View.GONE
        loadHistory()
    }

    /**
     * Position 0 is free text and position 1 is a discount code. Other code relies on this order
     * through its position == 1 checks.
     */
    private fun setupSmsTypeSpinner() {
        binding.smsTypeSpinner.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item,
            listOf(getString(R.string.broadcast_sms_type_free), getString(R.string.broadcast_sms_type_discount))
        )
        binding.smsTypeSpinner.onItemSelectedListener =
            object : android.widget.AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    p: android.widget.AdapterView<*>?, v: android.view.View?, pos: Int, id: Long
                ) {
                    // Toggles only the inner SMS views; selectChannel controls whether the whole
                    // SMS section is visible.
                    val isDiscount = pos == 1
                    binding.smsFreeText.visibility = if (isDiscount) View.GONE else View.VISIBLE
                    binding.smsDiscountWrap.visibility = if (isDiscount) View.VISIBLE else View.GONE
                }
                override fun onNothingSelected(p: android.widget.AdapterView<*>?) {}
            }
    }

    /**
     * Runs once from onCreate. On any failure discountCodes stays empty and the spinner keeps no
     * adapter, so discount SMS sends are refused later.
     */
    private fun loadActiveDiscountCodes() {
        lifecycleScope.launch {
            try {
                val response = ApiClient.get(this@AdminBroadcastActivity).getActiveDiscountCodes()
                if (response.isSuccessful) {
                    discountCodes = response.body() ?: emptyList()
                    // Each label is the code followed by its formatted value in parentheses, in
                    // the same order as discountCodes.
                    val labels = discountCodes.map { d ->
                        "${d.code} (${formatDiscountValue(d)})"
                    }
                    binding.discountCodeSpinner.adapter = ArrayAdapter(
                        this@AdminBroadcastActivity,
                        android.R.layout.simple_spinner_dropdown_item,
                        labels
                    )
                }
            } catch (_: Exception) {}
        }
    }

    private fun formatDiscountValue(d: DiscountCodeSummary): String {
        // The value is truncated to Int and null becomes 0. The type "percent" picks the
        // percentage suffix; any other type picks the currency suffix. For example, 15.7 with
        // percent gives 15 with the percentage suffix.
        val v = d.value?.toInt() ?: 0
        return if (d.type == "percent") "${toPersianDigits(v)} درصدی"
        else "${toPersianDigits(v)} تومانی"
    }

    // ────────── Count refresh ──────────

    private fun currentFilters(): BroadcastFilters {
        // Role is indexed directly. The other three use getOrElse, so a position outside the list,
        // such as -1 when nothing is selected, falls back to "" (no filter).
        val role = roleOptions[binding.roleFilterSpinner.selectedItemPosition]
        val grade = gradeOptions.getOrElse(binding.gradeFilterSpinner.selectedItemPosition) { "" }
        val field = fieldOptions.getOrElse(binding.fieldFilterSpinner.selectedItemPosition) { "" }
        val advisor = hasAdvisorOptions.getOrElse(binding.hasAdvisorFilterSpinner.selectedItemPosition) { "" }
        return BroadcastFilters(role, grade, field, advisor)
    }

    private fun refreshCount() {
        val f = currentFilters()
        // The number is claimed before launching, so each request has a unique value. A response
        // that returns after a newer request has started is discarded at the check below.
        val seq = ++countRequestSeq
        lifecycleScope.launch {
            try {
                val response = ApiClient.get(this@AdminBroadcastActivity).getRecipientsCount(
                    role = f.role,
                    grade = f.grade.ifBlank { null },
                    field = f.field.ifBlank { null },
                    hasAdvisor = f.hasAdvisor.ifBlank { null }
                )
                if (seq != countRequestSeq) return@launch
                if (response.isSuccessful) {
                    // A missing body or count is shown as 0.
                    val count = response.body()?.count ?: 0
                    binding.recipientCountText.text =
                        "${toPersianDigits(count)} نفر با این فیلتر مطابقت دارن"
                }
            } catch (_: Exception) {
                // A failure replaces the text with a dash only when no newer request has started.
                if (seq == countRequestSeq) binding.recipientCountText.text = "—"
            } finally {
                // Runs for every request, stale or not, so the pull-to-refresh indicator always
                // stops.
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    // ────────── Send ──────────

    private fun confirmAndSend() {
        // The dialog shows whatever count text is on screen now, which can be a dash or belong to
        // an earlier filter; it is not fetched again.
        val countLabel = binding.recipientCountText.text.toString()
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.broadcast_confirm_title))
            .setMessage("$countLabel\n${getString(R.string.broadcast_confirm_body)}")
            .setPositiveButton(getString(R.string.exam_confirm_yes)) { _, _ -> send() }
            .setNegativeButton(getString(R.string.exam_confirm_no), null)
            .show()
    }

    private fun send() {
        val f = currentFilters()
        // Disabled to block repeat taps until the coroutine ends; finally re-enables it even after
        // a validation early return.
        binding.sendButton.isEnabled = false

        lifecycleScope.launch {
            try {
                when (currentChannel) {
                    "push" -> sendPush(f)
                    "telegram" -> sendTelegram(f)
                    else -> sendSmsChannel(f)
                }
                // Also runs after a validation failure or a non-success response, because the
                // senders return normally in those cases; only an exception skips it.
                loadHistory()
            } catch (_: Exception) {
                // Any exception from building or sending a request ends up here as a network-error
                // toast.
                Toast.makeText(
                    this@AdminBroadcastActivity,
                    getString(R.string.login_error_network),
                    Toast.LENGTH_SHORT
                ).show()
            } finally {
                binding.sendButton.isEnabled = true
            }
        }
    }

    private suspend fun sendPush(f: BroadcastFilters) {
        val title = binding.notifTitleInput.text.toString().trim()
        val body = binding.notifBodyInput.text.toString().trim()
        val url = binding.notifUrlInput.text.toString().trim()
        // Title and body are required; the URL is optional and is sent as null when blank.
        if (title.isEmpty() || body.isEmpty()) {
            Toast.makeText(this, getString(R.string.broadcast_error_fields), Toast.LENGTH_SHORT).show()
            return
        }
        val response = ApiClient.get(this).sendPushBroadcast(
            PushBroadcastRequest(f, title, body, url.ifBlank { null })
        )
        if (response.isSuccessful) {
            // total and pushed are read separately from the body, and each missing value becomes
            // 0.
            val total = response.body()?.total ?: 0
            val pushed = response.body()?.pushed ?: 0
            showResult("${getString(R.string.broadcast_result_notif_prefix)} ${toPersianDigits(total)} — ${toPersianDigits(pushed)} ${getString(R.string.broadcast_result_pushed)}")
            // Inputs are cleared only on success, so a failed send can be retried as typed.
            binding.notifTitleInput.setText("")
            binding.notifBodyInput.setText("")
            binding.notifUrlInput.setText("")
        } else {
            showError()
        }
    }

    private suspend fun sendTelegram(f: BroadcastFilters) {
        val text = binding.telegramText.text.toString().trim()
        if (text.isEmpty()) {
            Toast.makeText(this, getString(R.string.broadcast_error_message), Toast.LENGTH_SHORT).show()
            return
        }
        val response = ApiClient.get(this).sendTelegramBroadcast(
            TelegramSendRequest(f, text)
        )
        if (response.isSuccessful) {
            val sent = response.body()?.sent ?: 0
            // The second figure in the result is noTelegram, shown next to the sent count.
            val noTg = response.body()?.noTelegram ?: 0
            showResult("${getString(R.string.broadcast_result_sent_prefix)} ${toPersianDigits(sent)} — ${toPersianDigits(noTg)} ${getString(R.string.broadcast_result_no_telegram)}")
            binding.telegramText.setText("")
        } else {
            showError()
        }
    }

    private suspend fun sendSmsChannel(f: BroadcastFilters) {
        val isDiscount = binding.smsTypeSpinner.selectedItemPosition == 1
        val request: SmsSendRequest
        if (isDiscount) {
            // Without loaded codes the spinner has no entries, and indexing discountCodes below
            // would fail.
            if (discountCodes.isEmpty()) {
                Toast.makeText(this, getString(R.string.broadcast_no_discount_codes), Toast.LENGTH_SHORT).show()
                return
            }
            // The spinner position indexes discountCodes directly, which holds only while the
            // adapter was built from this same list.
            val code = discountCodes[binding.discountCodeSpinner.selectedItemPosition]
            // A discount SMS sends only the code's id and no message text; a free-text SMS sends
            // only the message.
            request = SmsSendRequest(filters = f, smsType = "discount", discountCodeId = code._id)
        } else {
            val text = binding.smsFreeText.text.toString().trim()
            if (text.isEmpty()) {
                Toast.makeText(this, getString(R.string.broadcast_error_message), Toast.LENGTH_SHORT).show()
                return
            }
            request = SmsSendRequest(filters = f, message = text)
        }
        val response = ApiClient.get(this).sendSms(request)
        if (response.isSuccessful) {
            val total = response.body()?.total ?: 0
            showResult("${getString(R.string.broadcast_result_sent_prefix)} ${toPersianDigits(total)} ${getString(R.string.broadcast_result_person)}")
            // After a discount send the selected code stays, so only the free text is cleared.
            if (!isDiscount) binding.smsFreeText.setText("")
        } else {
            showError()
        }
    }

    private fun showResult(text: String) {
        binding.resultText.text = "✅ $text"
        binding.resultText.visibility = View.VISIBLE
    }

    private fun showError() {
        Toast.makeText(this, getString(R.string.admin_error_generic), Toast.LENGTH_SHORT).show()
    }

    // ────────── History ──────────

    private fun loadHistory() {
        // Cancelling the previous load keeps a slow response for an old channel from overwriting
        // the list after a tab switch.
        historyJob?.cancel()
        historyJob = lifecycleScope.launch {
            try {
                val service = ApiClient.get(this@AdminBroadcastActivity)
                when (currentChannel) {
                    "push" -> {
                        val resp = service.getPushHistory()
                        // isSuccessful is not checked: a response with no body renders as an empty
                        // list and shows the empty-state text.
                        renderPushHistory(resp.body() ?: emptyList())
                    }
                    "telegram" -> {
                        val resp = service.getTelegramHistory()
                        renderTelegramHistory(resp.body() ?: emptyList())
                    }
                    else -> {
                        val resp = service.getSmsHistory()
                        renderSmsHistory(resp.body() ?: emptyList())
                    }
                }
            } catch (_: Exception) {
                // A failed load clears the old cards and shows the empty-state text.
                binding.historyContainer.removeAllViews()
                binding.historyEmptyText.visibility = View.VISIBLE
            }
        }
    }

    private fun renderSmsHistory(items: List<SmsHistoryItem>) {
        binding.historyContainer.removeAllViews()
        binding.historyEmptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // At most 30 cards are built, but the empty-state flag above uses the full list.
        items.take(30).forEach { item ->
            val label = item.relatedUser?.name ?: "—"
            val detail = item.message ?: ""
            binding.historyContainer.addView(buildHistoryCard(label, detail))
        }
    }

    private fun renderTelegramHistory(items: List<TelegramHistoryItem>) {
        binding.historyContainer.removeAllViews()
        binding.historyEmptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        items.take(30).forEach { item ->
            val label = item.recipient?.name ?: "—"
            val detail = item.message ?: ""
            binding.historyContainer.addView(buildHistoryCard(label, detail))
        }
    }

    private fun renderPushHistory(items: List<PushHistoryItem>) {
        binding.historyContainer.removeAllViews()
        binding.historyEmptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        items.take(30).forEach { item ->
            val label = item.recipient?.name ?: "—"
            // Push entries join title and body with a dash; each missing part becomes an empty
            // string.
            val detail = "${item.title ?: ""} — ${item.body ?: ""}"
            binding.historyContainer.addView(buildHistoryCard(label, detail))
        }
    }

    /**
     * Builds a full-width vertical card with a bold label and a muted detail line capped at two
     * lines, with an 8dp gap below each card.
     */
    private fun buildHistoryCard(label: String, detail: String): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(12), dp(10), dp(12), dp(10))
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(8) }
            layoutParams = lp
        }
        card.addView(TextView(this).apply {
            text = label
            setTextColor(ContextCompat.getColor(this@AdminBroadcastActivity, R.color.colorTextPrimary))
            textSize = 13f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        })
        card.addView(TextView(this).apply {
            text = detail
            setTextColor(ContextCompat.getColor(this@AdminBroadcastActivity, R.color.colorTextMuted))
            textSize = 11.5f
            maxLines = 2
            setPadding(0, dp(4), 0, 0)
        })
        return card
    }

    private fun toPersianDigits(n: Int): String {
        val persian = "۰۱۲۳۴۵۶۷۸۹"
        // Replaces each digit character with the one at the same index in the digit string and
        // leaves other characters such as a minus sign as they are. For 305 the characters at
        // indexes 3, 0 and 5 are joined.
        return n.toString().map { if (it.isDigit()) persian[it - '0'] else it }.joinToString("")
    }

    /**
     * Converts dp to pixels and truncates toward zero. At density 2.0, dp(12) is 24; at 1.5, dp(5)
     * is 7.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
