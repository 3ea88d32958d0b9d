/*
 * Records finger-drawn strokes on a view, draws them live and can export them scaled into a square
 * PNG. A touch sequence builds the stroke in progress in mPath and mList through touchStart,
 * touchMove and touchUp. touchUp then commits it at index nextStroke in three parallel lists
 * holding paths, raw points and bounding boxes. onDraw shows the committed strokes below
 * nextStroke plus the stroke in progress, while drawSaveBitmap rebuilds every stored stroke from
 * its raw points. A delegate, if set, gets each finished stroke's points and the touch events
 * passed on while the view is enabled.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.HandlerThread;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.vallenix.ape.zebritz.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StrokeView extends View {
    /**
     * Receives each committed stroke's point list and the touch events this view passes on.
     */
    public interface StrokeViewDelegate {
        void onStrokeAdded(List<float[]> list);
        void onTouchEvent(MotionEvent event);
    }
    private StrokeViewDelegate delegate;
    public void setDelegate(StrokeViewDelegate delegate) {
        this.delegate = delegate;
    }

    private Paint mPaint;
    private Path mPath;	// current path
    /**
     * Points of the stroke in progress, each stored as {x, y}; null between strokes.
     */
    private List<float[]> mList;
    // drawn
    private List<Path> paths;
    // drawn points
    private List<List<float[]>> lists;
    // drawn border
    private List<float[]> pathOutermost;
    // history marks
    private static final Path EMPTY_PATH = new Path();
    private static final List<float[]> EMPTY_LIST = new LinkedList<float[]>();
    /**
     * Count of committed strokes in use; paths, lists and pathOutermost are indexed in step, and
     * only indices below this count are drawn.
     */
    private int nextStroke;
    private Paint mSavePaint;
    /**
     * Pointer state: 1 while one finger draws, raised by each extra finger and lowered by each
     * lift; moves only extend the stroke at 1.
     */
    private int mode = 0;

    private float mX, mY;
    /**
     * Bounding box of the stroke in progress, stored with it in pathOutermost as {minX, minY,
     * maxX, maxY}.
     */
    private float minX, minY, maxX, maxY;

    private HandlerThread saveThread;

    private boolean isFirstLoad = true;

    public StrokeView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mPaint = new Paint();// 画笔：画笔所有属性
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xff222222);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // The live stroke width comes from a dimension resource, truncated to whole pixels.
        mPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.size_6));

        mSavePaint = new Paint();// 画笔：画笔所有属性
        mSavePaint.setAntiAlias(true);
        mSavePaint.setDither(true);
        mSavePaint.setColor(0xff6b3624);
        mSavePaint.setStyle(Paint.Style.STROKE);
        mSavePaint.setStrokeCap(Paint.Cap.ROUND);
        mSavePaint.setStrokeJoin(Paint.Join.ROUND);
        // The export stroke is 4 pixels wide; the 4 subtracted from sqSize in drawSaveBitmap
        // leaves 2 pixels on each side, which is half this width.
        mSavePaint.setStrokeWidth(4);

        paths = new ArrayList<Path>();
        lists = new LinkedList<List<float[]>>();
        pathOutermost = new LinkedList<float[]>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制Path
        if (paths.size() != 0) {
            int startIndex = nextStroke;
            // Walks back from nextStroke to just after the nearest EMPTY_PATH marker, so only
            // strokes since that marker are drawn; with no marker, drawing starts at 0.
            while (startIndex > 0 && paths.get(startIndex - 1) != EMPTY_PATH) {
                startIndex--;
            }
            // Math.min keeps the loop inside the list if nextStroke exceeds its size.
            for (int i = startIndex; i < Math.min(nextStroke, paths.size()); i++) {
                List<float[]> points = lists.get(i);
                // A tap without moves yields two equal points (the down point plus the end point
                // touchUp adds), so a dot is drawn at the first point as well as the zero-length
                // path.
                if (points.size() == 1 || points.size() == 2) {
                    float[] point = points.get(0);
                    canvas.drawPoint(point[0], point[1], mPaint);
                }
                canvas.drawPath(paths.get(i), mPaint);
            }
        }
        if (mPath != null) {
            // 实时的显示
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view reports the event as unhandled, and the delegate is not told.
        super.onTouchEvent(event);
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Masking removes the pointer index, so second-finger down and up events match their
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = 1;
                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    touchMove(x, y);
                    invalidate();
                } else if (mode == 2){
                    // With two or more fingers down, moves are returned as unhandled before they
                    // reach the delegate.
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == 1) {
                    touchUp();
                    invalidate();
                }
                // Lowered for every lift, so a one-finger stroke ends back at 0.
                mode--;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger drops the stroke in progress without committing or reporting it.
                resetPath();
                mode++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode--;
                break;
        }
        if (delegate != null) {
            delegate.onTouchEvent(event);
        }
        return true;
    }

    private void touchStart(float x, float y) {
        // 每次down下去重新new一个Path
        mPath = new Path();
        mList = new LinkedList<float[]>();
        //每一次记录的路径对象是不一样的
        mPath.moveTo(x, y);
        mList.add(new float[] {x, y});
        mX = x;
        mY = y;
        minX = x;
        maxX = x;
        minY = y;
        maxY = y;
    }

    @SuppressWarnings("unused")
    private void touchMove(float x, float y) {

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);

        // After a second finger has dropped the path and lifted again, mode returns to 1 and the
        // next move lands here, starting a fresh stroke at that point.
        if (mPath == null || mList == null || mList.size() == 0) {
            // 应该不可能执行到这一步
            touchStart(x, y);
            return;
        }
        // The previous point is the control and the midpoint is the end, which smooths the curve;
        // touchUp later closes the gap to the last point.
        mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
        mList.add(new float[] {x, y});
        mX = x;
        mY = y;
        // mX and mY already hold x and y here, so each average equals x or y and the box follows
        // the raw points: x=40 gives min(minX, 40).
        minX = Math.min(minX, (x + mX) / 2);
        minY = Math.min(minY, (y + mY) / 2);
        maxX = Math.max(maxX, (x + mX) / 2);
        maxY = Math.max(maxY, (y + mY) / 2);
    }

    private void touchUp() {
        //记录之前画出的图形
        if (mPath == null || mList == null) {
            // 应该不可能执行到这一步
            return;
        }
        // Adds a straight segment from the last midpoint to the last touch point; that point is
        // also appended again, so the list always ends with it twice.
        mPath.lineTo(mX, mY);
        mList.add(new float[] {mX, mY});
        if (delegate != null) {
            // The delegate gets the same list object that is then stored in lists.
            delegate.onStrokeAdded(mList);
        }
        // Drawing again after earlier entries: the stroke overwrites index nextStroke and all
        // later entries are dropped. With 5 stored and nextStroke at 2, indices 0 to 2 remain and
        // nextStroke becomes 3.
        if (nextStroke < paths.size()) {
            paths.set(nextStroke, mPath);
            lists.set(nextStroke, mList);
            pathOutermost.set(nextStroke, new float[] { minX, minY, maxX, maxY });
            nextStroke++;
            // subList returns views backed by the earlier lists, so later adds go through these
            // views.
            paths = paths.subList(0, nextStroke);
            lists = lists.subList(0, nextStroke);
            pathOutermost = pathOutermost.subList(0, nextStroke);
        } else if (nextStroke == paths.size()) {
            paths.add(mPath);
            lists.add(mList);
            pathOutermost.add(new float[] { minX, minY, maxX, maxY });
            nextStroke++;
        } else {
            paths.add(mPath);
            lists.add(mList);
            pathOutermost.add(new float[] { minX, minY, maxX, maxY });
            nextStroke = paths.size();
        }
        // Clearing mPath stops onDraw from drawing the committed stroke a second time as live.
        resetPath();
    }
    private void resetPath() {
        mPath = null;
        mList = null;
    }

    public void clear() {
        nextStroke = 0;
        paths.clear();
        lists.clear();
        pathOutermost.clear();
        resetPath();
        invalidate();
    }

    /**
     * Writes the strokes as a PNG of sqSize by sqSize pixels at the given file path; nothing is
     * returned, and failures only go to the log.
     */
    public void saveStrokeImage(String absolutePathName, int sqSize) {
        save(absolutePathName, sqSize);
    }

    private void save(String path, int sqSize) {
        // Bitmap.createBitmap throws for a size of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(sqSize, sqSize,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawSaveBitmap(canvas, sqSize);
        FileOutputStream fos = null;
        // If the file cannot be opened, the error is logged and the bitmap is freed before
        // returning.
        try {
            fos = new FileOutputStream(path);
        } catch (Throwable t) {
            Log.e("StrokeView", t.toString());
            bitmap.recycle();
            return;
        }
        // PNG is lossless, so the quality value of 90 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
        try {
            fos.close();
        } catch (IOException e) {
            Log.e("StrokeView", e.toString());
        }
        bitmap.recycle();
    }

    private void drawSaveBitmap(Canvas canvas, int sqSize) {
        // With no strokes nothing is drawn, and a fully transparent image is saved.
        if (lists.size() == 0) {
            return;
        }
        // border of all strokes
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = 0, maxY = 0;
        // Stays true only if every stored point list is empty.
        boolean invalid = true;
        for (List<float[]> coords : lists) {
            if (coords.size() > 0) {
                invalid = false;
            }
            for (float[] coord : coords) {
                if (coord[0] < minX) {
                    minX = coord[0];
                }
                if (coord[0] > maxX) {
                    maxX = coord[0];
                }
                if (coord[1] < minY) {
                    minY = coord[1];
                }
                if (coord[1] > maxY) {
                    maxY = coord[1];
                }
            }
        }
        if (invalid) {
            return;
        }
        // Fits the larger span to sqSize minus 4 while keeping the aspect ratio. A 100 by 50 span
        // at sqSize 204 gives min(200/100, 200/50) = 2, then baseX = (204 - 200) / 2 = 2 and baseY
        // = (204 - 100) / 2 = 52, which centres the drawing.
        float ratio = Math.min((sqSize - 4) / (maxX - minX), (sqSize - 4) / (maxY - minY));
        // A flat line makes only one term infinite, and min then picks the finite one; both terms
        // are infinite only when all points coincide.
        if (Float.isInfinite(ratio)) {
            // All points coincide (a single tap): unscaled, in the middle.
            ratio = 1;
        }
        float baseX = (sqSize - (maxX - minX) * ratio) / 2;
        float baseY = (sqSize - (maxY - minY) * ratio) / 2;
        for (List<float[]> coords : lists) {
            Path path = new Path();
            int i = 0;
            float lastX = 0, lastY = 0;
            // Exported strokes use straight segments between raw points, unlike the curves on
            // screen. The last point instead ends a quad halfway between it and the previous
            // point; for the doubled end point that touchUp stores, this is that same point.
            for (float[] coord : coords) {
                float currentX = baseX + (coord[0] - minX) * ratio;
                float currentY = baseY + (coord[1] - minY) * ratio;
                if (i == 0) {
                    path.moveTo(currentX, currentY);
                } else if (i == coords.size() - 1) {
                    path.quadTo(lastX, lastY,
                            (currentX + lastX) / 2,
                            (currentY + lastY) / 2);
                } else {
                    path.lineTo(currentX, currentY);
                }
                lastX = currentX;
                lastY = currentY;
                i++;
            }
            canvas.drawPath(path, mSavePaint);
        }
    }
}
