/*
 * A text entry with a required _id and text; only createdAt may be null.
 */
package ir.melmeno.app.network.model

data class TextItem(val _id: String, val text: String, val createdAt: String?)
