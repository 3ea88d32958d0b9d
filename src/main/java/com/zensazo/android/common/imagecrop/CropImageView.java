/*
 * Displays one bitmap scaled to fit and centred, with a movable crop rect over it. The crop rect
 * lives in bitmap pixels and is reset whenever the bitmap, the ratio or fixing changes. onDraw and
 * onTouchEvent each recompute imageMatrix from the current view size to map between bitmap and
 * view coordinates. Dragging only moves the rect, never resizes it, and getCroppedImage cuts the
 * same pixel region from the bitmap.
 */
package com.zensazo.android.common.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪视图：图片按比例居中显示，上面一个可以拖动的裁剪框，框外盖一层遮罩。裁剪框保存在图片的
 * 像素坐标里，所以裁剪结果与视图大小无关。
 */
public class CropImageView extends View {

    /**
     * 裁剪框里的三等分辅助线：不显示、拖动时显示、一直显示
     */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private Bitmap bitmap;
    /** 裁剪框，图片像素坐标 */
    private final RectF cropRect = new RectF();
    private boolean fixAspectRatio;
    /**
     * Default ratio 1:1, used when fixing is on but no ratio was set.
     */
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private Guidelines guidelines = Guidelines.ON_TOUCH;

    /**
     * overlayPaint fills the mask outside the crop rect, borderPaint strokes its edge, and
     * guidelinePaint draws the thirds lines.
     */
    private final Paint overlayPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint guidelinePaint = new Paint();
    private final Matrix imageMatrix = new Matrix();

    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL, which makes ON_TOUCH guidelines
     * show only while dragging.
     */
    private boolean touching;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setColor(Color.argb(119, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        guidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        guidelinePaint.setStrokeWidth(1);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Non-positive values are ignored and the previous ratio is kept, so resetCropRect never
        // divides by zero.
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
        }
        resetCropRect();
    }

    public void setOverlayColor(int color) {
        overlayPaint.setColor(color);
        invalidate();
    }

    /**
     * 裁剪框里的图片，没有图片时为 null
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        // Rounds the float rect to whole pixels and clamps it inside the bitmap: rect (50.4, 0,
        // 350.4, 300) on a 400x300 bitmap gives left 50, top 0, width 300 and height 300.
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(cropRect.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(cropRect.height()));
        // Kept at least 1x1, because createBitmap rejects a zero width or height.
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    /**
     * 固定比例时是图片里居中的最大的该比例矩形，否则是整张图
     */
    private void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (fixAspectRatio) {
            // Example: a 400x300 bitmap with ratio 1:1 has 400/300 > 1, so width becomes 300 and,
            // once centred, the rect is (50, 0, 350, 300).
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        cropRect.set(left, top, left + width, top + height);
        invalidate();
    }

    /**
     * 图片坐标到视图坐标：按比例缩放后居中
     */
    private float updateImageMatrix() {
        // Example: an 800x1200 view with a 400x300 bitmap gives scale min(2, 4) = 2, and the
        // 800x600 image is shifted down by (1200 - 600) / 2 = 300.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(),
                (float) getHeight() / bitmap.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped before layout, when a zero view size would give a zero scale.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        updateImageMatrix();
        canvas.drawBitmap(bitmap, imageMatrix, null);

        RectF window = new RectF();
        // The crop rect mapped into view coordinates; the mask is four bands around it: full-width
        // strips above and below, and side strips between them.
        imageMatrix.mapRect(window, cropRect);
        canvas.drawRect(0, 0, getWidth(), window.top, overlayPaint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), overlayPaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, overlayPaint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, overlayPaint);
        canvas.drawRect(window, borderPaint);

        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            // Splits the window into thirds, with two vertical and two horizontal lines.
            float dx = window.width() / 3;
            float dy = window.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(window.left + dx * i, window.top, window.left + dx * i, window.bottom,
                        guidelinePaint);
                canvas.drawLine(window.left, window.top + dy * i, window.right, window.top + dy * i,
                        guidelinePaint);
            }
        }
    }

    /**
     * 拖动裁剪框，框不出图片的边
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Divides finger movement by the view scale so the rect moves in bitmap pixels: at
                // scale 2, a 20-pixel drag moves the rect 10 pixels.
                float scale = updateImageMatrix();
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                // Clamps the step so the rect stays inside the bitmap: with right at 350 on a
                // 400-wide bitmap, dx is capped at 50.
                dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
                dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
                cropRect.offset(dx, dy);
                // lastX and lastY advance on every move, so each step is measured from the
                // previous event, not from the down point.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
        }
        // Any other action gets View's default handling.
        return super.onTouchEvent(event);
    }
}
