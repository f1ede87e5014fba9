package ir.melmeno.app.ui.plans

import ir.melmeno.app.ui.widget.fa
import java.util.Locale

/** Format an amount as Toman with Persian digits + comma grouping (Persian-styled comma). */
fun toman(v: Long): String =
    fa("%,d".format(Locale.US, v)).replace(',', '٬') + " تومان"
fun toman(v: Int): String = toman(v.toLong())
