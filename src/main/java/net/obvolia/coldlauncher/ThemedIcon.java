/*
 * Draws an app icon's bitmap and can switch to a greyed, faint look.
 */
package net.obvolia.coldlauncher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;

/** The drawable of an app icon's bitmap. In ghost mode it is drawn grey and faint. */
public class ThemedIcon extends BitmapDrawable {

    public ThemedIcon(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setGhostModeEnabled(boolean enabled) {
        // Saturation 0 turns every colour to its grey.
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0f);
        setColorFilter(enabled ? new ColorMatrixColorFilter(grey) : null);
        // 0x60 is 96 of 255, about 38 % opacity; turning the mode off removes the filter and
        // restores full opacity.
        setAlpha(enabled ? 0x60 : 0xff);
    }
}
