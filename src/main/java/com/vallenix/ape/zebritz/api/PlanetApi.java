/*
 * Builds Retrofit calls for the "planet" host: a ping and a latest-version query. As in the other
 * API classes, the static initializer registers the host set with the shared host manager. It also
 * attaches a listener that recreates the single service on a host change, using the current root
 * plus a slash as its prefix.
 */
package com.vallenix.ape.zebritz.api;

import com.vallenix.ape.zebritz.data.VersionInfo;
import com.zensazo.android.common.network.api.BaseApi;
import com.zensazo.android.common.network.host.HostSets;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import unnamed.ApiCall;
import unnamed.AppConfig;
import unnamed.HostSetsConfig;
import unnamed.NetworkConfigs;
import unnamed.ServiceFactory;

public class PlanetApi implements BaseApi {

    private static HostSets hostSets = new HostSetsConfig.Builder()
            .withPlanetHosts()
            .build();

    static {
        hostSets.addOnHostChangedListener(new HostSets.OnHostChangedListener() {
            @Override
            public void onHostChanged(String hostName) {
                // The service field is assigned only here, so buildPingCall and
                // buildGetLatestVersionCall depend on a host change having been reported first.
                service = new ServiceFactory()
                        .create(Service.class, getPrefix());
            }
        });
        NetworkConfigs.getInstance().getHostManager().addHostSets(hostSets);
    }

    private static String getRootUrl() {
        return "https://" + hostSets.getCurrentHosts().getRuleValue("planet");
    }

    private static String getPrefix() {
        return getRootUrl() + "/";
    }

    /////////service api////////

    private static Service service;

    interface Service {
        @POST("ping")
        Call<Void> ping();

        @GET("apps/latest")
        Call<VersionInfo> getLatestVersion(@Query("projectId") int projectId,
                @Query("produtId") int productId);
    }

    public static ApiCall<Void> buildPingCall() {
        return new ApiCall<Void>(service.ping());
    }

    /**
     * The project and product ids are read from AppConfig every time a call is built, not cached.
     */
    public static ApiCall<VersionInfo> buildGetLatestVersionCall() {
        // Both ids are sent as query parameters, under the names declared on the Service
        // interface.
        return new ApiCall<VersionInfo>(
                service.getLatestVersion(AppConfig.getInstance().getProjectId(),
                        AppConfig.getInstance().getProductId()));
    }
}
