/*
 * Declares the server's HTTP calls for profiles, portfolios, likes and matches, media messages,
 * premium credits, certification, the session and safety checks. Each path is relative to the base
 * URL of the Retrofit instance that creates the service. Most calls name the acting profile in the
 * segment after profiles, and ids go into path segments, where Retrofit percent-encodes them.
 * Uploads are multipart, and their file parts set their own filename. Paged lists take an integer
 * offset segment and a fulldata query number.
 */
package profile.api

import okhttp3.RequestBody
import mobi.zalmerix.smax.entity.ActionBI
import mobi.zalmerix.smax.entity.ActionResult
import mobi.zalmerix.smax.entity.AddPictureResult
import mobi.zalmerix.smax.entity.AddPortfolioPictureResult
import mobi.zalmerix.smax.entity.CertificationRequestResult
import mobi.zalmerix.smax.entity.Config
import mobi.zalmerix.smax.entity.CreditsConsume
import mobi.zalmerix.smax.entity.CreditsResult
import mobi.zalmerix.smax.entity.DislikeProfilesList
import mobi.zalmerix.smax.entity.DislikeProfilesResult
import mobi.zalmerix.smax.entity.Feedback
import mobi.zalmerix.smax.entity.InspirationQuestionSent
import mobi.zalmerix.smax.entity.InspirationResult
import mobi.zalmerix.smax.entity.NearProfile
import mobi.zalmerix.smax.entity.OtherProfileChatStatus
import mobi.zalmerix.smax.entity.Portfolio
import mobi.zalmerix.smax.entity.PortfolioItem
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.ProfileBase
import mobi.zalmerix.smax.entity.ProfileDeleteReason
import mobi.zalmerix.smax.entity.ProfileSelf
import mobi.zalmerix.smax.entity.Report
import mobi.zalmerix.smax.entity.ResultSet
import mobi.zalmerix.smax.entity.SafetyData
import mobi.zalmerix.smax.entity.SafetyNonceResult
import mobi.zalmerix.smax.entity.SendAudioResult
import mobi.zalmerix.smax.entity.SendVideoResult
import mobi.zalmerix.smax.entity.SwitchAvatarResult
import mobi.zalmerix.smax.entity.Transaction
import mobi.zalmerix.smax.entity.VideoMetas
import mobi.zalmerix.smax.entity.Visitor
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit service for profile endpoints; each method is a suspend function whose Continuation
 * receives the HTTP Response, so non-2xx statuses arrive as responses rather than thrown errors.
 */
interface ProfileApi {
    @POST("profiles/{profileId}/authorization/{toProfileId}/portfolio-photo")
    suspend fun authorizePortfolioPhoto(@Path("profileId") profileId: String?, @Path("toProfileId") toProfileId: String?): Response<ActionResult>

    /**
     * Uses the same endpoint as sendAction; this one decodes the answer as ProfileSelf, while
     * sendAction leaves the body typed as Any.
     */
    @POST("profiles/{profileId}/action")
    suspend fun sendActionWithProfile(@Path("profileId") profileId: String?, @Body actionBI: ActionBI?): Response<ProfileSelf>

    /**
     * The part name closes its own quote and adds a filename attribute, so the Content-Disposition
     * header reads name="audio"; filename="audio.mp4" and the server receives a file upload.
     */
    @Multipart
    @POST("profiles/{profileId}/audio/{toProfileId}")
    suspend fun sendAudio(@Path("profileId") profileId: String?, @Path("toProfileId") toProfileId: String?, @Part("audio\"; filename=\"audio.mp4") audio: RequestBody?): Response<SendAudioResult>

    /**
     * type and itemId are separate segments, so a slash inside itemId is percent-encoded rather
     * than starting a new segment.
     */
    @DELETE("profiles/{profileId}/portfolio/{type}/{itemId}")
    suspend fun deletePortfolioItem(@Path("profileId") profileId: String?, @Path("type") type: String?, @Path("itemId") itemId: String?): Response<ActionResult>

    @POST("profiles/{profileId}/unregistration-reason")
    suspend fun unregister(@Path("profileId") profileId: String?, @Body profileDeleteReason: ProfileDeleteReason?): Response<Any>

