/*
 * Checks which state TestimonialActivity shows: a form for a student with an advisor and no
 * pending testimonial, or a message otherwise. The first test sends a testimonial and finds one
 * pending record holding the message and the advisor's name. The second clears the advisor, then
 * restores it and adds a pending testimonial, checking the message shown each time.
 */
package ir.melmeno.app.ui.student

import android.view.View
import android.widget.EditText
import android.widget.TextView
import ir.melmeno.app.AppTest
import ir.melmeno.app.R
import ir.melmeno.app.ui.plans.STUDENT_ID
import ir.melmeno.app.ui.plans.fromMe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import stubserver.Store
import stubserver.obj
import stubserver.s

/** A student with an advisor leaves a testimonial. */
class TestimonialTest : AppTest() {

    /**
     * Waits until the message or the form is visible. Returns the message text, or "form" when
     * only the form shows; the message wins if both are visible.
     */
    private fun stateOf(a: TestimonialActivity): String {
        val t = a.findViewById<TextView>(R.id.stateMessageText)!!
        waitFor("state") { t.visibility == View.VISIBLE || a.findViewById<View>(R.id.formContainer)!!.visibility == View.VISIBLE }
        return if (t.visibility == View.VISIBLE) t.text.toString() else "form"
    }

    @Test fun anEligibleStudentSendsATestimonialForReview() {
        val a = fromMe("ثبتِ نظر", TestimonialActivity::class.java)
        assertEquals("form", stateOf(a))
        a.findViewById<EditText>(R.id.messageInput)!!.setText("برنامه‌ریزی‌ها خیلی کمکم کرد")
        a.findViewById<View>(R.id.submitButton)!!.performClick()
        waitFor("sent") { a.findViewById<TextView>(R.id.stateMessageText)!!.text.toString() == a.getString(R.string.testimonial_success) }
        // single() also fails if more than one testimonial was saved for the student.
        val t = Store.list("testimonials") { it.s("studentId") == STUDENT_ID }.single()
        assertEquals("pending", t.s("status"))
        assertEquals("برنامه‌ریزی‌ها خیلی کمکم کرد", t.s("message"))
        // The record stores the advisor's name as well as the message.
        assertEquals("علی رضایی", t.s("advisorName"))
    }

    @Test fun noAdvisorOrAPendingTestimonialHidesTheForm() {
        Store.update("users", STUDENT_ID, obj("advisorId" to null))
        val a = fromMe("ثبتِ نظر", TestimonialActivity::class.java)
        assertEquals(a.getString(R.string.testimonial_not_eligible), stateOf(a))

        Store.update("users", STUDENT_ID, obj("advisorId" to "650000000000000000000002"))
        Store.insert("testimonials", obj("studentId" to STUDENT_ID, "type" to "text", "message" to "عالی", "status" to "pending"))
        // A second activity is built so the state is read again after the Store changes.
        val b = Robolectric.buildActivity(TestimonialActivity::class.java).setup().get()
        assertEquals(b.getString(R.string.testimonial_pending), stateOf(b))
    }
}
