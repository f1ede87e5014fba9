/*
 * Follows an advisor applicant through the documents gate, the training course and the final exam,
 * then through the admin's approval. call() acts as another user by sending OkHttp requests to
 * Server with a token from Tokens.issue. approveApplicant writes the approval and training
 * progress straight into Store. tap() matches text exactly where click() would also match a hint.
 * Each stage relaunches ApplicantActivity and checks both its text and the records in Store.
 */
package ir.melmeno.app.ui.recruit

import android.Manifest
import android.app.AlertDialog
import android.media.MediaPlayer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.plans.allOf
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.Server
import stubserver.Store
import stubserver.Tokens
import stubserver.Uploads
import stubserver.gson
import stubserver.obj
import stubserver.parseJson
import stubserver.s
import java.util.concurrent.TimeUnit

/**
 * Seeded ids: the applicant and admin users, and the video and pages training items.
 */
const val APPLICANT = "650000000000000000000004"
const val ADMIN = "650000000000000000000003"
const val VIDEO = "6500000000000000000e0001"
const val PAGES = "6500000000000000000e0002"

/** A call to the stand-in server as [userId] (the admin's side of a job); returns (status, body). */
fun call(method: String, path: String, userId: String, body: JsonObject? = null): Pair<Int, JsonElement?> {
    // A GET gets no body. Any other method without a body sends an empty JSON object, because
    // OkHttp rejects PUT and POST with a null body.
    val rb = (body ?: if (method == "GET") null else JsonObject())?.let { gson.toJson(it).toRequestBody("application/json".toMediaType()) }
    val req = Request.Builder().url("${Server.url}/$path").method(method, rb)
        .header("Authorization", "Bearer ${Tokens.issue(userId)}")
    // use closes the response. The body is parsed as JSON and returned with the status code.
    OkHttpClient().newCall(req.build()).execute().use { r -> return r.code to parseJson(r.body!!.string()) }
}

/** Test-only setup: the applicant's documents approved (and, with [trained], every training item completed). */
fun approveApplicant(trained: Boolean = false) {
    Store.update("users", APPLICANT, obj("docsApproved" to true))
    // The completed, 100% progress for both items is what keeps the exam closed or opens it in the
    // tests below.
    if (trained) for (id in listOf(VIDEO, PAGES))
        Store.insert("recruitProgress", obj("userId" to APPLICANT, "itemId" to id, "pct" to 100, "completed" to true, "watched" to 60))
}

/** Taps the view whose text is exactly [label] (a hint text may mention the same words). */
fun tap(root: View, label: String) =
    allOf(root, TextView::class.java).first { it.text.toString() == label && it.isShown }.performClick()

/** The advisor applicant's documents gate, training course and final exam. */
class RecruitTest : AppTest() {

    // This applicant's progress record for one training item, or null before any is written.
    private fun progress(id: String) = Store.find("recruitProgress") { it.s("userId") == APPLICANT && it.s("itemId") == id }

    @Test fun theCourseOpensOnlyOnceTheAdminApprovesTheDocuments() {
        val a = follow(login("applicant"), ApplicantActivity::class.java)
        // Before approval the course request is refused. The screen explains that the documents
        // are under review and offers a button to the site.
        waitFor("403 message") { shows(a, "در حال بررسی") }
        assertTrue(shows(a, "باز کردن سایت"))

        val (code, _) = call("PUT", "api/verification/6500000000000000000e0201/verify", ADMIN)
        assertEquals(200, code)
        // Partial progress on the pages item: page 0 read, 33%, not completed. The item must then
        // show "continue", while the untouched video shows "start".
        Store.insert("recruitProgress", obj("userId" to APPLICANT, "itemId" to PAGES, "pages" to listOf(0), "pct" to 33, "completed" to false))

        val b = follow(launch(), ApplicantActivity::class.java)
        waitFor("training list") { shows(b, "آشنایی با مشاوره") }
        assertTrue(shows(b, "آیین‌نامه") && shows(b, "شروع") && shows(b, "ادامه") && shows(b, "جزوه · ۳ صفحه"))
        // The exam stays closed until every item is completed.
        click(b.window.decorView, "رفتن به آزمون")
        // With an incomplete item, the exam button only shows a toast asking the applicant to
        // finish the training first.
        assertEquals("اول همه‌ی آموزش‌ها را کامل کنید", ShadowToast.getTextOfLatestToast())
        assertEquals(true, Store.get("users", APPLICANT)!!.get("docsApproved").asBoolean)
    }

