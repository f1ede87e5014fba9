/*
 * Declares the app's HTTP contract with its backend as one Retrofit interface, grouped by feature
 * from sign-in through admin tools, exams and testimonials. Retrofit builds the implementation at
 * runtime, so the annotations alone fix each call's verb, path, query and body. Model types cross
 * the wire through whatever converter that Retrofit instance was built with. Paths are relative
 * with no leading slash, so they resolve beneath the base URL and keep any path it ends in. Every
 * method is suspend and returns Response<T>: an HTTP error status does not throw, so callers check
 * isSuccessful and a possibly null body, while transport failures still throw.
 */
package ir.melmeno.app.network

import ir.melmeno.app.network.model.AdminAccount
import ir.melmeno.app.network.model.AdminToggleResponse
import ir.melmeno.app.network.model.AdminUser
import ir.melmeno.app.network.model.AdvisorBankInfoRequest
import ir.melmeno.app.network.model.AdvisorChatContact
import ir.melmeno.app.network.model.AdvisorProfile
import ir.melmeno.app.network.model.AdvisorReviewCard
import ir.melmeno.app.network.model.AdvisorStudentSummary
import ir.melmeno.app.network.model.AnalysisRequest
import ir.melmeno.app.network.model.AnswerSheetDetail
import ir.melmeno.app.network.model.AnswerSheetSummary
import ir.melmeno.app.network.model.AssignAdvisorRequest
import ir.melmeno.app.network.model.CallLogRequest
import ir.melmeno.app.network.model.CallLogResponse
import ir.melmeno.app.network.model.ChangePasswordRequest
import ir.melmeno.app.network.model.ChangePasswordResponse
import ir.melmeno.app.network.model.ChatDoc
import ir.melmeno.app.network.model.ChecklistRequest
import ir.melmeno.app.network.model.CompleteRegisterRequest
import ir.melmeno.app.network.model.CreateAdminRequest
import ir.melmeno.app.network.model.CreateDiscountCodeRequest
import ir.melmeno.app.network.model.CreateExamRequest
import ir.melmeno.app.network.model.CreateReviewRequest
import ir.melmeno.app.network.model.CreateScheduleRequest
import ir.melmeno.app.network.model.CreateSurveyQuestionRequest
import ir.melmeno.app.network.model.CreateTestimonialRequest
import ir.melmeno.app.network.model.DiscountCodeFull
import ir.melmeno.app.network.model.DiscountCodeSummary
import ir.melmeno.app.network.model.Exam
import ir.melmeno.app.network.model.ExamAttempt
import ir.melmeno.app.network.model.FaqItem
import ir.melmeno.app.network.model.FcmTokenRequest
import ir.melmeno.app.network.model.FcmTokenResponse
import ir.melmeno.app.network.model.ForgotPasswordRequestOtpRequest
import ir.melmeno.app.network.model.ForgotPasswordResetRequest
import ir.melmeno.app.network.model.GenerateSettlementRequest
import ir.melmeno.app.network.model.LoginRequest
import ir.melmeno.app.network.model.LoginResponse
import ir.melmeno.app.network.model.MajorDetail
import ir.melmeno.app.network.model.MajorSummary
import ir.melmeno.app.network.model.MarkPaidRequest
import ir.melmeno.app.network.model.MotivationalQuoteResponse
import ir.melmeno.app.network.model.NationalIdRequest
import ir.melmeno.app.network.model.PendingReview
import ir.melmeno.app.network.model.Plan
import ir.melmeno.app.network.model.PublicAdvisor
import ir.melmeno.app.network.model.PushBroadcastRequest
import ir.melmeno.app.network.model.PushBroadcastResponse
import ir.melmeno.app.network.model.PushHistoryItem
import ir.melmeno.app.network.model.QuestionFull
import ir.melmeno.app.network.model.QuestionSummary
import ir.melmeno.app.network.model.RateReviewRequest
import ir.melmeno.app.network.model.RecipientCountResponse
import ir.melmeno.app.network.model.RequestOtpRequest
import ir.melmeno.app.network.model.ResetPasswordResponse
import ir.melmeno.app.network.model.SavedTip
import ir.melmeno.app.network.model.ScheduleDetail
import ir.melmeno.app.network.model.ScheduleSummary
import ir.melmeno.app.network.model.SendMessageRequest
import ir.melmeno.app.network.model.SendMessageResponse
import ir.melmeno.app.network.model.SendTelegramRequest
import ir.melmeno.app.network.model.SettlementDetail
import ir.melmeno.app.network.model.SettlementSummary
import ir.melmeno.app.network.model.SimpleMessageResponse
import ir.melmeno.app.network.model.SmsHistoryItem
import ir.melmeno.app.network.model.SmsSendRequest
import ir.melmeno.app.network.model.SmsSendResponse
import ir.melmeno.app.network.model.StudentAttemptsResponse
import ir.melmeno.app.network.model.StudentProfile
import ir.melmeno.app.network.model.StudentReportRequest
import ir.melmeno.app.network.model.SubmitAnswerSheetRequest
import ir.melmeno.app.network.model.SubmitAnswerSheetResponse
import ir.melmeno.app.network.model.SubmitExamRequest
import ir.melmeno.app.network.model.SubmitExamResponse
import ir.melmeno.app.network.model.SubmitSurveyRequest
import ir.melmeno.app.network.model.SupportChatDetail
import ir.melmeno.app.network.model.SupportChatReplyRequest
import ir.melmeno.app.network.model.SupportChatSummary
import ir.melmeno.app.network.model.SurveyPendingResponse
import ir.melmeno.app.network.model.SurveyQuestionItem
import ir.melmeno.app.network.model.SurveySettingsResponse
import ir.melmeno.app.network.model.TelegramHistoryItem
import ir.melmeno.app.network.model.TelegramSendRequest
import ir.melmeno.app.network.model.TelegramSendResponse
import ir.melmeno.app.network.model.TestimonialsMineResponse
import ir.melmeno.app.network.model.TextItem
import ir.melmeno.app.network.model.TextItemRequest
import ir.melmeno.app.network.model.UpdateAccountRequest
import ir.melmeno.app.network.model.UpdateDiscountCodeRequest
import ir.melmeno.app.network.model.UpdatePermissionsRequest
import ir.melmeno.app.network.model.UpdatePlanRequest
import ir.melmeno.app.network.model.UpdatePlanResponse
import ir.melmeno.app.network.model.UpdateSurveyQuestionActiveRequest
import ir.melmeno.app.network.model.VerifyOtpRequest
import ir.melmeno.app.network.model.VerifyOtpResponse
import ir.melmeno.app.network.model.WaitlistRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

