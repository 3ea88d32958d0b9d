/*
 * Builds Retrofit calls for the verifier, account, push and promotion endpoints of the "ape" host,
 * wrapping each one in an ApiCall. The static initializer registers the host set with the shared
 * host manager. Whenever that set reports a host change, its listener rebuilds all four services
 * against the new root, so each service uses the base URL current at the last change. The phone,
 * code and token arguments are RSA-encrypted before the call is made, and those builders return
 * null when encryption throws.
 */
package com.vallenix.ape.zebritz.api;

import com.vallenix.ape.zebritz.data.Promotion;
import com.vallenix.ape.zebritz.data.PushDevice;
import com.vallenix.ape.zebritz.data.account.User;
import com.zensazo.android.common.network.api.BaseApi;
import com.zensazo.android.common.network.host.HostSets;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import unnamed.ApiCall;
import unnamed.DeviceIdentity;
import unnamed.HostSetsConfig;
import unnamed.Logger;
import unnamed.NetworkConfigs;
import unnamed.RsaEncryptor;
import unnamed.ServiceFactory;

public class ApeApi implements BaseApi {

    private static HostSets hostSets = new HostSetsConfig.Builder()
            .withApeHosts()
            .build();

    static {
        // The four service fields are assigned only here, so the build methods depend on this
        // listener having run at least once before they are called.
        hostSets.addOnHostChangedListener(new HostSets.OnHostChangedListener() {
            @Override
            public void onHostChanged(String hostName) {
                verifierService = new ServiceFactory()
                        .create(VerifierService.class, getVerifierPrefix());
                accountService = new ServiceFactory()
                        .create(AccountService.class, getAccountPrefix());
                pushService = new ServiceFactory()
                        .create(PushService.class, getPushPrefix());
                promotionService = new ServiceFactory()
                        .create(PromotionService.class, getPromotionPrefix());

            }
        });
        NetworkConfigs.getInstance().getHostManager().addHostSets(hostSets);
    }

    private static String getRootUrl() {
        // The root is recomputed from the current hosts on every call: the scheme plus the "ape"
        // rule value, with no trailing slash, so each prefix below supplies its own leading slash.
        return "https://" + hostSets.getCurrentHosts().getRuleValue("ape");
    }

    /////////verifier api////////

    private static VerifierService verifierService;

    private static String getVerifierPrefix() {
        // Retrofit resolves relative paths such as "sms" against this prefix, which needs its
        // trailing slash to keep the last path segment.
        return getRootUrl() + "/verifier/android/";
    }

    public static ApiCall<Void> buildGetVericodeCall(String phone) {
        String encryptedPhone;
        try {
            encryptedPhone = RsaEncryptor.encrypt(phone);
        } catch (Throwable t) {
            Logger.error("encrypt failed", t);
            // Callers must handle a null ApiCall, because the encryption failure is logged here
            // and not rethrown.
            return null;
        }
        return new ApiCall<Void>(verifierService.getVericode(encryptedPhone));
    }

    interface VerifierService {
        @FormUrlEncoded
        @POST("sms")
        Call<Void> getVericode(@Field("phone") String phone);
    }

    ////////account api////////

    private static AccountService accountService;

    private static String getAccountPrefix() {
        return getRootUrl() + "/accounts/android/";
    }

    public static ApiCall<User> buildLoginCall(String phone, String verifyCode) {
        String encryptedPhone;
        String encryptedCode;
        try {
            encryptedPhone = RsaEncryptor.encrypt(phone);
            // If either value fails to encrypt, no call is built at all.
            encryptedCode = RsaEncryptor.encrypt(verifyCode);
        } catch (Throwable t) {
            Logger.error("encrypt failed", t);
            return null;
        }
        // The device's serial hash goes into the UDID query string, while the encrypted phone and
        // code go into the form body.
        return new ApiCall<User>(
                accountService.login(DeviceIdentity.getInstance().getSerialHash(),
                        encryptedPhone, encryptedCode));
    }

    public static ApiCall<User> buildTrialRegisterCall(String deviceToken) {
        String encryptedToken;
        try {
            encryptedToken = RsaEncryptor.encrypt(deviceToken);
        } catch (Throwable t) {
            Logger.error("encrypt failed", t);
            return null;
        }
        return new ApiCall<User>(accountService.trialRegister(encryptedToken));
    }

    public static ApiCall<Void> buildLogoutCall() {
        // Logout sends neither a body nor any parameters.
        return new ApiCall<Void>(accountService.logout());
    }

    interface AccountService {
        @FormUrlEncoded
        @POST("login")
        Call<User> login(@Query("UDID") long udid, @Field("phone") String phone,
                @Field("verification") String verification);

        @FormUrlEncoded
        @POST("trial/register")
        Call<User> trialRegister(@Field("deviceToken") String deviceToken);

        @POST("logout")
        Call<Void> logout();
    }

    ////////push api////////

    private static PushService pushService;

    private static String getPushPrefix() {
        return getRootUrl() + "/android/push/";
    }

    public static ApiCall<PushDevice> buildRegisterPushDeviceCall(PushDevice device) {
        return new ApiCall<PushDevice>(pushService.registerPushDevice(device));
    }

    interface PushService {
        @POST("devices")
        Call<PushDevice> registerPushDevice(@Body PushDevice device);
    }

    ////////promotion api////////

    private static PromotionService promotionService;

    private static String getPromotionPrefix() {
        return getRootUrl() + "/ape-promotion/android/";
    }

    public static ApiCall<List<Promotion>> buildGetPromotionsCall() {
        // The phase id is fixed at 3 for every request.
        return new ApiCall<List<Promotion>>(promotionService.getPromotions(3));
    }

    interface PromotionService {
        @GET("promotions")
        Call<List<Promotion>> getPromotions(@Query("phaseId") int phaseId);
    }

}
