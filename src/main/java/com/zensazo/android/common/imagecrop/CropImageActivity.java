package com.zensazo.android.common.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.vallenix.ape.zebritz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪页：显示 CropImage.a(Uri) 给的图片和裁剪框。完成时把框里的图存成 JPEG 文件，以 RESULT_OK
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

        options = getIntent().getBundleExtra(CropImage.EXTRA_OPTIONS);
        if (options == null) {
            options = new Bundle();
        }
        cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(options.getString(
                CropImage.OPTION_GUIDELINES, CropImageView.Guidelines.ON_TOUCH.name())));
        cropImageView.setOverlayColor(options.getInt(CropImage.OPTION_BACKGROUND_COLOR,
                Color.argb(119, 0, 0, 0)));
        cropImageView.setAspectRatio(options.getInt(CropImage.OPTION_ASPECT_X, 1),
                options.getInt(CropImage.OPTION_ASPECT_Y, 1));
        cropImageView.setFixedAspectRatio(options.getBoolean(CropImage.OPTION_FIX_ASPECT_RATIO));

        findViewById(R.id.crop_image_rotate).setVisibility(
                options.getBoolean(CropImage.OPTION_ALLOW_ROTATION) ? View.VISIBLE : View.GONE);
        findViewById(R.id.crop_image_retake).setVisibility(
                options.getBoolean(CropImage.OPTION_CAMERA) ? View.VISIBLE : View.GONE);

        try {
            Bitmap bitmap = decode((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE));
            if (bitmap == null) {
                throw new IOException("image can not be decoded");
            }
            cropImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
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
        findViewById(R.id.crop_image_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(90);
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
     * 先读尺寸，再按 2 的幂缩小读入
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_SOURCE_SIDE) {
            decode.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, decode);
        } finally {
            in.close();
        }
    }

    /**
     * 框里的图按设置的最大边长缩小后存成 JPEG，返回它的文件地址
     */
    private void cropAndFinish() {
        try {
            Bitmap cropped = cropImageView.getCroppedImage();
            int outputSize = options.getInt(CropImage.OPTION_OUTPUT_SIZE);
            int side = Math.max(cropped.getWidth(), cropped.getHeight());
            if (outputSize > 0 && side > outputSize) {
                cropped = Bitmap.createScaledBitmap(cropped,
                        Math.max(1, cropped.getWidth() * outputSize / side),
                        Math.max(1, cropped.getHeight() * outputSize / side), true);
            }
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(file);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            Intent data = new Intent();
            data.putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(file)));
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
    }
}
