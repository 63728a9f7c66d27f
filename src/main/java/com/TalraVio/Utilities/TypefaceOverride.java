/*
 * Replaces one of Typeface's static default fonts, found by field name such as "SERIF", with a
 * font loaded from assets. It does this by setting the field through reflection. A missing field
 * or refused access is printed and ignored, which leaves the default unchanged. A missing asset
 * file throws from createFromAsset before any reflection runs.
 */
package com.TalraVio.Utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

final class TypefaceOverride {

    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
        replaceTypeface(defaultFontNameToOverride, customFontTypeface);
    }

    private static void replaceTypeface(String fontNameToOverride, Typeface customFontTypeface) {
        try {
            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(fontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            // The target object is null because the field is static.
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
