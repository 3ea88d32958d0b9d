/*
 * Starts the app through the Tinker loader, which is given ZebritzApplicationLike and TinkerLoader
 * by class name. After startup it replaces Typeface's static SERIF field with the font FontManager
 * supplies, so views asking for the serif family draw with it.
 */
package com.vallenix.ape.zebritz;

import android.graphics.Typeface;

import com.tencent.tinker.loader.app.TinkerApplication;

import java.lang.reflect.Field;

import unnamed.FontManager;
import unnamed.Logger;

public class SampleApplication extends TinkerApplication {

    public SampleApplication() {
        super(7,
                "com.vallenix.ape.zebritz.ZebritzApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader",
                false);
    }

    protected SampleApplication(int tinkerFlags) {
        super(tinkerFlags);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        overrideFont("SERIF", FontManager.getTypeface(getApplicationContext()));
    }

    /**
     * Works by reflection on a static field, so set takes null as its target. A missing field or
     * refused access falls into the catch, which logs and leaves the stock typeface in place.
     */
    private static void overrideFont(final String defaultFontNameToOverride, final Typeface customFontTypeFace) {
        try {
            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeFace);
        } catch (Exception e) {
            Logger.error(SampleApplication.class, "Can not set custom font instead of " + defaultFontNameToOverride);
        }
    }
}
