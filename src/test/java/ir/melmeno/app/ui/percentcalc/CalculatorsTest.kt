/*
 * Drives the two offline calculators opened from Home's tiles and checks what they render. The
 * percent test types a score, reads both formatted percentages, then forces the empty-total error.
 * The rank test fills every subject input through the view binding and computes both scores, then
 * the rank range. It checks the tabs' contrast before and after switching field.
 */
package ir.melmeno.app.ui.percentcalc

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityRankEstimateBinding
import ir.melmeno.app.ui.main.openTile
import ir.melmeno.app.ui.plans.all
import ir.melmeno.app.ui.student.RankEstimateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The two local calculators on Home's tiles. */
class CalculatorsTest : AppTest() {

    @Test fun percentWithNegativeMarkingAndTheEmptyTotalError() {
        val a = openTile("درصدگیر", PercentCalculatorActivity::class.java)
        a.requireViewById<EditText>(R.id.pcTotalInput).setText("10")
        a.requireViewById<EditText>(R.id.pcCorrectInput).setText("6")
        a.requireViewById<EditText>(R.id.pcWrongInput).setText("2")
        a.requireViewById<View>(R.id.pcCalcButton).performClick()
        // With 6 right and 2 wrong out of 10, the expected values match taking a third off for
        // each wrong answer: (6 − 2/3)/10 = 53.3%, against a raw 6/10 = 60%. Each result is
        // Persian digits plus the Arabic percent sign inside a left-to-right isolate, so the whole
        // string must match, marks included.
        assertEquals("\u2066۵۳.۳\u066a\u2069", a.requireViewById<android.widget.TextView>(R.id.pcPercentText).text.toString())
        assertEquals("\u2066۶۰\u066a\u2069", a.requireViewById<android.widget.TextView>(R.id.pcRawPercentText).text.toString())
        assertEquals(View.VISIBLE, a.requireViewById<View>(R.id.pcResultsRow).visibility)

        // A total of 0 must be refused with the total error toast.
        a.requireViewById<EditText>(R.id.pcTotalInput).setText("0")
        a.requireViewById<View>(R.id.pcCalcButton).performClick()
        assertEquals(a.getString(R.string.pcalc_error_total), ShadowToast.getTextOfLatestToast())
    }

    @Test fun rankRangeFromRecordsAndKonkurScores() {
        val a = openTile("تخمین رتبه", RankEstimateActivity::class.java)
        // Rebuilding the binding from the content view's first child lets the test reach the views
        // the activity inflated.
        val b = ActivityRankEstimateBinding.bind(a.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        val tabs = listOf(b.tabMath, b.tabExperimental, b.tabHumanities)
        assertTrue(tabs.all { contrast(it) >= 4.5 })
        all<EditText>(b.finalSubjectsContainer).forEach { it.setText("18") }
        b.calcFinalButton.performClick()
        all<EditText>(b.konkurSubjectsContainer).forEach { it.setText("30") }
        b.calcKonkurButton.performClick()
        assertEquals("تراز سوابق تحصیلی: ۶۶۰۰", b.finalResultText.text.toString())
        assertEquals("تراز آزمون سراسری: ۷۳۰۰", b.konkurResultText.text.toString())
        // The rank button is enabled only once both scores exist.
        assertTrue(b.calcRankButton.isEnabled)
        b.calcRankButton.performClick()
        assertEquals(View.VISIBLE, b.rankResultBox.visibility)
        assertEquals("۷۴۵۵۳ تا ۱۷۳۹۵۷", b.rankRangeText.text.toString())
        // The sub text must end with the experimental field's name, because that tab is in force
        // before any tab is tapped.
        assertTrue(b.rankSubText.text.toString().endsWith(a.getString(R.string.rank_estimate_field_experimental)))
        b.tabMath.performClick()
        assertTrue(tabs.all { contrast(it) >= 4.5 })
    }
}
