/*
 * Stand-in for the BitmapFilter library (cn.Ragnarok), which is not served: written from its
 * caller and the library's list of styles, not from its code. Only the neon style (5) is here.
 */
package cn.Ragnarok;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapFilter {
    public static final int NEON_STYLE = 5;

    /**
     * Neon style with options red, green, blue: a new bitmap of the same size in which the edges
     * of the picture glow in that colour and flat areas are dark.
     */
    public static Bitmap changeStyle(Bitmap bitmap, int style, Object... options) {
        if (style != NEON_STYLE) {
            throw new UnsupportedOperationException("Only the neon style is here");
        }
        int red = (Integer) options[0];
        int green = (Integer) options[1];
        int blue = (Integer) options[2];
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            gray[i] = (Color.red(pixels[i]) * 30 + Color.green(pixels[i]) * 59 + Color.blue(pixels[i]) * 11) / 100;
        }
        // The edge strength is the brightness step to the neighbours right and below.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int right = x + 1 < width ? gray[i + 1] : gray[i];
                int below = y + 1 < height ? gray[i + width] : gray[i];
                int edge = Math.min(255, 2 * (Math.abs(right - gray[i]) + Math.abs(below - gray[i])));
                pixels[i] = Color.rgb(red * edge / 255, green * edge / 255, blue * edge / 255);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
