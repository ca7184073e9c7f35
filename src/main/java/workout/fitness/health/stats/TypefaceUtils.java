/*
 * Loads a font from the app's assets and writes it into a static Typeface field picked by name, so
 * anything reading that default afterward gets the asset font.
 */
package workout.fitness.health.stats;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default fonts with a font from the assets via reflection.
 */
public class TypefaceUtils {
    public static void overrideTypeface(
            Context context,
            String fontName,
            String assetFileName) {
        try {
            final Typeface customTypeface = Typeface.createFromAsset(
                    context.getAssets(),
                    assetFileName);
            // The name must match a field declared on Typeface itself; a wrong name or a missing
            // asset lands in the catch, which only logs and leaves the default unchanged.
            final Field field = Typeface.class.getDeclaredField(fontName);
            field.setAccessible(true);
            field.set(null, customTypeface);
        } catch (Exception ex) {
            Log.e("TypefaceUtil",
                    "Can not set custom font " + assetFileName + " instead of " + fontName);
        }
    }
}
