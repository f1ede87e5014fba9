/*
 * Lets an admin list, add, activate or deactivate, and delete survey questions through the API
 * client, and rebuilds the list from the server after every change. onCreate fills the two
 * spinners, wires the add button and pull-to-refresh, then calls loadQuestions. loadQuestions
 * fetches the questions, and renderList turns each one into a card that buildCard assembles in
 * code. Each card's buttons call toggleActive, or confirmDelete and then deleteQuestion. These and
 * addQuestion run their request in lifecycleScope and, on success, call loadQuestions again
 * instead of editing the cards already shown. A non-success response and a thrown exception each
 * show their own toast.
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
import ir.melmeno.app.databinding.ActivityAdminSurveyQuestionsBinding
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.CreateSurveyQuestionRequest
import ir.melmeno.app.network.model.SurveyQuestionItem
import ir.melmeno.app.network.model.UpdateSurveyQuestionActiveRequest
import ir.melmeno.app.ui.base.GlassActivity
import kotlin.text.toIntOrNull
import kotlinx.coroutines.launch

class AdminSurveyQuestionsActivity : GlassActivity() {

    private lateinit var binding: ActivityAdminSurveyQuestionsBinding

    /**
     * Values sent to the server are picked by spinner position, so each list must keep the same
     * order as the labels given to its spinner in onCreate. For example, type position 1 shows the
     * text label and sends "text".
     */
    private val typeValues = listOf("rating", "text", "boolean")
    private val appliesToValues = listOf("self", "phone")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminSurveyQuestionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.newTypeSpinner.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            listOf(
                getString(R.string.survey_type_rating),
                getString(R.string.survey_type_text),
                getString(R.string.survey_type_boolean)
            )
        )

        binding.newAppliesToSpinner.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            listOf(
                getString(R.string.survey_applies_self),
                getString(R.string.survey_applies_phone)
            )
        )

        // The order field starts at 0, the same value addQuestion falls back to for unusable input
        // and restores after a successful create.
        binding.newOrderInput.setText("0")

        binding.addButton.setOnClickListener { addQuestion() }
        binding.swipeRefresh.setOnRefreshListener { loadQuestions() }

        loadQuestions()
    }

    private fun loadQuestions() {
        // The indicator is turned on here, so it also shows on the first load and on reloads after
        // a change, not only when the user pulls. The finally block turns it off on success, error
        // response and exception alike.
        binding.swipeRefresh.isRefreshing = true
        lifecycleScope.launch {
            try {
                // A client is obtained for each request, with this activity as the context.
                val api = ApiClient.get(this@AdminSurveyQuestionsActivity)
                val res = api.getSurveyQuestions()
                if (res.isSuccessful) {
                    // A successful response with no body is rendered as an empty list, which shows
                    // the empty-state text.
                    renderList(res.body() ?: emptyList())
                } else {
                    Toast.makeText(
                        this@AdminSurveyQuestionsActivity,
                        getString(R.string.admin_error_generic),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@AdminSurveyQuestionsActivity,
                    getString(R.string.login_error_network),
                    Toast.LENGTH_SHORT
                ).show()
            } finally {
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun renderList(items: List<SurveyQuestionItem>) {
        // Every load removes all existing cards and adds fresh ones, so a card never outlives the
        // list it came from.
        binding.emptyStateText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        binding.itemsContainer.removeAllViews()
        for (q in items) binding.itemsContainer.addView(buildCard(q))
    }

    /**
     * Any type other than "text" or "boolean", including an unrecognized one, is labeled as
     * rating.
     */
    private fun typeLabel(type: String): String = when (type) {
        "text" -> getString(R.string.survey_type_text)
        "boolean" -> getString(R.string.survey_type_boolean)
        else -> getString(R.string.survey_type_rating)
    }

    /**
     * Only "phone" gets the phone label; every other value is shown as self.
     */
    private fun appliesLabel(appliesTo: String): String =
        getString(if (appliesTo == "phone") R.string.survey_applies_phone else R.string.survey_applies_self)

    private fun buildCard(item: SurveyQuestionItem): View {
        // A null flag counts as active; only an explicit false marks the question inactive. That
        // choice sets the status text and color and decides which toggle button the card offers.
        val isActive = item.active != false

        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_card)
            setPadding(dp(14), dp(12), dp(14), dp(12))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(10) }
        }

        val header = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        header.addView(TextView(this).apply {
            text = item.text
            setTextColor(ContextCompat.getColor(context, R.color.colorTextPrimary))
            textSize = 13f
            // Zero width with weight 1 lets the question text take all remaining width, so the
            // status label stays at the end of the row.
            layoutParams = LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f
            )
        })
        header.addView(TextView(this).apply {
            text = getString(if (isActive) R.string.survey_status_active else R.string.survey_status_inactive)
            setTextColor(
                ContextCompat.getColor(
                    context,
                    if (isActive) R.color.colorGreen else R.color.colorRed
                )
            )
            textSize = 10.5f
        })
        card.addView(header)

        card.addView(TextView(this).apply {
            text = "${typeLabel(item.type)}  •  ${appliesLabel(item.appliesTo)}  •  " +
                    "${getString(R.string.survey_order_label)}: ${(item.order ?: 0).toPersianDigits()}"
            setTextColor(ContextCompat.getColor(context, R.color.colorTextMuted))
            textSize = 11f
            setPadding(0, dp(6), 0, 0)
        })

        val actions = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(10) }
        }
        actions.addView(buildActionButton(
            text = getString(if (isActive) R.string.survey_action_deactivate else R.string.survey_action_activate),
            colorRes = if (isActive) R.color.colorRed else R.color.colorGreen
        ) { toggleActive(item, !isActive) })
        actions.addView(buildActionButton(
            text = getString(R.string.admin_action_delete),
            colorRes = R.color.colorRed
        ) { confirmDelete(item) })
        card.addView(actions)

        return card
    }

    /**
     * Builds an outlined button: the text and the 1dp border share colorRes, while the fill is
     * colorBgInput with 8dp corners. onClick is wrapped so callers pass a plain lambda.
     */
    private fun buildActionButton(text: String, colorRes: Int, onClick: () -> Unit): TextView =
        TextView(this).apply {
            this.text = text
            textSize = 11f
            setPadding(dp(10), dp(6), dp(10), dp(6))
            val color = ContextCompat.getColor(context, colorRes)
            setTextColor(color)
            background = android.graphics.drawable.GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.colorBgInput))
                cornerRadius = dp(8).toFloat()
                setStroke(dp(1), color)
            }
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { marginEnd = dp(6) }
            setOnClickListener { onClick() }
        }

    private fun addQuestion() {
        val text = binding.newTextInput.text.toString().trim()
        // Only empty or whitespace-only text is rejected, and the trimmed text is what gets sent.
        if (text.isEmpty()) {
            Toast.makeText(this, getString(R.string.quotes_error_empty), Toast.LENGTH_SHORT).show()
            return
        }
        val type = typeValues[binding.newTypeSpinner.selectedItemPosition]
        val appliesTo = appliesToValues[binding.newAppliesToSpinner.selectedItemPosition]
        // Empty, non-numeric or out-of-Int-range input, such as "abc" or "99999999999", becomes 0,
        // while "-3" is kept as -3.
        val order = binding.newOrderInput.text.toString().toIntOrNull() ?: 0

        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdminSurveyQuestionsActivity)
                val res = api.createSurveyQuestion(
                    CreateSurveyQuestionRequest(text, type, order, appliesTo)
                )
                if (res.isSuccessful) {
                    // The inputs are cleared only after a successful create, so a failed attempt
                    // keeps what was typed. The spinner selections are kept either way.
                    binding.newTextInput.setText("")
                    binding.newOrderInput.setText("0")
                    // The new question appears only through this full reload, not by adding a card
                    // locally.
                    loadQuestions()
                } else {
                    Toast.makeText(
                        this@AdminSurveyQuestionsActivity,
                        getString(R.string.admin_error_generic),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@AdminSurveyQuestionsActivity,
                    getString(R.string.login_error_network),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun toggleActive(item: SurveyQuestionItem, newActive: Boolean) {
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdminSurveyQuestionsActivity)
                val res = api.toggleSurveyQuestionActive(
                    item._id,
                    UpdateSurveyQuestionActiveRequest(newActive)
                )
                if (res.isSuccessful) {
                    loadQuestions()
                } else {
                    Toast.makeText(
                        this@AdminSurveyQuestionsActivity,
                        getString(R.string.admin_error_generic),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@AdminSurveyQuestionsActivity,
                    getString(R.string.login_error_network),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun confirmDelete(item: SurveyQuestionItem) {
        // Deletion runs only from the positive button; the negative button has no listener and
        // just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.admin_action_delete))
            .setMessage(getString(R.string.quotes_delete_confirm))
            .setPositiveButton(getString(R.string.exam_confirm_yes)) { _, _ ->
                deleteQuestion(item)
            }
            .setNegativeButton(getString(R.string.exam_confirm_no), null)
            .show()
    }

    private fun deleteQuestion(item: SurveyQuestionItem) {
        lifecycleScope.launch {
            try {
                val api = ApiClient.get(this@AdminSurveyQuestionsActivity)
                // Questions are deleted by their _id. A success triggers a reload, so the removed
                // card disappears only once the server list comes back.
                val res = api.deleteSurveyQuestion(item._id)
                if (res.isSuccessful) {
                    loadQuestions()
                } else {
                    Toast.makeText(
                        this@AdminSurveyQuestionsActivity,
                        getString(R.string.admin_error_generic),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@AdminSurveyQuestionsActivity,
                    getString(R.string.login_error_network),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Each digit of the decimal string picks the character at index (digit − '0') in the
     * ten-character table, so 3 takes index 3. Other characters, such as a minus sign, pass
     * through unchanged, so -5 keeps its sign.
     */
    private fun Int.toPersianDigits(): String =
        toString().map { if (it.isDigit()) "۰۱۲۳۴۵۶۷۸۹"[it - '0'] else it }.joinToString("")

    /**
     * Converts dp to pixels using the screen density and truncates the result. For example, at
     * density 2.75, dp(14) is 38.5 and becomes 38.
     */
    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()
}
