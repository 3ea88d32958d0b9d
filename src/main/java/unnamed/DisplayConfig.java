/*
 * Computes the screen's longer side once, when the class loads; nothing recomputes it later, so a
 * rotation or display change leaves defaultImageSize as it was.
 */
package unnamed;

import android.util.DisplayMetrics;

/**
 * Sizes for images decoded to be shown on this screen.
 */
public class DisplayConfig {

    /**
     * Longest side in px of an image decoded for the screen: the screen's longer side.
     */
    public static int defaultImageSize = getScreenSize();

    private static int getScreenSize() {
        DisplayMetrics metrics = AppContext.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
