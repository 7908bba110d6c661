package profile.api;

import java.util.List;
import java.util.Map;

import kf.RequestBody;

import mc.Unit;

import mobi.zalmerix.smax.entity.ActionBI;
import mobi.zalmerix.smax.entity.ActionResult;
import mobi.zalmerix.smax.entity.AddPictureResult;
import mobi.zalmerix.smax.entity.AddPortfolioPictureResult;
import mobi.zalmerix.smax.entity.CertificationRequestResult;
import mobi.zalmerix.smax.entity.Config;
import mobi.zalmerix.smax.entity.CreditsConsume;
import mobi.zalmerix.smax.entity.CreditsResult;
import mobi.zalmerix.smax.entity.DislikeProfilesList;
import mobi.zalmerix.smax.entity.DislikeProfilesResult;
import mobi.zalmerix.smax.entity.Feedback;
import mobi.zalmerix.smax.entity.InspirationQuestionSent;
import mobi.zalmerix.smax.entity.InspirationResult;
import mobi.zalmerix.smax.entity.NearProfile;
import mobi.zalmerix.smax.entity.OtherProfileChatStatus;
import mobi.zalmerix.smax.entity.Portfolio;
import mobi.zalmerix.smax.entity.PortfolioItem;
import mobi.zalmerix.smax.entity.Profile;
import mobi.zalmerix.smax.entity.ProfileBase;
import mobi.zalmerix.smax.entity.ProfileDeleteReason;
import mobi.zalmerix.smax.entity.ProfileSelf;
import mobi.zalmerix.smax.entity.Report;
import mobi.zalmerix.smax.entity.ResultSet;
import mobi.zalmerix.smax.entity.SafetyData;
import mobi.zalmerix.smax.entity.SafetyNonceResult;
import mobi.zalmerix.smax.entity.SendAudioResult;
import mobi.zalmerix.smax.entity.SendVideoResult;
import mobi.zalmerix.smax.entity.SwitchAvatarResult;
import mobi.zalmerix.smax.entity.Transaction;
import mobi.zalmerix.smax.entity.VideoMetas;
import mobi.zalmerix.smax.entity.Visitor;

import qc.Continuation;

import retrofit2.Response;

import wi.Body;
import wi.DELETE;
import wi.GET;
import wi.Multipart;
import wi.POST;
import wi.PUT;
import wi.Part;
import wi.Path;
import wi.Query;

/**
 * Retrofit service for profile endpoints; each method is a suspend function whose Continuation
 * receives the HTTP Response, so non-2xx statuses arrive as responses rather than thrown errors.
 */
public interface ProfileApi {
    @POST("profiles/{profileId}/authorization/{toProfileId}/portfolio-photo")
    Object authorizePortfolioPhoto(@Path("profileId") String profileId, @Path("toProfileId") String toProfileId, Continuation<? super Response<ActionResult>> continuation);

    @POST("profiles/{profileId}/action")
    Object sendActionWithProfile(@Path("profileId") String profileId, @Body ActionBI actionBI, Continuation<? super Response<ProfileSelf>> continuation);

    @Multipart
    @POST("profiles/{profileId}/audio/{toProfileId}")
    Object sendAudio(@Path("profileId") String profileId, @Path("toProfileId") String toProfileId, @Part("audio\"; filename=\"audio.mp4") RequestBody audio, Continuation<? super Response<SendAudioResult>> continuation);

    @DELETE("profiles/{profileId}/portfolio/{type}/{itemId}")
    Object deletePortfolioItem(@Path("profileId") String profileId, @Path("type") String type, @Path("itemId") String itemId, Continuation<? super Response<ActionResult>> continuation);

    @POST("profiles/{profileId}/unregistration-reason")
    Object unregister(@Path("profileId") String profileId, @Body ProfileDeleteReason profileDeleteReason, Continuation<? super Response<Object>> continuation);

    @GET("profiles/{profileId}/portfolio/{otherProfileId}/show/all")
    Object getFullPortfolio(@Path("profileId") String profileId, @Path("otherProfileId") String otherProfileId, Continuation<? super Response<Portfolio>> continuation);

    @GET("profiles/{profileId}/portfolio/all")
    Object getPortfolioItems(@Path("profileId") String profileId, Continuation<? super Response<List<PortfolioItem>>> continuation);

