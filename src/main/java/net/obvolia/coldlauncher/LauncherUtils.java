/*
 * Small shared helpers: the rotation setting, an icon's dominant colour, and the layout params
 * that make a GridLayout divide its space evenly.
 */
package net.obvolia.coldlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.GridLayout;

public class LauncherUtils {

    public static boolean isRotationAllowed(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allow_rotation", false);
    }

    /**
     * Samples about {@code samples} pixels per side, leaves the mostly transparent ones out and
     * groups the rest by hue in 10° steps, greys apart. Returns a colour of the largest group, or 0
     * when every sample is transparent.
     */
    public static int findDominantColor(Bitmap bitmap, int samples) {
        // Groups 0 to 35 hold hues in 10 degree steps and group 36 holds the greys; colors keeps
        // the last sampled colour of each group.
        int[] counts = new int[37];
        int[] colors = new int[37];
        float[] hsv = new float[3];
        // A 48 px square with 12 samples gives a step of 4, so 12 by 12 = 144 pixels are read;
        // more samples than pixels per side gives a step of 1.
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / samples);
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                int color = bitmap.getPixel(x, y);
                if (Color.alpha(color) < 0x80) {
                    continue;
                }
                Color.colorToHSV(color, hsv);
                // Saturation under 0.2 counts as grey whatever the hue. Pure red, hue 0, lands in
                // group 0, and hue 355 lands in group 35.
                int group = hsv[1] < 0.2f ? 36 : (int) (hsv[0] / 10f);
                counts[group]++;
                colors[group] = color;
            }
        }
        int best = 0;
        for (int i = 1; i < counts.length; i++) {
            // The test is strictly greater, so a tie goes to the lower group. With no samples
            // every count is 0, and group 0's unset colour, 0, is returned.
            if (counts[i] > counts[best]) {
                best = i;
            }
        }
        return colors[best];
    }

    /** Layout params for one cell of an evenly divided grid. */
    static GridLayout.LayoutParams cellParams() {
        // Weight 1 in both row and column, with a size of 0, makes every cell share the free space
        // equally.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        params.height = 0;
        return params;
    }
}