    /**
     * Takes a second profile id and answers with a Portfolio; getPortfolioItems takes no second id
     * and answers with a bare list of items.
     */
    @GET("profiles/{profileId}/portfolio/{otherProfileId}/show/all")
    suspend fun getFullPortfolio(@Path("profileId") profileId: String?, @Path("otherProfileId") otherProfileId: String?): Response<Portfolio>

    @GET("profiles/{profileId}/portfolio/all")
    suspend fun getPortfolioItems(@Path("profileId") profileId: String?): Response<List<PortfolioItem>>

    /**
     * DELETE on the same path that authorizePortfolioPhoto POSTs to.
     */
    @DELETE("profiles/{profileId}/authorization/{toProfileId}/portfolio-photo")
    suspend fun deletePortfolioPhotoAuthorization(@Path("profileId") profileId: String?, @Path("toProfileId") toProfileId: String?): Response<ActionResult>

    /**
     * DELETE on the path that purchasePremium POSTs to; both decode a CreditsResult.
     */
    @DELETE("profiles/{profileId}/premium/{serverProduct}")
    suspend fun deletePremium(@Path("profileId") profileId: String?, @Path("serverProduct") serverProduct: String?): Response<CreditsResult>

    /**
     * A non-2xx answer still comes back as a Response, with errorBody holding what the server sent
     * instead of VideoMetas.
     */
    @GET("profiles/{profileId}/video/{videoId}/meta")
    suspend fun getVideoMeta(@Path("profileId") profileId: String?, @Path("videoId") videoId: String?): Response<VideoMetas>

    /**
     * Uses the same part-name trick as sendAudio, so the part goes out with the filename
     * picture.jpg whatever the image data is.
     */
    @Multipart
    @POST("profiles/{profileId}/photo/{toProfileId}")
    suspend fun addPicture(@Path("profileId") profileId: String?, @Path("toProfileId") toProfileId: String?, @Part("photo\"; filename=\"picture.jpg\" ") photo: RequestBody?): Response<AddPictureResult>

    /**
     * Either query value may be null, and a null one is left off the URL; with only lang set to
     * fr, the request is config?lang=fr.
     */
    @GET("config")
    suspend fun getConfig(@Query("device_type") deviceType: String?, @Query("lang") lang: String?): Response<Config>

    /**
     * isPublic is a separate form part holding the text of a RequestBody that the caller builds,
     * so the caller chooses both its value and its media type.
     */
    @Multipart
    @POST("profiles/{profileId}/portfolio/photo")
    suspend fun addPortfolioPhoto(@Path("profileId") profileId: String?, @Part("file\"; filename=\"picture.jpg\" ") file: RequestBody?, @Part("public") isPublic: RequestBody?): Response<AddPortfolioPictureResult>

    /**
     * Sends the same parts as addPortfolioPhoto with a video.mp4 filename, and decodes the same
     * result type.
     */
    @Multipart
    @POST("profiles/{profileId}/portfolio/video")
    suspend fun addPortfolioVideo(@Path("profileId") profileId: String?, @Part("file\"; filename=\"video.mp4\" ") file: RequestBody?, @Part("public") isPublic: RequestBody?): Response<AddPortfolioPictureResult>

    /**
     * Posts to feedback with no profile segment, while sendSuggestion sends the same Feedback type
     * under a profile path.
     */
    @POST("feedback")
    suspend fun postFeedback(@Body feedback: Feedback?): Response<Any>

    /**
     * Sends a Profile body by PUT, but the answer is decoded as ProfileSelf, not as the Profile
     * that was sent.
     */
    @PUT("profiles/{profileId}")
    suspend fun updateProfile(@Path("profileId") profileId: String?, @Body profile: Profile?): Response<ProfileSelf>

    /**
     * DELETE counterpart of likeProfile on the like path; a null biContext drops the bicontext
     * query.
     */
    @DELETE("profiles/{profileId}/like/{unlikedUserId}")
    suspend fun unlike(@Path("profileId") profileId: String?, @Path("unlikedUserId") unlikedUserId: String?, @Query("bicontext") biContext: String?): Response<ActionResult>

    /**
     * With profileId p1, likedUserId p2 and biContext x, the request is POST
     * profiles/p1/like/p2?bicontext=x.
     */
    @POST("profiles/{profileId}/like/{likedUserId}")
    suspend fun likeProfile(@Path("profileId") profileId: String?, @Path("likedUserId") likedUserId: String?, @Query("bicontext") biContext: String?): Response<ActionResult>

