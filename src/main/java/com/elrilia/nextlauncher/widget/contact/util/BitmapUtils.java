/*
 * Static helpers that each return a new bitmap. One makes a rounded-corner copy scaled to a given
 * size, one decodes a drawable found by its name, and one applies a weighted blur. The two
 * transforming helpers recycle their input only when recycle is true, so a caller passing true
 * must not use the source afterwards.
 */
package com.elrilia.nextlauncher.widget.contact.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class BitmapUtils {
    /**
     * Draws a black rounded rectangle of the requested size, then draws the scaled source with
     * SRC_ATOP so it shows only where that rectangle is opaque. The corners stay transparent.
     * round is the corner radius in pixels.
     */
    public static Bitmap createRoundedBitmap(Bitmap bitmap, int width, int height, int round, boolean recycle) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final int color = Color.BLACK;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        final float roundPx = round;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // Scales to exactly width by height, ignoring the aspect ratio; this copy is only needed
        // for the one draw and is recycled right after it.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, rect.width(),
                rect.height(), true);

        canvas.drawBitmap(scaledBitmap, rect, rect, paint);
        scaledBitmap.recycle();
        if (recycle) {
            bitmap.recycle();
        }
        return output;
    }


    /**
     * Looks up the drawable id by name in the app's own package at call time; getIdentifier
     * returns 0 when no drawable has that name.
     */
    public static Bitmap loadDrawableByName(Context context, String name) {
        Resources res = context.getResources();
        return BitmapFactory.decodeResource(res,
                res.getIdentifier(name, "drawable", context.getPackageName()));
    }

    /**
     * Applies the weighted 5x5 kernel passes times. The result is RGB_565 and every written pixel is
     * opaque, so alpha is lost. With passes 0 the pixels are copied without blurring.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int passes, boolean recycle) {
        long start = System.currentTimeMillis();
        {
            // The weights sum to 100, with 1 at the corners and 16 at the center. Dividing each
            // channel sum by weightSum normalizes it: a uniform red of 200 gives 200 * 100 / 100 =
            // 200.
            final int[] weights = new int[] { 1, 2, 4, 2, 1,
                    2, 4, 8, 4, 2,
                    4, 8, 16, 8, 4,
                    2, 4, 8, 4, 2,
                    1, 2, 4, 2, 1, };
            final int weightSum = 100;

            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            Bitmap output = Bitmap.createBitmap(width, height,
                    Bitmap.Config.RGB_565);
            // Works on an int copy of the source pixels; the source bitmap itself is only read.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            int r = 0, g = 0, b = 0;
            // each pass applies the 5x5 kernel once, in place
            for (int k = 0; k < passes; k++) {
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int i = 0;
                        for (int dy = -2; dy <= 2; dy++) {
                            for (int dx = -2; dx <= 2; dx++) {
                                int newX = x + dx;
                                int newY = y + dy;
                                // Neighbours outside the image are replaced by the center pixel,
                                // so edge pixels weight their own color more. At corner (0,0), 16
                                // of the 25 taps fall back to the center.
                                if (newX < 0 || newX >= width || newY < 0
                                        || newY >= height) {
                                    newX = x;
                                    newY = y;
                                }
                                int color = pixels[newX + newY * width];

                                int R = Color.red(color);
                                int G = Color.green(color);
                                int B = Color.blue(color);

                                r += R * weights[i];
                                g += G * weights[i];
                                b += B * weights[i];

                                i++;
                            }
                        }
                        // Integer division truncates: a channel sum of 12345 gives 123.
                        r /= weightSum;
                        g /= weightSum;
                        b /= weightSum;

                        r = Math.min(255, Math.max(0, r));
                        g = Math.min(255, Math.max(0, g));
                        b = Math.min(255, Math.max(0, b));
                        // Writes back into the array being read, so later pixels in the same pass
                        // see already blurred values above and to the left.
                        pixels[x + y * width] = Color.argb(255, r, g, b);

                        // The accumulators live outside the loops, so they must be reset before
                        // the next pixel.
                        r = 0;
                        g = 0;
                        b = 0;
                    }
                }
            }
            output.setPixels(pixels, 0, width, 0, 0, width, height);

            Log.d("casey", "used time=" + (System.currentTimeMillis() - start));
            if (recycle) {
                bitmap.recycle();
            }
            return output;
        }

    }

}