// ═══════════════════════════════════════════════════════════════
// Retrofit Interface — هر Endpoint = یه تابع suspend
// suspend = اجرا تو Coroutine (برای Background Thread)
// Response<T> = دریافت T + اطلاعات HTTP (کد ۲۰۰/۴۰۱/...)
// ═══════════════════════════════════════════════════════════════
interface ApiService {

    // ══════════════ Auth ══════════════

    @POST("api/auth/login")
    suspend fun login(@Body req: LoginRequest): Response<LoginResponse>

    /**
     * Opens the three-step sign-up. This call asks for an OTP, registerVerifyOtp confirms it, and
     * registerComplete finishes it. Only a plain message comes back, so success has to be judged
     * from the HTTP status.
     */
    @POST("api/auth/register/request-otp")
    suspend fun registerRequestOtp(@Body req: RequestOtpRequest): Response<SimpleMessageResponse>

    /**
     * Second sign-up step, between registerRequestOtp and registerComplete. Unlike the first step,
     * it answers with a typed VerifyOtpResponse rather than a bare message.
     */
    @POST("api/auth/register/verify-otp")
    suspend fun registerVerifyOtp(@Body req: VerifyOtpRequest): Response<VerifyOtpResponse>

    /**
     * The final sign-up step answers with the same LoginResponse type as login, so a finished
     * registration can be handled by the code that handles a sign-in.
     */
    @POST("api/auth/register/complete")
    suspend fun registerComplete(@Body req: CompleteRegisterRequest): Response<LoginResponse>

