/*
 * Stand-in for the PAX GL img library. No served package encodes JBIG, so bitmapToJbig packs the
 * bitmap to one bit a pixel instead: width and height as 2 bytes each, big-endian, then the rows,
 * (width + 7) / 8 bytes each, the first pixel in the highest bit, 1 for black.
 */
package com.pax.gl.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

public class ImgProcessing {
    private static ImgProcessing instance;

    /** Tells which pixels print black; null takes those darker than mid grey. */
    public interface IMonoConverter {
        boolean isBlack(int color);
    }

    public static synchronized ImgProcessing getInstance(Context context) {
        if (instance == null) {
            instance = new ImgProcessing();
        }
        return instance;
    }

    public byte[] bitmapToJbig(Bitmap bitmap, IMonoConverter converter) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] ret = new byte[4 + rowBytes * height];
        ret[0] = (byte) (width >> 8);
        ret[1] = (byte) width;
        ret[2] = (byte) (height >> 8);
        ret[3] = (byte) height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = bitmap.getPixel(x, y);
                boolean black = converter != null ? converter.isBlack(color)
                        : Color.alpha(color) >= 128
                        && (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 < 128;
                if (black) {
                    ret[4 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return ret;
    }
}
