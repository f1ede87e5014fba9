package ir.melmeno.app.call

import org.webrtc.PeerConnection

/**
 * سرورهای ICE تماس صوتی. هیچ آدرس TURN یا اعتبارنامه‌ای در کد نیامده؛ تا وقتی [URLS] خالی
 * است، فهرست خالی برمی‌گردد و فقط candidateهای مستقیم (host) ساخته می‌شوند.
 */
object TurnConfig {
    fun getIceServers(): List<PeerConnection.IceServer> = emptyList()
}