    /**
     * Password recovery takes two calls. This one asks for the OTP, and forgotPasswordReset then
     * completes the reset.
     */
    @POST("api/auth/forgot-password/request-otp")
    suspend fun forgotPasswordRequestOtp(@Body req: ForgotPasswordRequestOtpRequest): Response<SimpleMessageResponse>

    /**
     * Answers with only a SimpleMessageResponse rather than a LoginResponse, so the outcome is
     * read from the status and message.
     */
    @POST("api/auth/forgot-password/reset")
    suspend fun forgotPasswordReset(@Body req: ForgotPasswordResetRequest): Response<SimpleMessageResponse>

    /**
     * Hands the device's FCM token to the server. It sits under the auth prefix but is its own
     * call, separate from login and registration.
     */
    @POST("api/auth/fcm-token")
    suspend fun registerFcmToken(@Body req: FcmTokenRequest): Response<FcmTokenResponse>

    // ══════════════ Student Profile ══════════════

    // ارسال کد ملی
    @POST("api/student/national-id")
    suspend fun submitNationalId(@Body req: NationalIdRequest): Response<SimpleMessageResponse>

    /**
     * Read-only fetch of the student profile. The two PUTs below change the account fields and the
     * password through separate endpoints.
     */
    @GET("api/student/profile")
    suspend fun getStudentProfile(): Response<StudentProfile>

    /**
     * Answers with only a message, not the updated profile, so fresh values have to be read back
     * with getStudentProfile.
     */
    @PUT("api/student/account")
    suspend fun updateStudentAccount(@Body req: UpdateAccountRequest): Response<SimpleMessageResponse>

    /**
     * Unlike updateStudentAccount, this answers with its own ChangePasswordResponse type rather
     * than SimpleMessageResponse.
     */
    @PUT("api/student/change-password")
    suspend fun changeStudentPassword(@Body req: ChangePasswordRequest): Response<ChangePasswordResponse>

    // ══════════════ Plans & Advisors ══════════════

    @GET("api/plans")
    suspend fun getPlans(): Response<List<Plan>>

    /**
     * Joins the advisor waitlist. It shares the api/plans prefix with getPlans but sends a
     * WaitlistRequest body.
     */
    @POST("api/plans/waitlist")
    suspend fun joinAdvisorWaitlist(@Body req: WaitlistRequest): Response<SimpleMessageResponse>

    /**
     * Passing null, the default, makes Retrofit omit the field parameter entirely, so the request
     * is just api/plans/advisors/list. An empty string would instead be sent as field= with no
     * value.
     */
    @GET("api/plans/advisors/list")
    suspend fun getPublicAdvisors(@Query("field") field: String? = null): Response<List<PublicAdvisor>>

    // ══════════════ Chat (شاگرد) ══════════════

    @GET("api/chat/my-chat")
    suspend fun getMyChat(): Response<ChatDoc>

    /**
     * Sends one message into the chat that getMyChat reads. Its reply type, SendMessageResponse,
     * is shared with markChatSeen.
     */
    @POST("api/chat/send")
    suspend fun sendMessage(@Body req: SendMessageRequest): Response<SendMessageResponse>

    /**
     * Carries no body, no path id and no query, so nothing in the request itself names which chat
     * is marked as seen.
     */
    @POST("api/chat/seen")
    suspend fun markChatSeen(): Response<SendMessageResponse>

    // ══════════════ Messages (SMS History) ══════════════

    // ارسال SMS
    @POST("api/sms/send")
    suspend fun sendSms(@Body req: SmsSendRequest): Response<SmsSendResponse>

    /**
     * A null filter is left out of the query, meaning "any". hasAdvisor travels as text, not as a
     * Boolean, so its value must match what the server expects.
     */
    @GET("api/sms/recipients-count")
    suspend fun getRecipientsCount(
        @Query("role") role: String,
        @Query("grade") grade: String?,
        @Query("field") field: String?,
        @Query("hasAdvisor") hasAdvisor: String?
    ): Response<RecipientCountResponse>

    /**
     * Past SMS sends. This, getRecipientsCount and getActiveDiscountCodes all sit under api/sms
     * alongside sendSms.
     */
    @GET("api/sms/history")
    suspend fun getSmsHistory(): Response<List<SmsHistoryItem>>