    @DELETE("profiles/{profileId}/authorization/{toProfileId}/portfolio-photo")
    Object deletePortfolioPhotoAuthorization(@Path("profileId") String profileId, @Path("toProfileId") String toProfileId, Continuation<? super Response<ActionResult>> continuation);

    @DELETE("profiles/{profileId}/premium/{serverProduct}")
    Object deletePremium(@Path("profileId") String profileId, @Path("serverProduct") String serverProduct, Continuation<? super Response<CreditsResult>> continuation);

    @GET("profiles/{profileId}/video/{videoId}/meta")
    Object getVideoMeta(@Path("profileId") String profileId, @Path("videoId") String videoId, Continuation<? super Response<VideoMetas>> continuation);

    @Multipart
    @POST("profiles/{profileId}/photo/{toProfileId}")
    Object addPicture(@Path("profileId") String profileId, @Path("toProfileId") String toProfileId, @Part("photo\"; filename=\"picture.jpg\" ") RequestBody photo, Continuation<? super Response<AddPictureResult>> continuation);

    @GET("config")
    Object getConfig(@Query("device_type") String deviceType, @Query("lang") String lang, Continuation<? super Response<Config>> continuation);

    @Multipart
    @POST("profiles/{profileId}/portfolio/photo")
    Object addPortfolioPhoto(@Path("profileId") String profileId, @Part("file\"; filename=\"picture.jpg\" ") RequestBody file, @Part("public") RequestBody isPublic, Continuation<? super Response<AddPortfolioPictureResult>> continuation);

    @Multipart
    @POST("profiles/{profileId}/portfolio/video")
    Object addPortfolioVideo(@Path("profileId") String profileId, @Part("file\"; filename=\"video.mp4\" ") RequestBody file, @Part("public") RequestBody isPublic, Continuation<? super Response<AddPortfolioPictureResult>> continuation);

    @POST("feedback")
    Object postFeedback(@Body Feedback feedback, Continuation<? super Response<Object>> continuation);

    @PUT("profiles/{profileId}")
    Object updateProfile(@Path("profileId") String profileId, @Body Profile profile, Continuation<? super Response<ProfileSelf>> continuation);

    @DELETE("profiles/{profileId}/like/{unlikedUserId}")
    Object unlike(@Path("profileId") String profileId, @Path("unlikedUserId") String unlikedUserId, @Query("bicontext") String biContext, Continuation<? super Response<ActionResult>> continuation);

    @POST("profiles/{profileId}/like/{likedUserId}")
    Object likeProfile(@Path("profileId") String profileId, @Path("likedUserId") String likedUserId, @Query("bicontext") String biContext, Continuation<? super Response<ActionResult>> continuation);

    @POST("profiles/{profileId}/portfolio/{type}/{itemId}/switch/avatar")
    Object switchAvatar(@Path("profileId") String profileId, @Path("type") String type, @Path("itemId") String itemId, Continuation<? super Response<SwitchAvatarResult>> continuation);

    @POST("profiles/{profileId}/premium/consume")
    Object consumeCredits(@Path("profileId") String profileId, @Body CreditsConsume creditsConsume, Continuation<? super Response<CreditsResult>> continuation);

    @GET("profiles/{profileId}/online-status/{toProfileId}")
    Object getOnlineStatus(@Path("profileId") String profileId, @Path("toProfileId") String toProfileId, Continuation<? super Response<OtherProfileChatStatus>> continuation);

    /**
     * The path already carries fulldata=1 in its query string and the fullData parameter appends
     * another fulldata value, so the request holds the key twice.
     */
    @GET("profiles/{profileId}/likes/{offset}?fulldata=1")
    Object getLikes(@Path("profileId") String profileId, @Path("offset") int offset, @Query("fulldata") int fullData, Continuation<? super Response<List<Profile>>> continuation);

    /**
     * Nullable Integer and String query parameters are left out of the URL when null, so passing
     * null drops that filter rather than sending an empty value.
     */
    @GET("profiles/{profileId}/near2/{offset}")
    Object getNearProfiles(@Path("profileId") String profileId, @Path("offset") int offset, @Query("age") String age, @Query("fulldata") int fullData, @Query("online") Integer online, @Query("here_for") String hereFor, @Query("gender") String gender, @Query("max_dis") Integer maxDistance, @Query("sort") String sort, @Query("backend") String backend, @Query("certified_only") Integer certifiedOnly, Continuation<? super Response<ResultSet<NearProfile>>> continuation);

