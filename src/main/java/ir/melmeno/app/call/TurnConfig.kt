package ir.melmeno.app.call

import org.webrtc.PeerConnection

/**
 * سرورهای ICE تماس صوتی. هیچ آدرس TURN یا اعتبارنامه‌ای در کد نیامده؛ تا وقتی [URLS] خالی
 * است، فهرست خالی برمی‌گردد و فقط candidateهای مستقیم (host) ساخته می‌شوند.
 */
object TurnConfig {
    private val URLS: List<String> = emptyList()
    private const val USERNAME = ""
    private const val CREDENTIAL = ""

    fun getIceServers(): List<PeerConnection.IceServer> =
        if (URLS.isEmpty()) emptyList()
        else listOf(
            PeerConnection.IceServer.builder(URLS)
                .setUsername(USERNAME)
                .setPassword(CREDENTIAL)
                .createIceServer()
        )
}
