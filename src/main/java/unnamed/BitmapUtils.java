/*
 * decodeSampled reads the image bounds first and decodes at a power-of-two sample. It then
 * optionally crops to the target ratio and scales to fit. Each step returns its input bitmap
 * unchanged when there is no work to do.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding and scaling of bitmaps within a size.
 */
public abstract class BitmapUtils {

    /**
     * Decodes the image at uri (file or content uri) at the smallest power-of-two sample that
     * still covers width x height. With crop, the middle of the image in the width:height ratio is
     * kept; with scale, the result is then shrunk to fit within width x height.
     *
     * @return the bitmap, or null when the data is no image
     * @throws IOException when the uri cannot be read
     */
    public static Bitmap decodeSampled(Uri uri, int width, int height, boolean scale, boolean crop)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels; the stream is
        // opened again for the real decode because the first one is consumed.
        options.inJustDecodeBounds = true;
        decodeStream(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        // Doubling stops before either side would fall below the target. For example, 4000x3000
        // with a 1000x1000 target gives 2 (2000x1500), since 4 would make the height 750.
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decodeStream(uri, options);
        if (bitmap == null) {
            return null;
        }

        if (crop) {
            // Crop runs before scale so the scaled result keeps the target ratio; for example,
            // 2000x1500 cropped to 1:1 becomes 1500x1500, then scales to 1000x1000.
            bitmap = cropToRatio(bitmap, width, height);
        }
        if (scale) {
            bitmap = scaleBitmap(bitmap, width, height);
        }
        return bitmap;
    }

    /**
     * Shrinks the bitmap, keeping its ratio, until it fits within maxWidth x maxHeight. A bitmap
     * that already fits is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        // The smaller factor bounds both sides; for example, 1500x1000 into 1000x1000 uses 0.667
        // and yields 1000x667, and Math.max keeps each side at least 1 pixel.
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int scaledWidth = Math.max(1, Math.round(width * ratio));
        int scaledHeight = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    private static Bitmap cropToRatio(Bitmap bitmap, int width, int height) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // The widest width:height part of the bitmap, centred.
        int cropWidth = Math.min(srcWidth, srcHeight * width / height);
        int cropHeight = Math.min(srcHeight, srcWidth * height / width);
        if (cropWidth == srcWidth && cropHeight == srcHeight) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (srcWidth - cropWidth) / 2, (srcHeight - cropHeight) / 2,
                cropWidth, cropHeight);
    }

    private static Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream input = AppContext.getContentResolver().openInputStream(uri);
        // openInputStream can return null, which is reported as a file not found.
        if (input == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            // Closed in finally so a failing decode does not leave the stream open.
            input.close();
        }
    }
}
