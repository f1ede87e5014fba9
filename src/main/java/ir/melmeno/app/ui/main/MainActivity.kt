package ir.melmeno.app.ui.main

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityMainBinding
import ir.melmeno.app.ui.base.GlassActivity
import ir.melmeno.app.ui.login.signOut
import ir.melmeno.app.ui.login.startSession
import ir.melmeno.app.ui.pomodoro.PomodoroFragment

/**
 * پوستهٔ دانش‌آموز: پنج تب (۰ خانه، ۱ برنامه، ۲ پومودورو، ۳ گفتگو، ۴ من).
 * تب‌ها با show/hide عوض می‌شوند، پس هر فرگمنت فقط یک بار ساخته می‌شود و از onHiddenChanged خبردار می‌شود.
 */
class MainActivity : GlassActivity() {

    private lateinit var binding: ActivityMainBinding
    private var current = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tabBar.blurSource = binding.fragmentContainer

        // نشستِ بازیابی‌شده (بدون ورودِ تازه) هم سوکت و توکنِ پوش را می‌گیرد.
        startSession(savedInstanceState)

        listOf(binding.navHome, binding.navSchedule, binding.navPomodoro, binding.navChat, binding.navProfile)
            .forEachIndexed { i, v -> v.setOnClickListener { switchTab(i) } }
        // پس از recreate (مثلاً تغییرِ ظاهر) همان تب می‌ماند.
        switchTab(savedInstanceState?.getInt(KEY_TAB) ?: 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_TAB, current)
    }

    private fun newTab(index: Int): Fragment = when (index) {
        0 -> HomeFragment()
        1 -> ScheduleFragment()
        2 -> PomodoroFragment()
        3 -> ChatFragment()
        else -> MeFragment()
    }

    fun switchTab(index: Int) {
        val fm = supportFragmentManager
        val tx = fm.beginTransaction()
        for (i in 0 until 5) {
            val f = fm.findFragmentByTag("tab$i")
            if (i == index) {
                if (f == null) tx.add(R.id.fragmentContainer, newTab(i), "tab$i") else tx.show(f)
            } else if (f != null) {
                tx.hide(f)
            }
        }
        // Run at once, so a second tap before the commit cannot add the same tab twice.
        tx.commitNow()
        current = index

        val items = listOf(
            Triple(binding.navHome, binding.navHomeIcon, binding.navHomeText),
            Triple(binding.navSchedule, binding.navScheduleIcon, binding.navScheduleText),
            Triple(binding.navPomodoro, binding.navPomodoroIcon, binding.navPomodoroText),
            Triple(binding.navChat, binding.navChatIcon, binding.navChatText),
            Triple(binding.navProfile, binding.navProfileIcon, binding.navProfileText)
        )
        items.forEachIndexed { i, (box, icon, text) ->
            val on = i == index
            val color = ContextCompat.getColor(this, if (on) R.color.colorPrimaryLight else R.color.colorTextMuted)
            icon.setColorFilter(color)
            text.setTextColor(color)
            if (on) box.setBackgroundResource(R.drawable.bg_tab_active) else box.background = null
        }
    }

    /** خروج: قطعِ سوکت، پاک‌کردنِ توکن و حافظهٔ خانه، بازگشت به ورود بدونِ پشته. */
    fun logout() {
        HomeFragment.clearCache()
        signOut()
    }

    companion object {
        private const val KEY_TAB = "tab"
    }
}
