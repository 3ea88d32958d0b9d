/*
 * Builds URLs and Retrofit upload and download calls for the gallery image and resource service.
 * Each URL is rebuilt on every call from the host set's current "gallery" rule value, so a host
 * switch takes effect at once. The static Retrofit service is rebuilt by a host-change listener
 * against the new prefix. Each build*Call method wraps a call on whatever service is current at
 * that moment in an ApiCall.
 */
package com.zensazo.android.common.ape.api;

import com.zensazo.android.common.ape.data.ImageMeta;
import com.zensazo.android.common.ape.data.ResourceMeta;
import com.zensazo.android.common.network.api.BaseApi;
import com.zensazo.android.common.network.host.HostSets;
import com.zensazo.android.common.network.util.MediaTypeUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

import unnamed.ApiCall;
import unnamed.HostSetsConfig;
import unnamed.NetworkConfigs;
import unnamed.Schemes;
import unnamed.ServiceFactory;
import unnamed.UrlUtils;

public class ApeGalleryApi implements BaseApi {

    //网络api
    private static HostSets hostSets = new HostSetsConfig.Builder().withGalleryHosts().build();
    static {
        // The listener is registered before the host set goes to the host manager. The service
        // field is assigned only here, each time against the prefix of the newly current host.
        hostSets.addOnHostChangedListener(new HostSets.OnHostChangedListener() {
            @Override
            public void onHostChanged(String hostName) {
                service = new ServiceFactory(ServiceFactory.defaultConfig()).create(Service.class , getPrefix());
            }
        });
        NetworkConfigs.getInstance().getHostManager().addHostSets(hostSets);
    }

    public static String getRootUrl() {
        return Schemes.HTTP + hostSets.getCurrentHosts().getRuleValue("gallery");
    }

    public static String getPrefix() {
        // Retrofit resolves relative endpoint paths such as "images" against this base, and
        // requires the base to end in a slash, which the trailing "/" provides.
        return getRootUrl() + "/android/ape/";
    }

    interface Service {

        @Multipart
        @POST("images")
        Call<ImageMeta> uploadPublicImage(@Part MultipartBody.Part image);

        @GET("resources/{resourceId}")
        @Streaming
        Call<ResponseBody> getPublicResource(@Path("resourceId") String resourceId);

        @Multipart
        @POST("resources")
        Call<ResourceMeta> uploadPublicResource(@Part MultipartBody.Part resource);

    }

    private static Service service;



    /**
     * 公共图片前缀
     *
     * @return 公共图片前缀
     */
    public static String getPublicImagePrefix() {
        return getPrefix() + "images";
    }

    /**
     * 公共图片地址
     *
     * @param id 图片id
     * @return 公共图片地址
     */
    public static String getPublicImageUrl(String id) {
        // The prefix has no trailing slash, so one is added: id "abc" gives <prefix>images/abc.
        // The id is inserted as given.
        return String.format("%s/%s", getPublicImagePrefix(), id);
    }

    /**
     * 公共图片地址 (宽高相等)
     *
     * @param id 图片id
     * @param size 图片宽高
     * @param forceSameSize 是否强制要求图片和传进来的size严格一样
     * @return 公共图片地址
     */
    public static String getPublicImageUrl(String id, int size, boolean forceSameSize) {
        // A square request: size 200 becomes width 200 and height 200 in the four-argument
        // overload.
        return getPublicImageUrl(id, size, size, forceSameSize);
    }

    /**
     * 公共图片地址 (宽高不等)
     *
     * @param id 图片id
     * @param width 图片宽度
     * @param height 图片高度
     * @param forceSameSize 是否强制要求图片和传进来的size严格一样
     * @return 公共图片地址
     */
    public static String getPublicImageUrl(String id, int width, int height, boolean forceSameSize) {
        return UrlUtils.appendSizeParams(getPublicImageUrl(id), width, height, forceSameSize);
    }

    /**
     * 公共资源前缀
     *
     * @return 公共资源前缀
     */
    public static String getPublicResourcePrefix() {
        return getPrefix() + "resources";
    }

    /**
     * 获取公共资源地址
     *
     * @param id 资源id
     * @return 获取公共资源地址地址
     */
    public static String getPublicResourceUrl(String id) {
        return getPublicResourcePrefix() + "/" + id;
    }



    /**
     * 上传公共资源地址
     *
     * @return 上传公共资源地址
     */
    public static String uploadPublicResourceUrl() {
        return getPublicResourcePrefix();
    }


    /**
     * 从文件中上传公共图片
     */
    public static ApiCall<ImageMeta> buildUploadPublicImageCall(final File file) {
        // The body is typed with MediaTypeUtils.OCTET_STREAM whatever the file holds. The form
        // part is named "image" and carries the file's own name as its filename.
        RequestBody requestBody = RequestBody.create(MediaTypeUtils.OCTET_STREAM, file);
        MultipartBody.Part body = MultipartBody.Part.createFormData(
                "image", file.getName(), requestBody);

        return new ApiCall<ImageMeta>(service.uploadPublicImage(body));
    }

    /**
     * 从输入流上传公共图片
     */
    public static ApiCall<ImageMeta> buildUploadPublicImageCall(final InputStream inputStream) {
        // Copies the input in 4096-byte chunks until read returns -1. contentLength is not
        // overridden, so OkHttp treats the length as unknown. The stream is not closed here, so
        // the caller keeps ownership of it.
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaTypeUtils.OCTET_STREAM;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buffer = new byte[4096];
                int size;
                while ((size = inputStream.read(buffer)) != -1) {
                    sink.write(buffer, 0, size);
                }
            }
        };
        // With no file name available, the fixed string "image" is sent as the part's filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData(
                "image", "image", requestBody);

        return new ApiCall<ImageMeta>(service.uploadPublicImage(body));
    }

    /**
     * 获取公共资源信息
     */
    public static ApiCall<ResponseBody> buildGetPublicResourceCall(String resourceId) {
        // The endpoint is @Streaming, so Retrofit returns the body unbuffered, and the caller must
        // read and close the ResponseBody.
        return new ApiCall<ResponseBody>(service.getPublicResource(resourceId));
    }

    /**
     * 从文件中上传公共资源
     */
    public static ApiCall<ResourceMeta> buildUploadPublicResourceCall(final File file) {
        RequestBody requestBody = RequestBody.create(MediaTypeUtils.OCTET_STREAM, file);
        // Same shape as the file image upload, but the part is named "resource" to match
        // uploadPublicResource.
        MultipartBody.Part body = MultipartBody.Part.createFormData(
                "resource", file.getName(), requestBody);

        return new ApiCall<ResourceMeta>(service.uploadPublicResource(body));
    }

}
