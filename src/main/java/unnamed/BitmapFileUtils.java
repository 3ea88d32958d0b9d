/*
 * Decodes images from a content Uri at a size bounded by a target edge length, and writes a bitmap
 * out as a JPEG cache file that is read back as a stream. Decoding reads the stream twice, once
 * for bounds only to pick a sample size and once for pixels, then scales down further if the
 * result still exceeds the bound.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapFileUtils extends BitmapUtils {

    /**
     * 解码可以显示在屏幕上的bitmap对象
     * @param fileUri 文件路径对应的Uri
     * @param dimension 显示的边长，如果<=0，那么缺省为屏幕显示的尺寸
     * @return 能够显示在屏幕上不好内存溢出的Bitmap对象
     * @throws IOException 文件如果没有找到或读取失败的话
     */
    public static Bitmap decodeSampledBitmap(Uri fileUri, int dimension)
            throws IOException {
        // A non-positive dimension, such as the -1 passed by ImageDiskCache, falls back to
        // DisplayConfig.defaultImageSize, or to 1024 when that is not set either.
        if (dimension <= 0) {
            int defaultDisplaySize = DisplayConfig.defaultImageSize;
            if (defaultDisplaySize > 0) {
                dimension = defaultDisplaySize;
            } else {
                dimension = 1024;
            }
        }

        ContentResolver cr = AppContext.getContentResolver();
        // 读取图片的宽和高而不用申请内存，用于确定scale
        InputStream inputStream = cr.openInputStream(fileUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }

        // 如果图片太大的话，那么就先读取图片大小，获取要折缩放的比例
        int scaleX = (int) Math.floor(options.outWidth / dimension);
        // Both divisions are integer divisions, so floor changes nothing, and the smaller axis
        // ratio wins: a 4000x3000 image with dimension 1024 gives 3 and 2, so scale 2. An image
        // smaller than dimension on either side gives 0, which is clamped to 1 below.
        int scaleY = (int) Math.floor(options.outHeight / dimension);
        int scale = Math.min(scaleX, scaleY);
        if (scale < 1) {
            scale = 1;
        }

        Bitmap bitmap = null;

        // 按scale的比例读取新的图片
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The first stream was consumed by the bounds pass, so a fresh one is opened for the pixel
        // decode.
        inputStream = cr.openInputStream(fileUri);
        try {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        // A null result means the decoder could not read the data; callers get null rather than an
        // exception.
        if (bitmap == null) {
            return null;
        }

        // 根据最终图片大小重新做一次缩放，保证不能超过最大索要尺寸
        if (options.outHeight > dimension || options.outWidth > dimension) {
            // After the full decode outWidth and outHeight hold the sampled size, so continuing
            // the example, a 2000x1500 result still exceeds 1024 and goes through scaleBitmap with
            // the bound on both sides.
            bitmap = BitmapFileUtils.scaleBitmap(bitmap, dimension, dimension);
        }

        Logger.debug("FileCacheUtils", "decode bitmap " + dimension + "*"
                + dimension + ": " + bitmap.getWidth() + "*"
                + bitmap.getHeight());
        return bitmap;
    }

    /**
     * 将bitmap对象压缩成jpg文件，返回该文件的输入流
     * @param quality 压缩程度
     * @return null: 失败, 其他: 压缩成功的输入流
     */
    public static InputStream compressToStream(Context context, Bitmap bitmap,
                                               int quality) throws FileNotFoundException {
        InputStream downloadInputStream = null;
        try {
            // Each call writes a new file named by the current time in milliseconds; any failure,
            // including opening the file or the stream, is logged and yields null.
            File compressedFile = BitmapCacheFiles
                    .getCacheFile(System.currentTimeMillis() + ".jpg");
            FileOutputStream outputStream = new FileOutputStream(
                    compressedFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            } finally {
                outputStream.close();
            }

            Logger.debug("FileCacheUtils", "after compress image size is "
                    + compressedFile.length() / 1024.0 / 1024.0 + "mb");
            downloadInputStream = context.getContentResolver().openInputStream(
                    Uri.fromFile(compressedFile));
        } catch (Exception e) {
            Logger.error("FileCacheUtils", e);
        }
        return downloadInputStream;
    }

}
