package ir.melmeno.app.ui.answersheet

// کالبکی بدون عمل
val ShowCorrectionAction: () -> Unit = {}