    /**
     * Returns the short DiscountCodeSummary form, while the admin discount-code endpoints further
     * down return DiscountCodeFull.
     */
    @GET("api/sms/active-discount-codes")
    suspend fun getActiveDiscountCodes(): Response<List<DiscountCodeSummary>>

    // ══════════════ Admin Users ══════════════

    @GET("api/admin/users")
    suspend fun getAdminUsers(): Response<List<AdminUser>>

    /**
     * The id is substituted into {id} and URL-encoded by Retrofit. The PUT sends no body, and the
     * reply comes back as a ResetPasswordResponse.
     */
    @PUT("api/admin/users/{id}/reset-password")
    suspend fun resetUserPassword(@Path("id") id: String): Response<ResetPasswordResponse>

    /**
     * Uses the same id path segment as the reset-password call above, but with DELETE, and answers
     * with only a message.
     */
    @DELETE("api/admin/users/{id}")
    suspend fun deleteAdminUser(@Path("id") id: String): Response<SimpleMessageResponse>

    // ══════════════ Telegram Broadcast ══════════════

    @POST("api/sms/send-telegram")
    suspend fun sendTelegramBroadcast(@Body req: TelegramSendRequest): Response<TelegramSendResponse>

    /**
     * Telegram broadcasts live under api/sms like SMS history, but they have their own send and
     * history endpoints and their own item types.
     */
    @GET("api/sms/telegram-history")
    suspend fun getTelegramHistory(): Response<List<TelegramHistoryItem>>

    // ══════════════ Calls (تماس‌های ثبت‌شده) ══════════════

    // ثبت تماس جدید
    @POST("api/calls")
    suspend fun logCall(@Body req: CallLogRequest): Response<CallLogResponse>

    // ══════════════ Daily Tips (نکته روز + Daily Tip Bookmarks) ══════════════

    @GET("api/daily-tip")
    suspend fun getDailyTips(): Response<List<TextItem>>

    /**
     * Creating a tip answers with the created TextItem, so a caller can add it to a list already
     * loaded by getDailyTips without fetching again.
     */
    @POST("api/daily-tip")
    suspend fun createDailyTip(@Body req: TextItemRequest): Response<TextItem>

    /**
     * Deletes the tip itself. Removing a bookmark is a different call, deleteSavedTip, on the
     * my-saved path.
     */
    @DELETE("api/daily-tip/{id}")
    suspend fun deleteDailyTip(@Path("id") id: String): Response<SimpleMessageResponse>

    /**
     * Bookmarked tips come back as SavedTip, a different type from the TextItem tips above. The
     * two my-saved/{id} calls below act on the entries of this list.
     */
    @GET("api/daily-tip/my-saved")
    suspend fun getSavedTips(): Response<List<SavedTip>>

    @DELETE("api/daily-tip/my-saved/{id}")
    suspend fun deleteSavedTip(@Path("id") id: String): Response<SimpleMessageResponse>

    /**
     * A PUT with no body, so the request does not say whether the star should be set or cleared.
     * The result comes back only as a message.
     */
    @PUT("api/daily-tip/my-saved/{id}/star")
    suspend fun starSavedTip(@Path("id") id: String): Response<SimpleMessageResponse>

    // ══════════════ Quotes (جملات انگیزشی) ══════════════

    @GET("api/motivational-quotes")
    suspend fun getQuotes(): Response<List<TextItem>>

    /**
     * Quotes share TextItem and TextItemRequest with daily tips, so the same models carry both
     * kinds of text.
     */
    @POST("api/motivational-quotes")
    suspend fun createQuote(@Body req: TextItemRequest): Response<TextItem>

    /**
     * Among these text endpoints, only quotes have an update call. Daily tips can only be created
     * and deleted.
     */
    @PUT("api/motivational-quotes/{id}")
    suspend fun updateQuote(@Path("id") id: String, @Body req: TextItemRequest): Response<TextItem>