    /**
     * Picks the portfolio item by the same type and itemId segments that deletePortfolioItem and
     * updatePortfolioItem use.
     */
    @POST("profiles/{profileId}/portfolio/{type}/{itemId}/switch/avatar")
    suspend fun switchAvatar(@Path("profileId") profileId: String?, @Path("type") type: String?, @Path("itemId") itemId: String?): Response<SwitchAvatarResult>

    /**
     * Posts the CreditsConsume body to premium/consume and, like the other premium calls, decodes
     * a CreditsResult.
     */
    @POST("profiles/{profileId}/premium/consume")
    suspend fun consumeCredits(@Path("profileId") profileId: String?, @Body creditsConsume: CreditsConsume?): Response<CreditsResult>

    /**
     * Sends no body and no query, only the two ids in the path.
     */
    @GET("profiles/{profileId}/online-status/{toProfileId}")
    suspend fun getOnlineStatus(@Path("profileId") profileId: String?, @Path("toProfileId") toProfileId: String?): Response<OtherProfileChatStatus>

    /**
     * The path already carries fulldata=1 in its query string and the fullData parameter appends
     * another fulldata value, so the request holds the key twice.
     */
    @GET("profiles/{profileId}/likes/{offset}?fulldata=1")
    suspend fun getLikes(@Path("profileId") profileId: String?, @Path("offset") offset: Int, @Query("fulldata") fullData: Int): Response<List<Profile>>

    /**
     * Nullable Integer and String query parameters are left out of the URL when null, so passing
     * null drops that filter rather than sending an empty value.
     */
    @GET("profiles/{profileId}/near2/{offset}")
    suspend fun getNearProfiles(@Path("profileId") profileId: String?, @Path("offset") offset: Int, @Query("age") age: String?, @Query("fulldata") fullData: Int, @Query("online") online: Int?, @Query("here_for") hereFor: String?, @Query("gender") gender: String?, @Query("max_dis") maxDistance: Int?, @Query("sort") sort: String?, @Query("backend") backend: String?, @Query("certified_only") certifiedOnly: Int?): Response<ResultSet<NearProfile>>

    /**
     * Unlike the other methods, this one resumes with no value instead of a Response, so under
     * Retrofit's suspend support a non-2xx status is thrown as an HttpException rather than
     * returned.
     */
    @POST("profiles/{profileId}/inspiration/question_sent")
    suspend fun sendInspirationQuestion(@Path("profileId") profileId: String?, @Body inspirationQuestionSent: InspirationQuestionSent?): Unit

    /**
     * An answer typed Any carries no entity type, so the converter decides the body's generic
     * form.
     */
    @POST("profiles/{profileId}/suggest")
    suspend fun sendSuggestion(@Path("profileId") profileId: String?, @Body feedback: Feedback?): Response<Any>

    /**
     * lang is a path segment here but a query value in getConfig, so a null lang makes the request
     * build fail instead of being dropped.
     */
    @GET("profiles/{profileId}/inspiration/{lang}")
    suspend fun getInspiration(@Path("profileId") profileId: String?, @Path("lang") lang: String?): Response<InspirationResult>

    /**
     * DELETE on the bare profile path, the same path that updateProfile and updateSelfProfile PUT
     * to.
     */
    @DELETE("profiles/{profileId}")
    suspend fun deleteProfile(@Path("profileId") profileId: String?): Response<Any>

    /**
     * The same POST as sendActionWithProfile, for callers that do not need the answer as a
     * ProfileSelf.
     */
    @POST("profiles/{profileId}/action")
    suspend fun sendAction(@Path("profileId") profileId: String?, @Body actionBI: ActionBI?): Response<Any>

    /**
     * offset is an Int segment; offset 20 with fullData 1 gives profiles/p1/matches/20?fulldata=1.
     */
    @GET("profiles/{profileId}/matches/{offset}")
    suspend fun getMatches(@Path("profileId") profileId: String?, @Path("offset") offset: Int, @Query("fulldata") fullData: Int): Response<List<Profile>>

    /**
     * reportedProfileId goes in the path and the Report body carries the rest; a null Report makes
     * Retrofit throw before anything is sent.
     */
    @POST("profiles/{profileId}/reportabuse/{reportedProfileId}")
    suspend fun reportAbuse(@Path("profileId") profileId: String?, @Path("reportedProfileId") reportedProfileId: String?, @Body report: Report?): Response<Any>

