package ir.melmeno.app.ui.main

import android.content.Context

import com.google.gson.JsonObject

import ir.melmeno.app.network.ApiResult
import ir.melmeno.app.ui.pomodoro.PomoState

// نام‌هایی که HomeFragment صدا می‌زند، روی تکه‌های Fetch*/confirmFirstContact/saveTipAction/PartSetter.

internal suspend fun profileD(c: Context): ApiResult = fetchProfile(c)
internal suspend fun storiesD(c: Context): ApiResult = fetchActiveStories(c)
internal suspend fun planD(c: Context): ApiResult = fetchPlanStatus(c)
internal suspend fun tipD(c: Context): ApiResult = fetchDailyTip(c)
internal suspend fun fcD(c: Context): ApiResult = fetchFirstContactPending(c)
internal suspend fun todayD(c: Context): ApiResult = fetchPomodoroTodayPlan(c)
internal suspend fun statsD(c: Context): ApiResult = fetchPomodoroStats(c)
internal suspend fun pomoDaysD(c: Context): ApiResult = fetchPomodoroDays(c)
internal suspend fun sheetsD(c: Context): ApiResult = fetchAnswerSheetSummary(c)
internal suspend fun icD(c: Context): ApiResult = fetchInstantConsultStatus(c)
internal suspend fun surveyD(c: Context): ApiResult = fetchPendingSurveys(c)

internal suspend fun saveTip(c: Context, tip: JsonObject) = saveTipAction(c, tip)

internal fun preparePartUpdate(plan: JsonObject, part: JsonObject): (PomoState) -> Unit = PartSetter(plan, part)

internal suspend fun alertAction(c: Context, fc: JsonObject, confirmed: Boolean, f: HomeFragment) =
    confirmFirstContact(c, fc, confirmed, f)