    @DELETE("api/motivational-quotes/{id}")
    suspend fun deleteQuote(@Path("id") id: String): Response<SimpleMessageResponse>
    /**
     * A POST rather than a GET. Its body defaults to an empty map, so callers can call it with no
     * arguments, and any entries given are serialized as the request body.
     */
    @POST("api/motivational-quotes/next")
    suspend fun getNextMotivationalQuote(@Body body: Map<String, String> = emptyMap()): Response<MotivationalQuoteResponse>
    // ══════════════ Schedule (برنامه ریزی) ══════════════

    @GET("api/schedule")
    suspend fun getSchedules(): Response<List<ScheduleSummary>>

    /**
     * The list above gives summaries only. The full ScheduleDetail for one schedule comes from
     * this call, and it is also what the checklist, report and create calls below answer with.
     */
    @GET("api/schedule/{id}")
    suspend fun getScheduleDetail(@Path("id") id: String): Response<ScheduleDetail>

    /**
     * Checklist and student report are separate PUTs on the same schedule id. Each returns the
     * updated ScheduleDetail, which can replace a copy already held.
     */
    @PUT("api/schedule/{id}/checklist")
    suspend fun updateChecklist(@Path("id") id: String, @Body req: ChecklistRequest): Response<ScheduleDetail>

    /**
     * Sends only the StudentReportRequest body, separate from the checklist, so updating one does
     * not send the other.
     */
    @PUT("api/schedule/{id}/student-report")
    suspend fun updateStudentReport(@Path("id") id: String, @Body req: StudentReportRequest): Response<ScheduleDetail>

    /**
     * Create answers with the new ScheduleDetail, while delete below answers with only a message.
     */
    @POST("api/schedule")
    suspend fun createSchedule(@Body req: CreateScheduleRequest): Response<ScheduleDetail>

    @DELETE("api/schedule/{id}")
    suspend fun deleteSchedule(@Path("id") id: String): Response<SimpleMessageResponse>

    // ══════════════ Advisor (مشاوران) ══════════════

    @GET("api/chat/advisor/contacts")
    suspend fun getAdvisorContacts(): Response<List<AdvisorChatContact>>

    /**
     * Lists students under api/advisor, whereas getAdvisorContacts above lists chat partners under
     * the chat prefix.
     */
    @GET("api/advisor/students")
    suspend fun getAdvisorStudents(): Response<List<AdvisorStudentSummary>>

    /**
     * The Kotlin parameter is studentId, but the annotation binds it to {id'}. The annotation
     * name, not the parameter name, has to match the path placeholder. The path is under the admin
     * prefix even though the method sits in this section.
     */
    @POST("api/admin/students/{id}/assign-advisor")
    suspend fun assignAdvisor(@Path("id") studentId: String, @Body req: AssignAdvisorRequest): Response<SimpleMessageResponse>

    @GET("api/advisor/me")
    suspend fun getAdvisorProfile(): Response<AdvisorProfile>

    /**
     * Same path and ChatDoc type as getMyChat. The only difference in the request is the required
     * studentId query.
     */
    @GET("api/chat/my-chat")
    suspend fun getChatFor(@Query("studentId") studentId: String): Response<ChatDoc>

    /**
     * Bank details go in the AdvisorBankInfoRequest body, with no id in the path, and the reply is
     * only a message.
     */
    @PUT("api/advisor/bank-info")
    suspend fun updateAdvisorBankInfo(@Body req: AdvisorBankInfoRequest): Response<SimpleMessageResponse>

    /**
     * advisorId fills the {advisorId} placeholder. The reply is a list of AdvisorReviewCard, not
     * the PendingReview type used by the moderation calls.
     */
    @GET("api/reviews/advisor/{advisorId}")
    suspend fun getAdvisorReviews(@Path("advisorId") advisorId: String): Response<List<AdvisorReviewCard>>

    /**
     * Uses the same api/answersheet/{id} path that getSheetDetail reads, but with DELETE.
     */
    @DELETE("api/answersheet/{id}")
    suspend fun deleteSheet(@Path("id") id: String): Response<SimpleMessageResponse>

    /**
     * Fetches FAQ entries from the plain api/faq path. Nothing in the request limits them to
     * advisors.
     */
    @GET("api/faq")
    suspend fun getAdvisorFaq(): Response<List<FaqItem>>