    @Test fun aVideoLessonCountsWhatWasWatchedAndSendsASkipBack() {
        approveApplicant()
        val home = follow(login("applicant"), ApplicantActivity::class.java)
        waitFor("training list") { shows(home, "آشنایی با مشاوره") }
        click(home.window.decorView, "شروع")
        val t = follow(home, TrainingViewerActivity::class.java)
        waitFor("player") { allOf(t.window.decorView, VideoView::class.java).isNotEmpty() }
        val vv = allOf(t.window.decorView, VideoView::class.java).single()
        // The prepared callback is fired by hand with a fresh MediaPlayer, so the viewer starts
        // tracking playback.
        shadowOf(vv).onPreparedListener.onPrepared(MediaPlayer())

        // Ten seconds of playback, half a second at a time; the 10 s beat reports it.
        repeat(20) { vv.seekTo(vv.currentPosition + 500); ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS) }
        waitFor("beat") { shows(t, "پیشرفت: ۱۶٪") }
        // The beat must record 10 watched seconds, within 0.01.
        assertEquals(10.0, progress(VIDEO)!!.get("watched").asDouble, 0.01)

        // Jumping ahead is sent back to the furthest watched point.
        vv.seekTo(50_000)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // A jump to 50 s must be pulled back to the furthest watched point. 10,500 ms allows for
        // one more 500 ms step.
        assertTrue(vv.currentPosition <= 10_500)
    }

    @Test fun theExamTakesEachKindOfAnswerAndTheAdminMakesTheApplicantAnAdvisor() {
        approveApplicant(trained = true)
        // Granting RECORD_AUDIO lets the recording start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val home = follow(login("applicant"), ApplicantActivity::class.java)
        waitFor("exam button") { shows(home, "رفتن به آزمون") }
        click(home.window.decorView, "رفتن به آزمون")
        val x = follow(home, RecruitExamActivity::class.java)
        waitFor("questions") { shows(x, "ثبت آزمون") }
        val root = x.window.decorView

        click(root, "همان شب")
        allOf(root, EditText::class.java).single().setText("با او درباره‌ی موانع صحبت می‌کنم")
        click(root, "شروع ضبط")
        // The shadowed recorder writes nothing: put the recording where it was asked to go.
        val rec = x.javaClass.getDeclaredField("recFile").apply { isAccessible = true }.get(x) as java.io.File
        rec.writeBytes(byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112))
        Thread.sleep(1100)
        click(root, "پایان ضبط")
        assertTrue(shows(x, "پاسخ صوتی ضبط شد"))
        // The submit label is matched exactly, then the confirmation dialog's positive button
        // sends the exam.
        tap(root, "ثبت آزمون")
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Success closes the exam screen. The relaunched home must then show the attempt as
        // waiting for review.
        waitFor("submitted") { x.isFinishing }
        val back = follow(launch(), ApplicantActivity::class.java)
        waitFor("exam status") { shows(back, "در انتظار بررسی") }

        val at = Store.find("advisorExamAttempts") { it.s("userId") == APPLICANT }!!
        assertEquals("submitted", at.s("status"))
        // One multiple-choice question answered correctly gives a score of 1.
        assertEquals(1L, at.get("multipleChoiceScore").asLong)
        // Answers are keyed by type. If two answers shared a type, the last one would win.
        val answers = at.getAsJsonArray("answers").map { it.asJsonObject }.associateBy { it.s("type") }
        assertEquals("با او درباره‌ی موانع صحبت می‌کنم", answers["written"]!!.s("writtenAnswer"))
        // The voice answer must name a file that reached Uploads.
        assertNotNull(Uploads.file(answers["voice"]!!.s("voiceAnswerFile")))

        // The admin sees it pending and approves it with a work field: the applicant becomes an advisor.
        val list = call("GET", "api/advisor-exam", ADMIN).second!!.asJsonArray.map { it.asJsonObject }
        assertEquals("pending", list.single().s("status"))
        assertEquals("رضا کریمی", list.single().getAsJsonObject("applicant").s("name"))
        // Approving with a work field must turn the applicant's role into advisor. The relaunched
        // home must then report the approval.
        assertEquals(200, call("PUT", "api/advisor-exam/${at.s("_id")}/approve", ADMIN, obj("workField" to "ریاضی")).first)
        assertEquals("advisor", Store.get("users", APPLICANT)!!.s("role"))
        val done = follow(launch(), ApplicantActivity::class.java)
        waitFor("approval") { shows(done, "آزمون شما تأیید شد") }
    }
}
