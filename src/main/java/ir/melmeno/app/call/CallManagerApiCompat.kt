/*
 * Gathers static wrappers around Android platform constructors and calls: audio focus,
 * MediaRecorder, notifications, RenderNode, ICU date formatting and screen capture callbacks. Java
 * callers can use them through @JvmStatic. Each member forwards straight to the platform API with
 * no API-level check of its own, so callers must handle version guarding. The noOp members do
 * nothing and return Unit.
 */
package ir.melmeno.app.call

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.content.Context
import android.graphics.RenderNode
import android.icu.text.SimpleDateFormat
import android.icu.util.ULocale
import android.media.AudioFocusRequest
import android.media.MediaRecorder
import ir.melmeno.app.ui.recruit.RecruitExamActivity
import java.util.concurrent.Executor

public object CallManagerApiCompat {
  @JvmStatic
  fun newAudioFocusRequestBuilder(usageClass: Int): AudioFocusRequest.Builder =
      AudioFocusRequest.Builder(usageClass)

  @JvmStatic
  fun newMediaRecorder(context: Context): MediaRecorder = MediaRecorder(context)

  /**
   * The returned executor runs tasks on the main thread and can be passed to
   * registerScreenCapture.
   */
  @JvmStatic
  fun getMainExecutor(activity: RecruitExamActivity): Executor =
      activity.mainExecutor

  @JvmStatic
  fun noOp() = Unit

  @JvmStatic
  fun noOp1() = Unit

  @JvmStatic
  fun unregisterScreenCapture(activity: RecruitExamActivity,
      screenCapture: Activity.ScreenCaptureCallback): Unit =
      activity.unregisterScreenCaptureCallback(screenCapture)

  @JvmStatic
  fun noOp2() = Unit

  /**
   * Callbacks arrive on the given executor. The same callback instance must later go to
   * unregisterScreenCapture to remove it.
   */
  @JvmStatic
  fun registerScreenCapture(activity: RecruitExamActivity, executor: Executor,
      screenCapture: Activity.ScreenCaptureCallback): Unit =
      activity.registerScreenCaptureCallback(executor, screenCapture)

  @JvmStatic
  fun noOp3() = Unit

  @JvmStatic
  fun noOp4() = Unit

  @JvmStatic
  fun newNotificationBuilder(context: Context, channelId: String): Notification.Builder =
      Notification.Builder(context, channelId)

  @JvmStatic
  fun newNotificationChannel(channelId: String, name: CharSequence,
      importance: Int): NotificationChannel = NotificationChannel(channelId, name, importance)

  @JvmStatic
  fun newRenderNode(name: String): RenderNode = RenderNode(name)

  /**
   * The locale can come from newULocale, which parses an ICU locale ID string.
   */
  @JvmStatic
  fun newSimpleDateFormat(pattern: String, locale: ULocale): SimpleDateFormat =
      SimpleDateFormat(pattern, locale)

  @JvmStatic
  fun newULocale(localeID: String): ULocale = ULocale(localeID)
}