    // ══════════════ Settlement (تسویه حساب مشاوران) ══════════════

    @GET("api/settlement")
    suspend fun getSettlements(): Response<List<SettlementSummary>>

    @GET("api/settlement/{id}")
    suspend fun getSettlementDetail(@Path("id") id: String): Response<SettlementDetail>

    /**
     * Generating answers with the new SettlementDetail directly, so no follow-up
     * getSettlementDetail call is needed to show it.
     */
    @POST("api/settlement/generate")
    suspend fun generateSettlement(@Body req: GenerateSettlementRequest): Response<SettlementDetail>

    /**
     * Marking a settlement paid needs a MarkPaidRequest body alongside the id, and the reply is
     * only a message.
     */
    @PUT("api/settlement/{id}/mark-paid")
    suspend fun markSettlementPaid(@Path("id") id: String, @Body req: MarkPaidRequest): Response<SimpleMessageResponse>

    // ══════════════ Push Broadcast (ارسال نوتیف همگانی — ادمین) ══════════════

    @POST("api/push/broadcast")
    suspend fun sendPushBroadcast(@Body req: PushBroadcastRequest): Response<PushBroadcastResponse>

    /**
     * Lists past push broadcasts, while the send call above returns a PushBroadcastResponse for a
     * single send.
     */
    @GET("api/push/broadcast-history")
    suspend fun getPushHistory(): Response<List<PushHistoryItem>>

    // ══════════════ Support Chat — پشتیبانی (ادمین) ══════════════

    @GET("api/support-chat/admin/all")
    suspend fun getSupportChats(@Query("category") category: String): Response<List<SupportChatSummary>>

    /**
     * Fetches the full chat by id. The reply and close calls below return the same
     * SupportChatDetail, so a screen can refresh from their responses.
     */
    @GET("api/support-chat/admin/{id}")
    suspend fun getSupportChatDetail(@Path("id") id: String): Response<SupportChatDetail>

    /**
     * The reply text travels in the body, and the answer is the whole updated SupportChatDetail
     * rather than just the new message.
     */
    @POST("api/support-chat/admin/{id}/message")
    suspend fun sendSupportChatReply(@Path("id") id: String, @Body req: SupportChatReplyRequest): Response<SupportChatDetail>

    /**
     * A PUT to the close path with no body. The resulting chat, including its status, comes back
     * as SupportChatDetail, so the status should be read from there rather than assumed.
     */
    @PUT("api/support-chat/admin/{id}/close")
    suspend fun toggleSupportChatStatus(@Path("id") id: String): Response<SupportChatDetail>

    // ══════════════ Answer Sheet ══════════════

    @GET("api/answersheet/my-sheets")
    suspend fun getMySheets(): Response<List<AnswerSheetSummary>>

    /**
     * Fetches the detail of one sheet by id, while getMySheets above returns summaries.
     */
    @GET("api/answersheet/{id}")
    suspend fun getSheetDetail(@Path("id") id: String): Response<AnswerSheetDetail>

    /**
     * Submission takes no id in the path. Everything about the sheet travels in
     * SubmitAnswerSheetRequest.
     */
    @POST("api/answersheet/submit")
    suspend fun submitAnswerSheet(@Body req: SubmitAnswerSheetRequest): Response<SubmitAnswerSheetResponse>

    /**
     * There is no {id} in the path, so which sheet is sent to Telegram has to be named inside
     * SendTelegramRequest.
     */
    @POST("api/answersheet/send-telegram")
    suspend fun sendSheetToTelegram(@Body req: SendTelegramRequest): Response<SimpleMessageResponse>

    // ══════════════ Majors ══════════════

    @GET("api/majors/active")
    suspend fun getActiveMajors(@Query("field") field: String? = null): Response<List<MajorSummary>>

    /**
     * Unlike getActiveMajors, whose optional field filter Retrofit drops when it is null, the
     * detail call needs the id.
     */
    @GET("api/majors/{id}")
    suspend fun getMajorDetail(@Path("id") id: String): Response<MajorDetail>

    // ══════════════ Questions ══════════════