    @POST("profiles/{profileId}/inspiration/question_sent")
    Object sendInspirationQuestion(@Path("profileId") String profileId, @Body InspirationQuestionSent inspirationQuestionSent, Continuation<? super Unit> continuation);

    @POST("profiles/{profileId}/suggest")
    Object sendSuggestion(@Path("profileId") String profileId, @Body Feedback feedback, Continuation<? super Response<Object>> continuation);

    @GET("profiles/{profileId}/inspiration/{lang}")
    Object getInspiration(@Path("profileId") String profileId, @Path("lang") String lang, Continuation<? super Response<InspirationResult>> continuation);

    @DELETE("profiles/{profileId}")
    Object deleteProfile(@Path("profileId") String profileId, Continuation<? super Response<Object>> continuation);

    @POST("profiles/{profileId}/action")
    Object sendAction(@Path("profileId") String profileId, @Body ActionBI actionBI, Continuation<? super Response<Object>> continuation);

    @GET("profiles/{profileId}/matches/{offset}")
    Object getMatches(@Path("profileId") String profileId, @Path("offset") int offset, @Query("fulldata") int fullData, Continuation<? super Response<List<Profile>>> continuation);

    @POST("profiles/{profileId}/reportabuse/{reportedProfileId}")
    Object reportAbuse(@Path("profileId") String profileId, @Path("reportedProfileId") String reportedProfileId, @Body Report report, Continuation<? super Response<Object>> continuation);

    @POST("profiles/{profileId}/video-call/{toProfileId}")
    Object startVideoCall(@Path("profileId") String profileId, @Path("toProfileId") String toProfileId, Continuation<? super Response<ActionResult>> continuation);

    @POST("profiles/{profileId}/premium/{serverProduct}")
    Object purchasePremium(@Path("profileId") String profileId, @Path("serverProduct") String serverProduct, @Body Transaction transaction, Continuation<? super Response<CreditsResult>> continuation);

    /**
     * Same duplicated fulldata query as getLikes: one from the path and one from the fullData
     * parameter.
     */
    @GET("profiles/{profileId}/likesme/{offset}?fulldata=1")
    Object getLikesMe(@Path("profileId") String profileId, @Path("offset") int offset, @Query("fulldata") int fullData, Continuation<? super Response<List<Profile>>> continuation);

    /**
     * Latitude and longitude are doubles formatted into path segments via String.valueOf, so
     * values like 1.0E-4 can appear in scientific notation.
     */
    @GET("profiles/{profileId}/near2/{latitude}/{longitude}/{offset}")
    Object getNearProfilesByLocation(@Path("profileId") String profileId, @Path("latitude") double latitude, @Path("longitude") double longitude, @Path("offset") int offset, @Query("age") String age, @Query("fulldata") int fullData, @Query("online") Integer online, @Query("here_for") String hereFor, @Query("gender") String gender, @Query("max_dis") Integer maxDistance, @Query("sort") String sort, @Query("backend") String backend, @Query("certified_only") Integer certifiedOnly, Continuation<? super Response<ResultSet<NearProfile>>> continuation);

    /**
     * Shares the PUT endpoint with updateProfile but sends the full ProfileSelf body; both resume
     * with ProfileSelf.
     */
    @PUT("profiles/{profileId}")
    Object updateSelfProfile(@Path("profileId") String profileId, @Body ProfileSelf profileSelf, Continuation<? super Response<ProfileSelf>> continuation);

    @GET("profiles/{profileId}/affinities")
    Object getAffinities(@Path("profileId") String profileId, @Query("fulldata") int fullData, Continuation<? super Response<List<Profile>>> continuation);

    /**
     * profilesIds is a single path segment, so several ids must be joined into one string by the
     * caller; Retrofit encodes reserved characters in it.
     */
    @GET("profiles/summaries/{profilesIds}")
    Object getProfileSummaries(@Path("profilesIds") String profilesIds, Continuation<? super Response<Map<String, ProfileBase>>> continuation);

    @Multipart
    @POST("profiles/{profileId}/certification/{certificationRequestId}/photo")
    Object updateCertificationPhoto(@Path("profileId") String profileId, @Path("certificationRequestId") String certificationRequestId, @Part("photo\"; filename=\"picture.jpg\" ") RequestBody photo, Continuation<? super Response<CertificationRequestResult>> continuation);

