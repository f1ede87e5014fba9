/*
 * Builds a standard screen and sets it as the activity's content view. The screen has a header row
 * with a back button, a one-line title and a slot for action views, and below it the
 * refresh-scroll-content stack from scrollBody. The returned Screen holds handles to these parts
 * so callers can fill content, add header actions and drive the refresh layout.
 */
package ir.melmeno.app.ui.widget

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ir.melmeno.app.R

/**
 * Holds the views that glassScreen created; callers add their rows to content and their buttons to
 * headerActions.
 */
class Screen(
    val root: LinearLayout,
    val titleView: TextView,
    val headerActions: LinearLayout,
    val refresh: SwipeRefreshLayout,
    val scroll: ScrollView,
    val content: LinearLayout
)

/** Builds header (back, title, actions) + refresh > scroll > content and sets it as the content view. */
fun Activity.glassScreen(title: String, showBack: Boolean = true): Screen {
    val a = this
    /**
     * fitsSystemWindows keeps the header clear of the status bar.
     */
    val root = vbox().apply { fitsSystemWindows = true }
    val header = hbox().apply { setPadding(dp(12), dp(10), dp(12), dp(6)) }
    header.addView(ImageView(a).apply {
        setImageResource(R.drawable.ic_back)
        setBackgroundResource(R.drawable.bg_glass_round)
        contentDescription = "بازگشت"
        setPadding(dp(9), dp(9), dp(9), dp(9))
        // GONE rather than INVISIBLE, so the hidden button takes no space and the title moves to
        // the start.
        visibility = if (showBack) View.VISIBLE else View.GONE
        @Suppress("DEPRECATION")
        setOnClickListener { a.onBackPressed() }
    }, LinearLayout.LayoutParams(dp(38), dp(38)).also { it.marginEnd = dp(10) })
    val titleView = text(title, 18f, bold = true).apply {
        maxLines = 1; ellipsize = TextUtils.TruncateAt.END
        // Zero width with weight 1 lets the title take the leftover space, which pushes the
        // actions to the end and cuts a long title with an ellipsis.
        layoutParams = lp(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
    }
    header.addView(titleView)
    val actions = hbox()
    header.addView(actions, lp(ViewGroup.LayoutParams.WRAP_CONTENT))
    root.addView(header, lp())
    val (refresh, scroll, content) = scrollBody(a)
    /**
     * A height of 0 with weight 1 gives the body all the height left under the header.
     */
    root.addView(refresh, lp(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
    /**
     * This replaces any content view the activity already has.
     */
    setContentView(root)
    return Screen(root, titleView, actions, refresh, scroll, content)
}
@JvmName("glassScreenOf") fun glassScreen(a: Activity, title: String, showBack: Boolean = true) = a.glassScreen(title, showBack)
