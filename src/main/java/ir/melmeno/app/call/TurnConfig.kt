package ir.melmeno.app.call

import org.webrtc.PeerConnection

/**
 * سرورهای ICE تماس صوتی. هیچ آدرس TURN یا اعتبارنامه‌ای داده نشده، پس فهرست خالی است
 * و فقط candidateهای مستقیم (host) ساخته می‌شوند.
 */
object TurnConfig {
    fun getIceServers(): List<PeerConnection.IceServer> = emptyList()
}
