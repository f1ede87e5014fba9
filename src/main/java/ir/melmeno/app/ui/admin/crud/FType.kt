/*
 * Input kinds a form field can take, from text to color.
 */
package ir.melmeno.app.ui.admin.crud

enum class FType { TEXT, MULTI, NUMBER, BOOL, SELECT, IMAGE, FILE, DATE, TIME, LINES, HTML, COLOR }
