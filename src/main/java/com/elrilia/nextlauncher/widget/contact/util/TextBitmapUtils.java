/*
 * Renders one line of white, black-shadowed text, centered in a new ARGB_4444 bitmap that is
 * either a fixed 120 by 30 or sized by the caller. Every render starts from a fresh paint at size
 * 25. The fitting step shrinks the text to as low as 20 and then truncates it with an ellipsis
 * when it still does not fit.
 */
package com.elrilia.nextlauncher.widget.contact.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class TextBitmapUtils {

	/**
	 * The shadow has radius 1 and is offset 3 right and 3 down. FILL_AND_STROKE with a stroke
	 * width of 0.6 thickens the glyphs slightly.
	 */
	private static Paint createTextPaint(Context context) {
		Paint result = new Paint(Paint.ANTI_ALIAS_FLAG);
		result.setColor(Color.WHITE);
		result.setTextSize(25);
		result.setStyle(Paint.Style.FILL_AND_STROKE);
		result.setStrokeCap(Paint.Cap.ROUND);
		result.setStrokeWidth(.6f);
		result.setShadowLayer(1f, 3f, 3f, Color.BLACK);
		result.setAntiAlias(true);
		result.setFilterBitmap(true);
		return result;
	}

	public static Bitmap renderText(Context context, String text) {
		Canvas canvas = new Canvas();
		// Matches maxTextWidth 120 and totalHeight 30 in drawFittedText, so these sizes must
		// change together.
		Bitmap bitmap = Bitmap.createBitmap(120, 30, Bitmap.Config.ARGB_4444);
		canvas.setBitmap(bitmap);
		Paint paint = createTextPaint(context);
		drawFittedText(canvas, paint, text);
		return bitmap;
	}

	public static Bitmap renderTextInBox(Context context, String text,
			float width, float height) {
		Canvas canvas = new Canvas();
		// The bitmap gets the truncated int sizes, while fitting and centering keep the float
		// values.
		Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height,
				Bitmap.Config.ARGB_4444);
		canvas.setBitmap(bitmap);
		Paint paint = createTextPaint(context);
		drawFittedTextInBox(canvas, paint, text, width, height);
		return bitmap;
	}

	private static void drawFittedText(Canvas canvas, Paint paint, String text) {
		float maxTextWidth = 120;
		float stringWidth = 0;
		Paint.FontMetrics fMetrics;
		String t = text;
		stringWidth = paint.measureText(t);
		// Shrinks the text one step at a time while it is too wide: 25, 24, 23, 22, 21. The next
		// step snaps to 20 and, if still too wide, trims characters and appends "...".
		while (stringWidth >= maxTextWidth) {
			if (paint.getTextSize() - 1 <= 20) {
				paint.setTextSize(20);
				stringWidth = paint.measureText(t);
				float dotWidth = paint.measureText("...");
				// The first check uses the bare width, and later ones add the ellipsis width, so
				// trimming goes on until the text plus "..." fits.
				while (stringWidth > maxTextWidth) {
					t = t.substring(0, t.length() - 1);
					stringWidth = paint.measureText(t) + dotWidth;
				}
				// Only trimmed text gets the ellipsis: text that fits at 20 is drawn whole.
				if (t.length() < text.length()) {
					t += "...";
				}
				break;
			} else {
				paint.setTextSize(paint.getTextSize() - 1);
			}
			stringWidth = paint.measureText(t);
		}
		fMetrics = paint.getFontMetrics();
		int totalHeight = 30;
		// x centers the final width within 120; y places the baseline from the font metrics so the
		// glyph box sits vertically centered in the 30-pixel height.
		canvas.drawText(t, (maxTextWidth - stringWidth) / 2f, 
				(float) Math.ceil(fMetrics.bottom - fMetrics.top) / 2
						+ (totalHeight / 2f - fMetrics.descent) + fMetrics.top
						- fMetrics.ascent, paint);
	}
	/**
	 * Same fitting and centering as drawFittedText, with the caller's box width and height in
	 * place of 120 and 30.
	 */
	private static void drawFittedTextInBox(Canvas canvas, Paint paint, String text, 
			final float maxTextWidth, final float totalHeight) {
		float stringWidth = 0;
		Paint.FontMetrics fMetrics;
		String t = text;
		stringWidth = paint.measureText(t);
		while (stringWidth >= maxTextWidth) {
			if (paint.getTextSize() - 1 <= 20) {
				paint.setTextSize(20);
				stringWidth = paint.measureText(t);
				float dotWidth = paint.measureText("...");
				while (stringWidth > maxTextWidth) {
					t = t.substring(0, t.length() - 1);
					stringWidth = paint.measureText(t) + dotWidth;
				}
				// Only trimmed text gets the ellipsis: text that fits at 20 is drawn whole.
				if (t.length() < text.length()) {
					t += "...";
				}
				break;
			} else {
				paint.setTextSize(paint.getTextSize() - 1);
			}
			stringWidth = paint.measureText(t);
		}
		fMetrics = paint.getFontMetrics();
		canvas.drawText(t, (maxTextWidth - stringWidth) / 2f, 
				(float) Math.ceil(fMetrics.bottom - fMetrics.top) / 2
						+ (totalHeight / 2f - fMetrics.descent) + fMetrics.top
						- fMetrics.ascent, paint);
	}
}