    @POST("profiles/{profileId}/certification")
    Object requestCertification(@Path("profileId") String profileId, Continuation<? super Response<CertificationRequestResult>> continuation);

    @POST("profiles/{profileId}/dislike/{dislikedUserId}")
    Object dislikeProfile(@Path("profileId") String profileId, @Path("dislikedUserId") String dislikedUserId, @Query("bicontext") String biContext, Continuation<? super Response<ActionResult>> continuation);

    @POST("profiles/{profileId}/dislikes")
    Object updateDislikes(@Path("profileId") String profileId, @Body DislikeProfilesList dislikeProfilesList, Continuation<? super Response<DislikeProfilesResult>> continuation);

    @Multipart
    @POST("profiles/{profileId}/video/{toProfileId}")
    Object sendVideo(@Path("profileId") String profileId, @Path("toProfileId") String toProfileId, @Part("video\"; filename=\"video.mp4\" ") RequestBody video, Continuation<? super Response<SendVideoResult>> continuation);

    @GET("profiles/{profileId}/visits")
    Object getVisitors(@Path("profileId") String profileId, @Query("fulldata") int fullData, Continuation<? super Response<List<Visitor>>> continuation);

    @PUT("profiles/{profileId}/portfolio/{type}/{pictureId}")
    Object updatePortfolioItem(@Path("profileId") String profileId, @Path("type") String type, @Path("pictureId") String pictureId, @Body PortfolioItem portfolioItem, Continuation<? super Response<Portfolio>> continuation);

    @Multipart
    @POST("profiles/{profileId}")
    Object updateProfilePhoto(@Path("profileId") String profileId, @Part("photo\"; filename=\"picture.jpg\" ") RequestBody photo, Continuation<? super Response<Profile>> continuation);

    @Multipart
    @POST("profiles")
    Object createProfile(@Part("pseudo") RequestBody pseudo, @Part("password") RequestBody password, @Part("birthdate") RequestBody birthdate, @Part("gender") RequestBody gender, @Part("here_for") RequestBody hereFor, @Part("device[uid]") RequestBody deviceUid, @Part("device[type]") RequestBody deviceType, @Part("location[longitude]") RequestBody longitude, @Part("location[latitude]") RequestBody latitude, @Part("location_type") RequestBody locationType, @Part("notification[message_received]") RequestBody notifyMessageReceived, @Part("notification[matches]") RequestBody notifyMatches, @Part("notification[news]") RequestBody notifyNews, @Part("photo\"; filename=\"picture.jpg\" ") RequestBody photo, Continuation<? super Response<ProfileSelf>> continuation);

    @POST("profiles/{profileId}/visit/{toProfileId}")
    Object visitProfile(@Path("profileId") String profileId, @Path("toProfileId") String toProfileId, @Query("bicontext") String biContext, Continuation<? super Response<ActionResult>> continuation);

    /**
     * getCurrentSession and getSession hit the same endpoint and return the same type.
     */
    @GET("session")
    Object getCurrentSession(Continuation<? super Response<ProfileSelf>> continuation);

    @POST("profiles/{profileId}/contests/cosmetics/messages/{toProfileId}")
    Object sendCosmeticsContestMessage(@Path("profileId") String profileId, @Path("toProfileId") String toProfileId, Continuation<? super Response<ActionResult>> continuation);

    @GET("profiles/{profileId}/show/{otherProfileId}")
    Object getProfile(@Path("profileId") String profileId, @Path("otherProfileId") String otherProfileId, Continuation<? super Response<Profile>> continuation);

    @GET("session")
    Object getSession(Continuation<? super Response<ProfileSelf>> continuation);

    @POST("safety/validation")
    Object validateSafety(@Body SafetyData safetyData, Continuation<? super Response<ActionResult>> continuation);

    @POST("safety/nonce")
    Object requestSafetyNonce(@Body SafetyData safetyData, Continuation<? super Response<SafetyNonceResult>> continuation);

    @GET("profiles/{profileId}/authorization/portfolio-photo")
    Object getPortfolioAuthorizations(@Path("profileId") String profileId, Continuation<? super Response<List<Profile>>> continuation);
}
