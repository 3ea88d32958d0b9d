/*
 * Keeps a Retrofit service for the CDN host set. A host-change listener rebuilds it with the HTTP
 * scheme plus the current "cdn" rule value as its base URL.
 */
package com.zensazo.android.common.ape.api;

import com.zensazo.android.common.network.host.HostSets;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import unnamed.HostSetsConfig;
import unnamed.NetworkConfigs;
import unnamed.Schemes;
import unnamed.ServiceFactory;

/**
 * apetex接口
 */
public class ApetexApi {

    //网络api
    private static HostSets hostSets = new HostSetsConfig.Builder().withCdnHosts().build();
    static {
        hostSets.addOnHostChangedListener(new HostSets.OnHostChangedListener() {
            @Override
            public void onHostChanged(String hostName) {
                formulaService = new ServiceFactory().create(FormulaService.class , getCdnUrl());
            }
        });
        NetworkConfigs.getInstance().getHostManager().addHostSets(hostSets);
    }

    private static String getCdnUrl() {
        return Schemes.HTTP + hostSets.getCurrentHosts().getRuleValue("cdn");
    }

    interface FormulaService {


        @GET
        public Call<List<String>> listFormula(@Url String tag);
    }

    private static FormulaService formulaService;

}
