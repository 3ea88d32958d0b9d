/*
 * Crop screen driven entirely by the launching intent. onCreate reads the options bundle into
 * CropImageView, decodes the source image at a bounded size, and wires the cancel, retake and done
 * buttons, each of which sets a result and finishes. Done runs cropAndFinish, which takes the crop
 * from the view, optionally scales it, writes a JPEG into the cache directory and returns its file
 * uri.
 */
package com.zensazo.android.common.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.vallenix.ape.zebritz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.BitmapUtils;

/**
 * 裁剪页：显示 CropImage.activity(Uri) 给的图片和裁剪框。完成时把框里的图存成 JPEG 文件，以 RESULT_OK
 * 和 CropImage.ActivityResult 返回；取消为 RESULT_CANCELED，重拍为 205，图片读写失败为 204。
 */
public class CropImageActivity extends Activity {

    /** 读入的图片最长边不超过这个像素数 */
    private static final int MAX_SOURCE_SIDE = 2048;

    private CropImageView cropImageView;
    private Bundle options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);

        // A missing bundle becomes an empty one, so every option below falls back to its default.
        options = getIntent().getBundleExtra(CropImage.EXTRA_OPTIONS);
        if (options == null) {
            options = new Bundle();
        }
        cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(options.getString(
                CropImage.OPTION_GUIDELINES, CropImageView.Guidelines.ON_TOUCH.name())));
        cropImageView.setOverlayColor(options.getInt(CropImage.OPTION_BACKGROUND_COLOR,
                Color.argb(119, 0, 0, 0)));
        // Ratio and fixing are applied before the bitmap is set; setImageBitmap then centres the
        // crop rect using them.
        cropImageView.setAspectRatio(options.getInt(CropImage.OPTION_ASPECT_X, 1),
                options.getInt(CropImage.OPTION_ASPECT_Y, 1));
        cropImageView.setFixedAspectRatio(options.getBoolean(CropImage.OPTION_FIX_ASPECT_RATIO));

        // The retake button is shown only when the caller marked the image as coming from the
        // camera.
        findViewById(R.id.crop_image_retake).setVisibility(
                options.getBoolean(CropImage.OPTION_CAMERA) ? View.VISIBLE : View.GONE);

        try {
            Bitmap bitmap = BitmapUtils.decodeSampled((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE),
                    MAX_SOURCE_SIDE, MAX_SOURCE_SIDE, true, false);
            if (bitmap == null) {
                throw new IOException("image can not be decoded");
            }
            cropImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            // Any failure while decoding the image ends the screen with 204 before any button is
            // wired.
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            finish();
            return;
        }

        findViewById(R.id.crop_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_image_retake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_RETAKE_CODE);
                finish();
            }
        });
        findViewById(R.id.crop_image_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });
    }

    /**
     * 框里的图按设置的最大边长缩小后存成 JPEG，返回它的文件地址
     */
    private void cropAndFinish() {
        try {
            Bitmap cropped = cropImageView.getCroppedImage();
            // getInt returns 0 when the option is absent, and 0 skips scaling.
            int outputSize = options.getInt(CropImage.OPTION_OUTPUT_SIZE);
            if (outputSize > 0) {
                cropped = BitmapUtils.scaleBitmap(cropped, outputSize, outputSize);
            }
            // A timestamped name gives each crop its own file: "cropped_", the current
            // milliseconds, then ".jpg".
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // Closed in finally so the file handle is released even if compress throws.
                out.close();
            }
            Intent data = new Intent();
            data.putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(file)));
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            // Only IO failures map to 204; the finish call below runs in both the success and the
            // error case.
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
    }
}