    /**
     * Posts with no body and decodes an ActionResult, like the other one-shot actions.
     */
    @POST("profiles/{profileId}/video-call/{toProfileId}")
    suspend fun startVideoCall(@Path("profileId") profileId: String?, @Path("toProfileId") toProfileId: String?): Response<ActionResult>

    /**
     * Sends the Transaction body along with the serverProduct segment; deletePremium uses the same
     * path without a body.
     */
    @POST("profiles/{profileId}/premium/{serverProduct}")
    suspend fun purchasePremium(@Path("profileId") profileId: String?, @Path("serverProduct") serverProduct: String?, @Body transaction: Transaction?): Response<CreditsResult>

    /**
     * Same duplicated fulldata query as getLikes: one from the path and one from the fullData
     * parameter.
     */
    @GET("profiles/{profileId}/likesme/{offset}?fulldata=1")
    suspend fun getLikesMe(@Path("profileId") profileId: String?, @Path("offset") offset: Int, @Query("fulldata") fullData: Int): Response<List<Profile>>

    /**
     * Latitude and longitude are doubles formatted into path segments via String.valueOf, so
     * values like 1.0E-4 can appear in scientific notation.
     */
    @GET("profiles/{profileId}/near2/{latitude}/{longitude}/{offset}")
    suspend fun getNearProfilesByLocation(@Path("profileId") profileId: String?, @Path("latitude") latitude: Double, @Path("longitude") longitude: Double, @Path("offset") offset: Int, @Query("age") age: String?, @Query("fulldata") fullData: Int, @Query("online") online: Int?, @Query("here_for") hereFor: String?, @Query("gender") gender: String?, @Query("max_dis") maxDistance: Int?, @Query("sort") sort: String?, @Query("backend") backend: String?, @Query("certified_only") certifiedOnly: Int?): Response<ResultSet<NearProfile>>

    /**
     * Shares the PUT endpoint with updateProfile but sends the full ProfileSelf body; both resume
     * with ProfileSelf.
     */
    @PUT("profiles/{profileId}")
    suspend fun updateSelfProfile(@Path("profileId") profileId: String?, @Body profileSelf: ProfileSelf?): Response<ProfileSelf>

    /**
     * Not paged: unlike likes and matches, there is no offset segment, only the fulldata query.
     */
    @GET("profiles/{profileId}/affinities")
    suspend fun getAffinities(@Path("profileId") profileId: String?, @Query("fulldata") fullData: Int): Response<List<Profile>>

    /**
     * profilesIds is a single path segment, so several ids must be joined into one string by the
     * caller; Retrofit encodes reserved characters in it.
     */
    @GET("profiles/summaries/{profilesIds}")
    suspend fun getProfileSummaries(@Path("profilesIds") profilesIds: String?): Response<Map<String, ProfileBase>>

    /**
     * certificationRequestId names the request in the path, and requestCertification answers with
     * the same CertificationRequestResult type.
     */
    @Multipart
    @POST("profiles/{profileId}/certification/{certificationRequestId}/photo")
    suspend fun updateCertificationPhoto(@Path("profileId") profileId: String?, @Path("certificationRequestId") certificationRequestId: String?, @Part("photo\"; filename=\"picture.jpg\" ") photo: RequestBody?): Response<CertificationRequestResult>

    /**
     * Posts with no body at all; the result type is shared with updateCertificationPhoto.
     */
    @POST("profiles/{profileId}/certification")
    suspend fun requestCertification(@Path("profileId") profileId: String?): Response<CertificationRequestResult>

    /**
     * Same shape as likeProfile but on the dislike path; updateDislikes sends a whole list in a
     * body instead of one id in the path.
     */
    @POST("profiles/{profileId}/dislike/{dislikedUserId}")
    suspend fun dislikeProfile(@Path("profileId") profileId: String?, @Path("dislikedUserId") dislikedUserId: String?, @Query("bicontext") biContext: String?): Response<ActionResult>

    /**
     * Takes a DislikeProfilesList body rather than an id in the path.
     */
    @POST("profiles/{profileId}/dislikes")
    suspend fun updateDislikes(@Path("profileId") profileId: String?, @Body dislikeProfilesList: DislikeProfilesList?): Response<DislikeProfilesResult>

