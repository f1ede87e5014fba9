package ir.melmeno.app.network.model

/** Percent values may be a Double, an Int or a numeric String; anything else gives 0.0. */
fun Any?.asPercentDouble(): Double =
    when (this) {
        is Double -> this
        is Int -> this.toDouble()
        is String -> this.toDoubleOrNull() ?: 0.0
        else -> 0.0
    }