    @GET("api/questions")
    suspend fun getQuestions(
        @Query("field") field: String,
        @Query("grade") grade: String,
        @Query("subject") subject: String
    ): Response<List<QuestionSummary>>

    /**
     * Same GET and same three required queries as getQuestions, for example
     * field=a&grade=b&subject=c in both. Only the declared result type differs, so the same kind
     * of response is decoded into QuestionFull instead of QuestionSummary.
     */
    @GET("api/questions")
    suspend fun getQuestionsFull(
        @Query("field") field: String,
        @Query("grade") grade: String,
        @Query("subject") subject: String
    ): Response<List<QuestionFull>>

    // ══════════════ Survey (نظرسنجی) ══════════════
    @GET("api/survey/my-pending")
    suspend fun getMyPendingSurvey(): Response<SurveyPendingResponse>

    /**
     * The survey id goes in the path and the answers travel in SubmitSurveyRequest.
     */
    @POST("api/survey/{id}/submit")
    suspend fun submitSurvey(@Path("id") id: String, @Body req: SubmitSurveyRequest): Response<SimpleMessageResponse>

    @GET("api/survey/settings")
    suspend fun getSurveySettings(): Response<SurveySettingsResponse>

    /**
     * This admin-side list is separate from getMyPendingSurvey, which returns a
     * SurveyPendingResponse for the current user.
     */
    @GET("api/survey/questions")
    suspend fun getSurveyQuestions(): Response<List<SurveyQuestionItem>>

    /**
     * Creation answers with a SimpleMessageResponse, not the created item, so getSurveyQuestions
     * has to be called again to see it.
     */
    @POST("api/survey/questions")
    suspend fun createSurveyQuestion(@Body req: CreateSurveyQuestionRequest): Response<SimpleMessageResponse>

    /**
     * This PUT sends an UpdateSurveyQuestionActiveRequest body, so the wanted state is stated in
     * the request, unlike the body-less admin toggles below.
     */
    @PUT("api/survey/questions/{id}")
    suspend fun toggleSurveyQuestionActive(@Path("id") id: String, @Body req: UpdateSurveyQuestionActiveRequest): Response<SimpleMessageResponse>

    @DELETE("api/survey/questions/{id}")
    suspend fun deleteSurveyQuestion(@Path("id") id: String): Response<SimpleMessageResponse>

    // ══════════════ Admin Access (دسترسی) ══════════════
    @GET("api/admin-access/admins")
    suspend fun getLimitedAdmins(): Response<List<AdminAccount>>

    /**
     * Creates an admin. getLimitedAdmins above lists them, and this call answers with only a
     * message.
     */
    @POST("api/admin-access/admins")
    suspend fun createAdmin(@Body req: CreateAdminRequest): Response<SimpleMessageResponse>

    /**
     * Permissions are sent in an UpdatePermissionsRequest body, keyed by the admin id in the path.
     */
    @PUT("api/admin-access/admins/{id}/permissions")
    suspend fun updateAdminPermissions(@Path("id") id: String, @Body req: UpdatePermissionsRequest): Response<SimpleMessageResponse>

    /**
     * The request carries only the id, so it cannot say which state is wanted. The resulting state
     * is reported in AdminToggleResponse.
     */
    @PUT("api/admin-access/admins/{id}/toggle-active")
    suspend fun toggleAdminActive(@Path("id") id: String): Response<AdminToggleResponse>

    /**
     * Same shape as toggle-active, on the super flag, and it shares the same reply type.
     */
    @PUT("api/admin-access/admins/{id}/toggle-super")
    suspend fun toggleAdminSuper(@Path("id") id: String): Response<AdminToggleResponse>

    @DELETE("api/admin-access/admins/{id}")
    suspend fun deleteAdmin(@Path("id") id: String): Response<SimpleMessageResponse>

    // ══════════════ Discount Codes (کد تخفیف) ══════════════
    @GET("api/discount-codes")
    suspend fun getDiscountCodes(): Response<List<DiscountCodeFull>>

    /**
     * Create and update both answer with the saved DiscountCodeFull, which can replace a local
     * copy.
     */
    @POST("api/discount-codes")
    suspend fun createDiscountCode(@Body req: CreateDiscountCodeRequest): Response<DiscountCodeFull>

