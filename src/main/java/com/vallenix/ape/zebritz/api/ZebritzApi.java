/*
 * Builds Retrofit calls for the keypoint statistics, profile, PK combat and feedback endpoints
 * under the "/ape-zebritz/android/" path of the "zebritz" host. All four services share one Gson
 * instance that has a custom deserializer for Question, so the question lists returned for a PK
 * are parsed through it. The static initializer registers the host set with the shared host
 * manager, and its change listener recreates every service against the new prefix. Each build
 * method wraps exactly one service call in an ApiCall.
 */
package com.vallenix.ape.zebritz.api;

import com.vallenix.ape.zebritz.data.Feedback;
import com.vallenix.ape.zebritz.data.LeaderBoard;
import com.vallenix.ape.zebritz.data.OnlineStat;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.UserKeypointStat;
import com.vallenix.ape.zebritz.data.UserKeypointTestInfo;
import com.vallenix.ape.zebritz.data.UserPKStat;
import com.vallenix.ape.zebritz.data.question.Question;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zensazo.android.common.network.api.BaseApi;
import com.zensazo.android.common.network.host.HostSets;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import unnamed.ApiCall;
import unnamed.ArrayUtils;
import unnamed.HostSetsConfig;
import unnamed.NetworkConfigs;
import unnamed.ServiceFactory;
import unnamed.StringUtils;

public class ZebritzApi implements BaseApi {
    /**
     * Only Question gets a custom adapter here; every other response type is mapped by Gson's
     * built-in handling.
     */
    private static final Gson gson = new GsonBuilder().registerTypeAdapter(Question.class,
            new Question.QuestionDeserializer()).create();
    private static HostSets hostSets = new HostSetsConfig.Builder()
            .withZebritzHosts()
            .build();

    static {
        hostSets.addOnHostChangedListener(new HostSets.OnHostChangedListener() {
            @Override
            public void onHostChanged(String hostName) {
                // Every service is built with the same prefix and Gson, so one host change
                // switches them all together; until this listener first runs, the service fields
                // are null.
                keypointService = new ServiceFactory()
                        .create(KeypointService.class, getPrefix(), gson);
                profileService = new ServiceFactory()
                        .create(ProfileService.class, getPrefix(), gson);
                combatService = new ServiceFactory()
                        .create(CombatService.class, getPrefix(), gson);
                feedbackService = new ServiceFactory()
                        .create(FeedbackService.class, getPrefix(), gson);
            }
        });
        NetworkConfigs.getInstance().getHostManager().addHostSets(hostSets);
    }

    private static String getPrefix() {
        return getRootUrl() + "/ape-zebritz/android/";
    }

    private static String getRootUrl() {
        // The prefix is derived fresh from the current hosts each time, which is how rebuilt
        // services pick up a new host name.
        return "https://" + hostSets.getCurrentHosts().getRuleValue("zebritz");
    }


    /////////keypoint api////////

    private static KeypointService keypointService;

    interface KeypointService {
        /**
         * The response maps each keypoint id to its stats.
         */
        @GET("users/keypoint-stats")
        Call<Map<Integer, UserKeypointStat>> getUserKeypointStats(
                @Query("keypointIds") String keypointIds);

        /**
         * Gson sends the whole collection as one JSON array in the request body.
         */
        @PUT("users/keypoint-stats")
        Call<Void> putUserKeypointStats(@Body Collection<UserKeypointStat> statList);

        @POST("users/keypoint-test-infos")
        Call<Void> postUserKeypointTestInfo(@Body UserKeypointTestInfo info);
    }


    public static ApiCall<Map<Integer, UserKeypointStat>> buildGetUserKeypointStatsCall(
            List<Integer> keypointIds) {
        // For example, ids [3, 7, 12] become "3,7,12". A list that ArrayUtils.isEmpty treats as
        // empty sends an empty keypointIds value instead of omitting the parameter.
        String keypointIdsStr = ArrayUtils.isEmpty(keypointIds) ? "" :
                StringUtils.join(keypointIds, ",");

        return new ApiCall<Map<Integer, UserKeypointStat>>(
                keypointService.getUserKeypointStats(keypointIdsStr));
    }

    public static ApiCall<Void> buildPutUserKeypointStatsCall(
            Collection<UserKeypointStat> statList) {
        return new ApiCall<Void>(keypointService.putUserKeypointStats(statList));
    }

    public static ApiCall<Void> buildPostUserKeypointTestInfo(UserKeypointTestInfo info) {
        return new ApiCall<Void>(keypointService.postUserKeypointTestInfo(info));
    }


    ////////profile info api//////

    private static ProfileService profileService;

    interface ProfileService {
        @GET("profiles")
        Call<Profile> getUserProfile();

        @PUT("profiles")
        Call<Void> putUserProfile(@Body Profile profile);
    }

    public static ApiCall<Profile> buildGetUserProfileCall() {
        return new ApiCall<Profile>(profileService.getUserProfile());
    }

    public static ApiCall<Void> buildPutUserProfileCall(Profile profile) {
        return new ApiCall<Void>(profileService.putUserProfile(profile));
    }

    ////////combat api//////

    private static CombatService combatService;

    interface CombatService {
        @GET("pk/online-stats")
        Call<OnlineStat> getOnlineStat();

        @GET("pk/users/stats")
        Call<UserPKStat> getUserPkStat();

        /**
         * The daily and total leaderboards differ only in path; the limit is passed through
         * without any bounds check.
         */
        @GET("pk/leaderboards/daily")
        Call<LeaderBoard> getDailyRankings(@Query("limit") int limit);

        @GET("pk/leaderboards")
        Call<LeaderBoard> getTotalRankings(@Query("limit") int limit);

        /**
         * pkId selects which PK's questions to fetch, and each element of the list is built by
         * Question's deserializer.
         */
        @GET("pk/questions")
        Call<List<Question>> getQuestions(@Query("pkId") String pkId);
    }

    public static ApiCall<OnlineStat> buildGetOnlineStatCall() {
        return new ApiCall<OnlineStat>(combatService.getOnlineStat());
    }

    public static ApiCall<UserPKStat> buildGetUserPkStat() {
        return new ApiCall<UserPKStat>(combatService.getUserPkStat());
    }

    public static ApiCall<LeaderBoard> buildGetDailyRankings(int limit) {
        return new ApiCall<LeaderBoard>(combatService.getDailyRankings(limit));
    }

    public static ApiCall<LeaderBoard> buildGetTotalRankings(int limit) {
        return new ApiCall<LeaderBoard>(combatService.getTotalRankings(limit));
    }

    public static ApiCall<List<Question>> buildGetPkQuestionsCall(String pkId) {
        return new ApiCall<List<Question>>(combatService.getQuestions(pkId));
    }

    //////feedback api//////

    private static FeedbackService feedbackService;

    interface FeedbackService {
        @POST("feedbacks")
        Call<Feedback> postFeedback(@Body Feedback feedback);
    }

    public static ApiCall<Feedback> buildPostFeedback(Feedback feedback) {
        // The server's reply body is parsed back into a Feedback object.
        return new ApiCall<Feedback>(feedbackService.postFeedback(feedback));
    }
}
