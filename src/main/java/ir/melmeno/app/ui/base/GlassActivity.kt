package ir.melmeno.app.ui.base

import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import ir.melmeno.app.R

/** Base of the app's screens: stored light/dark mode, app backdrop and system bar colours. */
abstract class GlassActivity : FragmentActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // Before super.onCreate and before any resource is read.
        ThemePrefs.apply(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.drawable.bg_app)
        val bar = ContextCompat.getColor(this, R.color.systemBar)
        @Suppress("DEPRECATION")
        window.statusBarColor = bar
        @Suppress("DEPRECATION")
        window.navigationBarColor = bar
    }
}
