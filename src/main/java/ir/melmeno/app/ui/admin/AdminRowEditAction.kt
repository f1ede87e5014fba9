package ir.melmeno.app.ui.admin

/** دکمهٔ «ویرایش» هر ردیف: همان [onEdit] را اجرا می‌کند. */
class AdminRowEditAction(private val onEdit: () -> Unit) : () -> Unit {
    /**
     * Wraps nothing around onEdit; each invoke runs it exactly once.
     */
    override fun invoke() = onEdit()
}
