/*
 * Declares the server's HTTP API for Retrofit, which generates the implementation. Each method's
 * annotation gives the verb and a path relative to the base URL. @Path values fill the braced
 * segments, @Query values are appended, @Body objects go through the configured converter, and
 * @Multipart methods send each RequestBody as a form part. Most methods return a Call that the
 * caller executes or enqueues. The portfolio edits and the private picture access methods return
 * an RxJava Observable instead, which needs an RxJava call adapter registered with Retrofit.
 */
package mobi.zalmerix.Smax.api;

import java.util.List;
import java.util.Map;

import mobi.zalmerix.Smax.entity.ActionBI;
import mobi.zalmerix.Smax.entity.ActionResult;
import mobi.zalmerix.Smax.entity.AddPictureResult;
import mobi.zalmerix.Smax.entity.AddPortfolioPictureResult;
import mobi.zalmerix.Smax.entity.CertificationRequestResult;
import mobi.zalmerix.Smax.entity.Config;
import mobi.zalmerix.Smax.entity.CreditsConsume;
import mobi.zalmerix.Smax.entity.CreditsResult;
import mobi.zalmerix.Smax.entity.DeviceIdV2Data;
import mobi.zalmerix.Smax.entity.DislikeProfilesList;
import mobi.zalmerix.Smax.entity.DislikeProfilesResult;
import mobi.zalmerix.Smax.entity.Feedback;
import mobi.zalmerix.Smax.entity.MetricData;
import mobi.zalmerix.Smax.entity.MetricResult;
import mobi.zalmerix.Smax.entity.NearProfile;
import mobi.zalmerix.Smax.entity.OnlineStatus;
import mobi.zalmerix.Smax.entity.Portfolio;
import mobi.zalmerix.Smax.entity.PortfolioPicture;
import mobi.zalmerix.Smax.entity.Profile;
import mobi.zalmerix.Smax.entity.ProfileBase;
import mobi.zalmerix.Smax.entity.ProfileDeleteReason;
import mobi.zalmerix.Smax.entity.ProfileSelf;
import mobi.zalmerix.Smax.entity.Report;
import mobi.zalmerix.Smax.entity.ResultSet;
import mobi.zalmerix.Smax.entity.SendVideoResult;
import mobi.zalmerix.Smax.entity.Transaction;
import mobi.zalmerix.Smax.entity.VersionInfo;
import mobi.zalmerix.Smax.entity.VideoMetas;
import mobi.zalmerix.Smax.entity.Visitor;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiInterface {
    /**
     * device_type is sent as a query parameter. Retrofit leaves out any query whose value is null.
     */
    @GET("version")
    Call<VersionInfo> versionInfo(@Query("device_type") String deviceType);

    @GET("session")
    Call<ProfileSelf> session();

    /**
     * The DeviceIdV2Data object is serialized by the converter as the request body.
     */
    @POST("profiles/recover")
    Call<ProfileSelf> recoverOldDeviceUid(@Body DeviceIdV2Data deviceIdV2Data);

    @GET("config")
    Call<Config> getConfig(@Query("device_type") String deviceType, @Query("lang") String lang);

    /**
     * For example, group "ui" and type "tap" produce POST metrics/ui/tap. Retrofit percent-encodes
     * each path value.
     */
    @POST("metrics/{group}/{type}")
    Call<MetricResult> sendMetric(@Path("group") String group, @Path("type") String type, @Body MetricData metric);

    // ************************************
    // *** Profile
    // ************************************

    @Multipart
    @POST("profiles")
    Call<ProfileSelf> profileCreate(
        @retrofit2.http.Part("pseudo") RequestBody pseudo,
        @retrofit2.http.Part("password") RequestBody password,
        @retrofit2.http.Part("birthdate") RequestBody birthdate,
        @retrofit2.http.Part("gender") RequestBody gender,
        @retrofit2.http.Part("here_for") RequestBody here_for,
        @retrofit2.http.Part("device[uid]") RequestBody deviceUdi,
        @retrofit2.http.Part("device[type]") RequestBody deviceType,
        @retrofit2.http.Part("location[longitude]") RequestBody locationLng,
        @retrofit2.http.Part("location[latitude]") RequestBody locationLat,
        @retrofit2.http.Part("location_type") RequestBody locationType,
        @retrofit2.http.Part("notification[message_received]") RequestBody notifMessageReceived,
        @retrofit2.http.Part("notification[matches]") RequestBody notifMatches,
        @retrofit2.http.Part("notification[news]") RequestBody notifNews,
        @Part("photo\"; filename=\"picture.jpg\" ") RequestBody avatar,
        @Part("aaid") RequestBody aaid
    );

    /**
     * Call<Object> reads the reply into a generic object rather than a typed entity.
     */
    @DELETE("profiles/{profileId}")
    Call<Object> profileDelete(@Path("profileId") String profileId);

    @POST("profiles/{profileId}/unregistration-reason")
    Call<Object> profileDeleteReason(
        @Path("profileId") String profileId, @Body ProfileDeleteReason reason
    );

    @GET("profiles/{profileId}/show/{otherProfileId}")
    Call<Profile> profileGet(
        @Path("profileId") String profileId, @Path("otherProfileId") String otherProfileId
    );

    /**
     * All ids travel in one path segment, so the caller passes them already joined into a single
     * string. The reply is a map from string keys to profile summaries.
     */
    @GET("profiles/summaries/{profilesIds}")
    Call<Map<String, ProfileBase>> multiProfileGet(@Path("profilesIds") String profilesIds);

    /**
     * Retrofit writes a part's header as form-data; name="<value>". This value closes the name
     * early and yields name="photo"; filename="picture.jpg" ", so the server sees an uploaded file
     * named picture.jpg. profileCreate, pictureAdd, pictureSend, videoSend and
     * certificationSubmitPicture use the same form.
     */
    @Multipart
    @POST("profiles/{profileId}")
    Call<Profile> profileUpdateAvatar(
        @Path("profileId") String profileId,
        @Part("photo\"; filename=\"picture.jpg\" ") RequestBody avatar
    );

    /**
     * Both overloads hit the same endpoint. Java picks one by the static type of the body, and
     * either object is serialized as it stands.
     */
    @PUT("profiles/{profileId}")
    Call<Profile> profileUpdate(@Path("profileId") String profileId, @Body ProfileSelf profile);

    @PUT("profiles/{profileId}")
    Call<Profile> profileUpdate(@Path("profileId") String profileId, @Body Profile profile);

    @POST("feedback")
    Call<Object> feedback(@Body Feedback feedback);

    /**
     * Sends the same Feedback body as feedback, but under a profile's path.
     */
    @POST("profiles/{profileId}/suggest")
    Call<Object> suggest(@Path("profileId") String profileId, @Body Feedback feedback);

    // ************************************
    // *** Pictures
    // ************************************

    @Multipart
    @POST("profiles/{profileId}/portfolio/photo")
    Call<AddPortfolioPictureResult> pictureAdd(
        @Path("profileId") String profileId,
        @Part("file\"; filename=\"picture.jpg\" ") RequestBody picture,
        @Part("public") RequestBody activeState
    );

    @GET("profiles/{profileId}/portfolio/photo")
    Call<List<PortfolioPicture>> ownPortfolioGet(@Path("profileId") String profileId);

    /**
     * The argument named albumId fills the {pictureId} segment. As with the other Observable
     * methods, the request is made when the Observable is subscribed.
     */
    @PUT("profiles/{profileId}/portfolio/photo/{pictureId}")
    Observable<Portfolio> pictureUpdate(
        @Path("profileId") String profileId,
        @Path("pictureId") String albumId,
        @Body PortfolioPicture picture
    );

    @DELETE("profiles/{profileId}/portfolio/photo/{photoId}")
    Observable<ActionResult> pictureDelete(
        @Path("profileId") String profileId, @Path("photoId") String photoId
    );

    /**
     * profileId is the sender, and otherProfileId fills {toProfileId}.
     */
    @Multipart
    @POST("profiles/{profileId}/photo/{toProfileId}")
    Call<AddPictureResult> pictureSend(
        @Path("profileId") String profileId,
        @Path("toProfileId") String otherProfileId,
        @Part("photo\"; filename=\"picture.jpg\" ") RequestBody picture
    );

    @GET("profiles/{profileId}/portfolio/{otherProfileId}/show/photo")
    Call<Portfolio> portfolioGet(
        @Path("profileId") String profileId, @Path("otherProfileId") String otherProfileId
    );

    /**
     * from and to fill the two item segments. For example, items 5 and 9 of profile p give POST
     * profiles/p/portfolio/photo/5/switch/position/9.
     */
    @POST("profiles/{profileId}/portfolio/photo/{fromItemId}/switch/position/{toItemId}")
    Observable<Portfolio> pictureSwitch(
        @Path("profileId") String profileId,
        @Path("fromItemId") String from,
        @Path("toItemId")   String to
    );

    @POST("profiles/{profileId}/portfolio/photo/{itemId}/switch/avatar")
    Observable<Portfolio> avatarSwitch(@Path("profileId") String profileId, @Path("itemId") String item);

    /**
     * Uses the same part-name form as the picture uploads, here with part name video and file name
     * video.mp4.
     */
    @Multipart
    @POST("profiles/{profileId}/video/{toProfileId}")
    Call<SendVideoResult> videoSend(
        @Path("profileId") String profileId,
        @Path("toProfileId") String otherProfileId,
        @Part("video\"; filename=\"video.mp4\" ") RequestBody video
    );

    @GET("profiles/{profileId}/video/{videoId}/meta")
    Call<VideoMetas> videoGetMetas(
        @Path("profileId") String profileId,
        @Path("videoId") String videoId
    );

    // ************************************
    // *** Likes / Dislikes / Reports
    // ************************************

    @GET("profiles/{profileId}/online-status/{toProfileId}")
    Call<OnlineStatus> getOnlineStatus(
        @Path("profileId") String profileId, @Path("toProfileId") String toProfileId
    );

    /**
     * bicontext may be null, and Retrofit then omits it from the URL.
     */
    @POST("profiles/{profileId}/like/{likedUserId}")
    Call<ActionResult> profileLike(
        @Path("profileId") String profileId,
        @Path("likedUserId") String likedUserId,
        @Query("bicontext") String biContext
    );

    /**
     * Same shape as profileLike, with a different action segment.
     */
    @POST("profiles/{profileId}/dislike/{dislikedUserId}")
    Call<ActionResult> profileDislike(
        @Path("profileId") String profileId,
        @Path("dislikedUserId") String dislikedUserId,
        @Query("bicontext") String biContext
    );

    /**
     * Undoing a like is a DELETE on the same path that profileLike posts to.
     */
    @DELETE("profiles/{profileId}/like/{unlikedUserId}")
    Call<ActionResult> profileUnlike(
            @Path("profileId") String profileId,
            @Path("unlikedUserId") String unlikedUserId,
            @Query("bicontext") String biContext
    );

    /**
     * Sends many profiles at once in a DislikeProfilesList body instead of one call each.
     */
    @POST("profiles/{profileId}/dislikes")
    Call<DislikeProfilesResult> unlikeProfiles(
            @Path("profileId") String profileId, @Body DislikeProfilesList profileList
    );

    /**
     * offset is a path segment written as a decimal int, not a query parameter.
     */
    @GET("profiles/{profileId}/likesme/{offset}?fulldata=1")
    Call<List<Profile>> likedByList(
        @Path("profileId") String profileId,
        @Path("offset") int offset,
        @Query("fulldata") int fulldata
    );

    /**
     * Same paging shape as likedByList, under the likes path.
     */
    @GET("profiles/{profileId}/likes/{offset}?fulldata=1")
    Call<List<Profile>> likesList(
        @Path("profileId") String profileId,
        @Path("offset") int offset,
        @Query("fulldata") int fulldata
    );

    /**
     * The reported profile is in the path and the Report object is the body.
     */
    @POST("profiles/{profileId}/reportabuse/{reportedProfileId}")
    Call<Object> reportSend(
        @Path("profileId") String profileId,
        @Path("reportedProfileId") String reportedProfileId,
        @Body Report report
    );

    /**
     * No body; both profile ids are in the path.
     */
    @POST("profiles/{profileId}/contests/cosmetics/messages/{toProfileId}")
    Call<ActionResult> messageForContest(
        @Path("profileId") String profileId, @Path("toProfileId") String toProfileId
    );

    @POST("profiles/{profileId}/visit/{toProfileId}")
    Call<ActionResult> visitPost(
            @Path("profileId") String profileId,
            @Path("toProfileId") String otherProfileId,
            @Query("bicontext") String biContext
    );

    /**
     * Not paged: unlike the like and match lists, there is no offset.
     */
    @GET("profiles/{profileId}/visits")
    Call<List<Visitor>> visitsGet(
            @Path("profileId") String profileId,
            @Query("fulldata") int fulldata
    );

    @GET("profiles/{profileId}/matches/{offset}")
    Call<List<Profile>> matchesList(
        @Path("profileId") String profileId,
        @Path("offset") int offset,
        @Query("fulldata") int fulldata
    );

    // ************************************
    // *** Financial
    // ************************************

    @POST("profiles/{profileId}/premium/{serverProduct}")
    Call<CreditsResult> premiumBuy(
        @Path("profileId") String profileId,
        @Path("serverProduct") String premiumServerProduct,
        @Body Transaction creditsTransaction
    );

    /**
     * Same path as premiumBuy, but with DELETE and no Transaction body.
     */
    @DELETE("profiles/{profileId}/premium/{serverProduct}")
    Call<CreditsResult> premiumDelete(
        @Path("profileId") String profileId, @Path("serverProduct") String premiumServerProduct
    );

    /**
     * Posts a CreditsConsume body and returns the CreditsResult type shared with premiumBuy and
     * premiumDelete.
     */
    @POST("profiles/{profileId}/premium/consume")
    Call<CreditsResult> creditsDecr(
        @Path("profileId") String profileId, @Body CreditsConsume consume
    );

    // ************************************
    // *** Actions
    // ************************************

    @POST("profiles/{profileId}/action")
    Call<Object> actionPost(
        @Path("profileId") String profileId, @Body ActionBI actionBi
    );

    // ************************************
    // *** Affinities
    // ************************************

    @GET("profiles/{profileId}/affinities")
    Call<List<Profile>> affinitiesGet(
        @Path("profileId") String profileId,
        @Query("fulldata") int fullData
    );

    // ************************************
    // *** Certification
    // ************************************

    @POST("profiles/{profileId}/certification")
    Call<CertificationRequestResult> certificationInit(@Path("profileId") String profileId);

    /**
     * certificationRequestId selects an existing request; certificationInit returns the same
     * CertificationRequestResult type.
     */
    @Multipart
    @POST("profiles/{profileId}/certification/{certificationRequestId}/photo")
    Call<CertificationRequestResult> certificationSubmitPicture(
        @Path("profileId") String profileId,
        @Path("certificationRequestId") String certificationRequestId,
        @Part("photo\"; filename=\"picture.jpg\" ")  RequestBody pictureFile
    );

    // ************************************
    // Private pictures
    // ************************************
    @GET("profiles/{profileId}/authorization/portfolio-photo")
    Observable<List<Profile>> getPrivatePictureAccessList(@Path("profileId") String profileId);

    /**
     * Granting and revoking share one path and differ only in verb: POST here, DELETE below.
     */
    @POST("profiles/{profileId}/authorization/{toProfileId}/portfolio-photo")
    Observable<ActionResult> grantPrivatePictureAccess(
        @Path("profileId") String profileId,
        @Path("toProfileId") String grantedProfileId
    );

    @DELETE("profiles/{profileId}/authorization/{toProfileId}/portfolio-photo")
    Observable<ActionResult> revokePrivatePictureAccess(
        @Path("profileId") String profileId,
        @Path("toProfileId") String revokedProfileId
    );

    // ************************************
    // *** Near
    // ************************************

    @GET("profiles/{profileId}/near2/{offset}")
    Call<ResultSet<NearProfile>> profilesNear(
            @Path("profileId") String profileId,
            @Path("offset") int offset,
            @Query("age") String age,
            @Query("fulldata") int fulldata,
            @Query("online") Integer online,
            @Query("here_for") String hereFor,
            @Query("gender") String gender,
            @Query("max_dis") Integer maxDistance,
            @Query("sort") String sort,
            @Query("backend") String backendType,
            @Query("certified_only") Integer certifiedOnly
    );

    /**
     * This overload adds latitude and longitude as path segments. For example, 48.5, 2.25 and
     * offset 0 give near2/48.5/2.25/0. In both overloads, the Integer and String filters are
     * dropped from the URL when null, while fulldata, an int, is always sent.
     */
    @GET("profiles/{profileId}/near2/{latitude}/{longitude}/{offset}")
    Call<ResultSet<NearProfile>> profilesNear(
            @Path("profileId") String profileId,
            @Path("latitude") double latitude,
            @Path("longitude") double longitude,
            @Path("offset") int offset,
            @Query("age") String age,
            @Query("fulldata") int fulldata,
            @Query("online") Integer online,
            @Query("here_for") String hereFor,
            @Query("gender") String gender,
            @Query("max_dis") Integer maxDistance,
            @Query("sort") String sort,
            @Query("backend") String backendType,
            @Query("certified_only") Integer certifiedOnly
    );


}
