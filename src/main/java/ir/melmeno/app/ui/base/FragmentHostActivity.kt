package ir.melmeno.app.ui.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import ir.melmeno.app.R
import ir.melmeno.app.databinding.ActivityFragmentHostBinding

/** Hosts one Fragment under a back button and a title. */
class FragmentHostActivity : GlassActivity() {

    companion object {
        fun start(ctx: Context, fragment: Class<out Fragment>, title: String) {
            val i = Intent(ctx, FragmentHostActivity::class.java)
                .putExtra("fragment", fragment.name)
                .putExtra("title", title)
            if (ctx !is Activity) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(i)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityFragmentHostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.hostTitle.text = intent.getStringExtra("title") ?: ""
        @Suppress("DEPRECATION")
        binding.hostBack.setOnClickListener { onBackPressed() }
        if (savedInstanceState == null) {
            val name = intent.getStringExtra("fragment") ?: return
            supportFragmentManager.beginTransaction()
                .replace(R.id.hostContainer, supportFragmentManager.fragmentFactory.instantiate(classLoader, name))
                .commit()
        }
    }
}
