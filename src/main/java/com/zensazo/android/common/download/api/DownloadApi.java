/*
 * Builds Retrofit calls that GET an arbitrary URL and return the raw response body, wrapped in an
 * ApiCall.
 */
package com.zensazo.android.common.download.api;

import com.zensazo.android.common.network.api.BaseApi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

import unnamed.ApiCall;
import unnamed.Schemes;
import unnamed.ServiceFactory;

public class DownloadApi
        implements BaseApi {

    interface DownloadService {
        @GET
        Call<ResponseBody> download(@Header("Range") String start, @Url String url);
    }

    private static DownloadService downloadService =
            new ServiceFactory().create(DownloadService.class, getUnusedUrl());

    private static String getUnusedUrl() {
        return Schemes.HTTP + "localhost";
    }

    /**
     * offset becomes the whole Range header value, for example "bytes=1024-".
     */
    public static ApiCall<ResponseBody> buildDownloadCall(String offset, String finalUrl) {
        return new ApiCall<>(downloadService.download(offset, finalUrl));
    }
}