    /**
     * Uses the same part-name trick as sendAudio, giving the part a video.mp4 filename.
     */
    @Multipart
    @POST("profiles/{profileId}/video/{toProfileId}")
    suspend fun sendVideo(@Path("profileId") profileId: String?, @Path("toProfileId") toProfileId: String?, @Part("video\"; filename=\"video.mp4\" ") video: RequestBody?): Response<SendVideoResult>

    /**
     * Decodes Visitor entries rather than Profile, and takes no offset segment.
     */
    @GET("profiles/{profileId}/visits")
    suspend fun getVisitors(@Path("profileId") profileId: String?, @Query("fulldata") fullData: Int): Response<List<Visitor>>

    /**
     * The answer is the whole Portfolio, not just the PortfolioItem that was sent.
     */
    @PUT("profiles/{profileId}/portfolio/{type}/{pictureId}")
    suspend fun updatePortfolioItem(@Path("profileId") profileId: String?, @Path("type") type: String?, @Path("pictureId") pictureId: String?, @Body portfolioItem: PortfolioItem?): Response<Portfolio>

    /**
     * A multipart POST on the bare profile path, unlike updateProfile's PUT there, and it decodes
     * Profile rather than ProfileSelf.
     */
    @Multipart
    @POST("profiles/{profileId}")
    suspend fun updateProfilePhoto(@Path("profileId") profileId: String?, @Part("photo\"; filename=\"picture.jpg\" ") photo: RequestBody?): Response<Profile>

    /**
     * Each field is its own form part. Bracketed names such as device[uid] and location[latitude]
     * are sent exactly as written, and Retrofit leaves a null RequestBody part out of the form.
     */
    @Multipart
    @POST("profiles")
    suspend fun createProfile(@Part("pseudo") pseudo: RequestBody?, @Part("password") password: RequestBody?, @Part("birthdate") birthdate: RequestBody?, @Part("gender") gender: RequestBody?, @Part("here_for") hereFor: RequestBody?, @Part("device[uid]") deviceUid: RequestBody?, @Part("device[type]") deviceType: RequestBody?, @Part("location[longitude]") longitude: RequestBody?, @Part("location[latitude]") latitude: RequestBody?, @Part("location_type") locationType: RequestBody?, @Part("notification[message_received]") notifyMessageReceived: RequestBody?, @Part("notification[matches]") notifyMatches: RequestBody?, @Part("notification[news]") notifyNews: RequestBody?, @Part("photo\"; filename=\"picture.jpg\" ") photo: RequestBody?): Response<ProfileSelf>

    /**
     * Like likeProfile, it carries an optional bicontext query and decodes an ActionResult.
     */
    @POST("profiles/{profileId}/visit/{toProfileId}")
    suspend fun visitProfile(@Path("profileId") profileId: String?, @Path("toProfileId") toProfileId: String?, @Query("bicontext") biContext: String?): Response<ActionResult>

    /**
     * getCurrentSession and getSession hit the same endpoint and return the same type.
     */
    @GET("session")
    suspend fun getCurrentSession(): Response<ProfileSelf>

    /**
     * Posts with neither a body nor a query, so only the two path ids reach the server.
     */
    @POST("profiles/{profileId}/contests/cosmetics/messages/{toProfileId}")
    suspend fun sendCosmeticsContestMessage(@Path("profileId") profileId: String?, @Path("toProfileId") toProfileId: String?): Response<ActionResult>

    /**
     * Reads otherProfileId as seen from profileId and decodes Profile, while the session calls
     * decode ProfileSelf.
     */
    @GET("profiles/{profileId}/show/{otherProfileId}")
    suspend fun getProfile(@Path("profileId") profileId: String?, @Path("otherProfileId") otherProfileId: String?): Response<Profile>

    @GET("session")
    suspend fun getSession(): Response<ProfileSelf>

    /**
     * The safety calls sit outside profiles and take no id; the same SafetyData type goes to both
     * the validation and the nonce endpoints.
     */
    @POST("safety/validation")
    suspend fun validateSafety(@Body safetyData: SafetyData?): Response<ActionResult>

    @POST("safety/nonce")
    suspend fun requestSafetyNonce(@Body safetyData: SafetyData?): Response<SafetyNonceResult>

    /**
     * Takes only profileId and has no paging parameters, answering with Profile entries.
     */
    @GET("profiles/{profileId}/authorization/portfolio-photo")
    suspend fun getPortfolioAuthorizations(@Path("profileId") profileId: String?): Response<List<Profile>>
}