    @PUT("api/discount-codes/{id}")
    suspend fun updateDiscountCode(@Path("id") id: String, @Body req: UpdateDiscountCodeRequest): Response<DiscountCodeFull>

    /**
     * Delete answers with only a message, unlike create and update above.
     */
    @DELETE("api/discount-codes/{id}")
    suspend fun deleteDiscountCode(@Path("id") id: String): Response<SimpleMessageResponse>

    // ══════════════ Reviews ══════════════

    @GET("api/reviews/pending")
    suspend fun getPendingReviews(): Response<List<PendingReview>>

    /**
     * A PUT with no body. Only the review id in the path identifies what is approved.
     */
    @PUT("api/reviews/{id}/approve")
    suspend fun approveReview(@Path("id") id: String): Response<SimpleMessageResponse>

    @DELETE("api/reviews/{id}")
    suspend fun deleteReview(@Path("id") id: String): Response<SimpleMessageResponse>

    /**
     * The path names no advisor, so whatever identifies the reviewed party has to be inside
     * CreateReviewRequest.
     */
    @POST("api/reviews")
    suspend fun createReview(@Body req: CreateReviewRequest): Response<SimpleMessageResponse>

    /**
     * Rating sends a RateReviewRequest body, while like and dislike below send nothing but the id.
     */
    @POST("api/reviews/{id}/rate")
    suspend fun rateReview(@Path("id") id: String, @Body req: RateReviewRequest): Response<SimpleMessageResponse>

    @POST("api/reviews/{id}/like")
    suspend fun likeReview(@Path("id") id: String): Response<SimpleMessageResponse>

    @POST("api/reviews/{id}/dislike")
    suspend fun dislikeReview(@Path("id") id: String): Response<SimpleMessageResponse>

    // ══════════════ Exam ══════════════

    @GET("api/exam/attempts/mine")
    suspend fun getMyExamAttempts(): Response<List<ExamAttempt>>

    @GET("api/exam")
    suspend fun getExams(): Response<List<Exam>>

    /**
     * Exam detail comes back as the same Exam type that getExams lists.
     */
    @GET("api/exam/{id}")
    suspend fun getExamDetail(@Path("id") id: String): Response<Exam>

    /**
     * Submission answers with a SubmitExamResponse. Past attempts are listed separately by
     * getMyExamAttempts.
     */
    @POST("api/exam/{id}/submit")
    suspend fun submitExam(@Path("id") id: String, @Body req: SubmitExamRequest): Response<SubmitExamResponse>

    @POST("api/exam")
    suspend fun createExam(@Body req: CreateExamRequest): Response<SimpleMessageResponse>

    /**
     * Fetches a given student's attempts by studentId. They come wrapped in
     * StudentAttemptsResponse rather than a bare list as in getMyExamAttempts.
     */
    @GET("api/exam/student/{studentId}/attempts")
    suspend fun getStudentExamAttempts(@Path("studentId") studentId: String): Response<StudentAttemptsResponse>

    /**
     * The path takes an attempt id, not an exam id, and the analysis text travels in
     * AnalysisRequest.
     */
    @PUT("api/exam/attempts/{attemptId}/analysis")
    suspend fun updateAttemptAnalysis(@Path("attemptId") attemptId: String, @Body req: AnalysisRequest): Response<SimpleMessageResponse>
    // ══════════════ Plans (ادمین) ══════════════
    @PUT("api/plans/{name}")
    suspend fun updatePlan(@Path("name") name: String, @Body req: UpdatePlanRequest): Response<UpdatePlanResponse>

    // ══════════════ Testimonials ══════════════
    @POST("api/testimonials/mine")
    suspend fun submitTestimonial(@Body req: CreateTestimonialRequest): Response<SimpleMessageResponse>

    /**
     * The POST and this GET share api/testimonials/mine. The GET returns a
     * TestimonialsMineResponse object rather than a list.
     */
    @GET("api/testimonials/mine")
    suspend fun getMyTestimonials(): Response<TestimonialsMineResponse>
}
