/*
 * Converts dp to pixels with the app resources' density, and sets TextView sizes in raw pixels.
 */
package unnamed;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * 尺寸工具：dp 换算成像素，读取尺寸资源，设置文字大小
 */
public class DimenUtils {

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 is 5.0, which casts to 5.
        return (int) (dp * AppContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDimensionPixelSize(int resId) {
        return AppContext.getResources().getDimensionPixelSize(resId);
    }

    public static void setTextSizeRes(TextView textView, int resId) {
        setTextSizePx(textView, textView.getResources().getDimensionPixelSize(resId));
    }

    public static void setTextSizePx(TextView textView, int px) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
