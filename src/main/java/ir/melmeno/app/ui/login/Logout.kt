package ir.melmeno.app.ui.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import ir.melmeno.app.data.TokenStore
import ir.melmeno.app.network.SocketManager
import ir.melmeno.app.push.QuantumFirebaseMessagingService
import ir.melmeno.app.ui.widget.Notifier

/**
 * A home screen's start. A restored session skips LoginActivity's connect and token registration,
 * so both run here too (connect() returns the existing socket after a fresh login); on its first
 * open the screen asks for the notification permission.
 */
fun ComponentActivity.startSession(savedInstanceState: Bundle?) {
    SocketManager.connect(this)
    QuantumFirebaseMessagingService.registerCurrentToken(this)
    if (savedInstanceState == null) Notifier.askPermission(this)
}

/** Drops the socket and the token, then opens login on a new task. */
fun Activity.signOut() {
    SocketManager.disconnect(); TokenStore(this).clear()
    // Clearing the task keeps Back from returning to this dashboard after logout.
    startActivity(Intent(this, LoginActivity::class.java)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    finish()
}

/** The dashboards' exit button: asks, then [signOut]. */
fun Activity.confirmLogout() {
    AlertDialog.Builder(this)
        .setMessage("از حساب خارج می‌شوید؟")
        .setPositiveButton("خروج") { _, _ -> signOut() }
        .setNegativeButton("انصراف", null).show()
}
