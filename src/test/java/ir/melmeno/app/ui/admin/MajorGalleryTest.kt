/*
 * Seeds one uploaded image into a major's gallery, adds a second through the file picker and
 * deletes the first. Each step is checked against the stored gallery array and the uploaded files.
 * gallery reads the stored paths as strings, in order.
 */
package ir.melmeno.app.ui.admin

import ir.melmeno.app.AppTest
import ir.melmeno.app.ui.admin.crud.openCrud
import ir.melmeno.app.ui.admin.crud.pickFile
import ir.melmeno.app.ui.admin.crud.pngBytes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.Store
import stubserver.Uploads
import stubserver.obj

/** A major's gallery gets an image added and one deleted. */
class MajorGalleryTest : AppTest() {

    @Test fun anImageIsAddedAndAnotherDeleted() {
        val old = Uploads.save(pngBytes(), "png")
        // The seeded image is the only entry in the gallery.
        Store.update("majors", "6560000000000000000e0001", obj("gallery" to listOf(old)))
        val list = openCrud(adminHome(), "majors")
        waitFor("majors") { shows(list, "پزشکی") }
        click(cardOf(list.window.decorView, "پزشکی"), "🖼 گالری")
        val g = follow(list, MajorGalleryActivity::class.java)
        waitFor("gallery") { shows(g, "🗑 حذف") }
        assertTrue(shows(g, "🖼 گالری — پزشکی"))

        click(g.window.decorView, "➕ افزودنِ عکس")
        pickFile(g, "campus.png", "image/png", pngBytes())
        waitFor("added") { gallery().size == 2 }
        // A new image is appended, so it is the second entry.
        val added = gallery()[1]
        // The stored path lies under /uploads/ and points to a non-empty file.
        assertTrue(added.startsWith("/uploads/") && Uploads.file(added)!!.length() > 0)
        waitFor("two shown") { texts(g.window.decorView).count { it == "🗑 حذف" } == 2 }

        // The first delete button belongs to the seeded image.
        click(g.window.decorView, "🗑 حذف")  // the first one, stored before
        positive()
        waitFor("deleted") { gallery().size == 1 }
        assertEquals(listOf(added), gallery())
        // Deleting from the gallery also removes the uploaded file.
        assertEquals(null, Uploads.file(old))
        waitFor("one shown") { texts(g.window.decorView).count { it == "🗑 حذف" } == 1 }
    }

    private fun gallery() = Store.get("majors", "6560000000000000000e0001")!!.getAsJsonArray("gallery").map { it.asString }
}
