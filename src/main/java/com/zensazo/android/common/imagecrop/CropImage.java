/*
 * Entry point for picking and cropping an image, holding everything both sides of the exchange
 * with CropImageActivity share. The caller launches a picker with startPickImageActivity, then
 * resolves the picked image with getPickImageResultUri in onActivityResult. It then builds crop
 * options through activity(uri) and ActivityBuilder.start. The builder packs options into a Bundle
 * under the OPTION_ keys, which CropImageActivity reads back with its own defaults, and the
 * finished crop returns as a parceled ActivityResult that getActivityResult unpacks.
 */
package com.zensazo.android.common.imagecrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;

/**
 * 头像等图片的选取和裁剪：从相机或相册选一张图（请求码 200），再由 CropImageActivity 裁剪（请求码
 * 203）。裁剪页的结果：RESULT_OK 带 ActivityResult（裁好的文件），204 出错，205 重拍，RESULT_CANCELED 取消。
 */
public final class CropImage {

    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_RETAKE_CODE = 205;

    /**
     * Package-private intent keys shared with CropImageActivity, which reads the same constants,
     * so changing one here changes both sides.
     */
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    /**
     * Bundle keys for ActivityBuilder options; the activity supplies its own default for each key
     * that is absent.
     */
    static final String OPTION_GUIDELINES = "guidelines";
    static final String OPTION_FIX_ASPECT_RATIO = "fixAspectRatio";
    static final String OPTION_ASPECT_X = "aspectRatioX";
    static final String OPTION_ASPECT_Y = "aspectRatioY";
    static final String OPTION_OUTPUT_SIZE = "outputSize";
    static final String OPTION_BACKGROUND_COLOR = "backgroundColor";
    static final String OPTION_CAMERA = "camera";

    public enum PickPhotoType {
        CAMERA, GALLERY
    }

    private CropImage() {
    }

    /**
     * 打开相机拍照（照片写到 getCaptureImageOutputUri）或打开相册选图，结果回到 activity 的
     * onActivityResult，请求码 200
     */
    public static void startPickImageActivity(Activity activity, PickPhotoType type) {
        Intent intent;
        if (type == PickPhotoType.CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera saves into a fixed cache file, so each capture overwrites the previous
            // one at the same path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getCaptureImageOutputUri(activity));
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        activity.startActivityForResult(intent, PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /**
     * 选图结果对应的图片：相册返回的 data，否则是相机写入的文件
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        // A null intent, or one with no data uri, is read as a camera result, because the camera
        // was told to write to the output file instead of returning a uri.
        boolean isCamera = true;
        if (data != null && data.getData() != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // Uses the same getCaptureImageOutputUri as startPickImageActivity, so the path matches
        // the one the camera was given.
        return isCamera ? getCaptureImageOutputUri(context) : data.getData();
    }

    private static Uri getCaptureImageOutputUri(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable; the internal
        // cache directory is the fallback.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return Uri.fromFile(new File(dir, "pickImageResult.jpeg"));
    }

    /**
     * 裁剪 uri 指向的图片
     */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * 裁剪页返回的结果，data 里没有时为 null
     */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? (ActivityResult) data.getParcelableExtra(EXTRA_RESULT) : null;
    }

    /**
     * 裁剪页的设置，最后由 start(Activity) 打开裁剪页
     */
    public static final class ActivityBuilder {
        private final Uri source;
        private final Bundle options = new Bundle();

        private ActivityBuilder(Uri source) {
            this.source = source;
            // Default mask colour, the same value CropImageActivity and CropImageView fall back
            // to, so setBackgroundColor is optional.
            options.putInt(OPTION_BACKGROUND_COLOR, Color.argb(119, 0, 0, 0));
        }

        /** 裁剪框里的辅助线 */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            // Stored as the enum name; the activity turns it back into a value with
            // Guidelines.valueOf.
            options.putString(OPTION_GUIDELINES, guidelines.name());
            return this;
        }

        /** 裁剪框保持宽高比 */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putBoolean(OPTION_FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        /** 裁剪结果的最大边长（像素），0 为不缩放 */
        public ActivityBuilder setOutputSize(int outputSize) {
            options.putInt(OPTION_OUTPUT_SIZE, outputSize);
            return this;
        }

        /** 裁剪框外的遮罩颜色 */
        public ActivityBuilder setBackgroundColor(int backgroundColor) {
            options.putInt(OPTION_BACKGROUND_COLOR, backgroundColor);
            return this;
        }

        /** 图片来自相机：裁剪页可以重拍（结果码 205） */
        public ActivityBuilder setCamera(boolean camera) {
            options.putBoolean(OPTION_CAMERA, camera);
            return this;
        }

        /** 裁剪页可否旋转图片：裁剪页不旋转，唯一的调用也关掉它，所以什么也不记 */
        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        /** 裁剪框的宽高比，同时保持该比例 */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            options.putInt(OPTION_ASPECT_X, aspectRatioX);
            options.putInt(OPTION_ASPECT_Y, aspectRatioY);
            // Also turns fixing on; a later setFixAspectRatio(false) turns it back off, since both
            // write the same key.
            options.putBoolean(OPTION_FIX_ASPECT_RATIO, true);
            return this;
        }

        /** 打开裁剪页，结果回到 activity 的 onActivityResult，请求码 203 */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            // The source uri and the options bundle travel as extras; the activity reads them back
            // under the same keys.
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_OPTIONS, options);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * 裁剪结果：裁好的图片文件
     */
    public static final class ActivityResult implements Parcelable {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** 裁好的图片（file:// 地址） */
        public Uri getUri() {
            return uri;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the uri is written; createFromParcel must read back exactly this one value.
            dest.writeParcelable(uri, flags);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                // Reads with Uri's class loader so that the Uri parcelable can be resolved.
                return new ActivityResult((Uri) in.readParcelable(Uri.class.getClassLoader()));
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
