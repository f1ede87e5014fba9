package ir.melmeno.app.call

import android.util.Base64
import android.util.Log
import ir.melmeno.app.network.ApiClient
import ir.melmeno.app.network.model.CallLogRequest
import java.io.File

/**
 * Mixes both recorded PCM streams into a WAV (if requested), deletes the temp
 * files and reports the finished call to the server.
 */
internal suspend fun CallManager.uploadCallLog(
    shouldMix: Boolean,
    localF: File?,
    remoteF: File?,
    sampleRate: Int,
    channels: Int,
    target: String,
    startedAtMs: Long,
    duration: Int,
    status: String
) {
    // Both values stay null when mixing is off or yields no audio, so the call is still logged,
    // just without a recording.
    var audioBase64: String? = null
    var audioFormat: String? = null
    if (shouldMix) {
        val wavBytes = mixPcmToWav(localF, remoteF, sampleRate, channels)
        Log.d("CallManager", "mixPcmToWav result: ${wavBytes?.size ?: "null"} bytes")
        // 44 bytes is the bare WAV header; anything not larger carries no audio
        if (wavBytes != null && wavBytes.size > 44) {
            audioBase64 = Base64.encodeToString(wavBytes, Base64.NO_WRAP)
            audioFormat = "wav"
        }
    }
    // The temp files are removed only after mixing has read them, and they are deleted whether or
    // not the upload below succeeds.
    localF?.delete()
    remoteF?.delete()
    try {
        val service = ApiClient.get(appContext)
        val request = CallLogRequest(
            target,
            isoFormat(startedAtMs),
            isoFormat(System.currentTimeMillis()),
            duration,
            status,
            audioBase64,
            audioFormat
        )
        service.logCall(request)
    } catch (e: Exception) {
        Log.e("CallManager", "خطا در ثبت تماس روی سرور", e)
    }
}
