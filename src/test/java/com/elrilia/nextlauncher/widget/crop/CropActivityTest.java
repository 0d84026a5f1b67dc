/*
 * Robolectric tests of CropActivity, all run on a 600x400 JPEG written to external storage. Setup
 * starts a square crop that writes into CropActivity.HD_PHOTO_DIR. The tests then drag the crop
 * view's first highlight with synthetic touches, press discard, or press save on a second activity
 * that has no output size. Results are read back through the activity's result code, the
 * highlight's crop rectangle and the decoded bounds of the saved file.
 */
package com.elrilia.nextlauncher.widget.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.elrilia.nextlauncher.widget.contact.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
	private File photo;
	/**
	 * File named by EXTRA_OUTPUT; the discard test checks that it never comes into existence.
	 */
	private File output;
	private CropActivity activity;

	/** A square crop of a made-up 600x400 camera picture, to be saved at 200x200. */
	@Before
	public void startSquareCrop() throws Exception {
		photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Made before the activity starts, so the output files named under it have a parent
		// directory.
		new File(CropActivity.HD_PHOTO_DIR).mkdirs();
		output = new File(CropActivity.HD_PHOTO_DIR, "square.jpg");
		// Only aspectX is passed, as a float, together with a 200x200 output size; the drag test
		// expects the highlight to start and stay square.
		Intent intent = new Intent(Intent.ACTION_DEFAULT, Uri.fromFile(photo))
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output))
				.putExtra("scale", true).putExtra("aspectX", 1F)
				.putExtra("outputX", 200).putExtra("outputY", 200);
		// setup() takes the activity through create, start and resume, so its views exist for
		// findViewById.
		activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
	}

	private void drag(CropView view, float x, float y, float dx, float dy) {
		// Down, one move and up share a single timestamp and use view coordinates, so the crop
		// view sees a one-step drag from (x, y) by (dx, dy).
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void squareCropStaysSquareAndInsideThePictureWhenMovedAndResized() {
		CropView view = (CropView) activity.findViewById(R.id.image);
		CropHighlightView hv = view.getHighlightView(0);
		RectF image = new RectF(0, 0, 600, 400);
		// The picture's 600x400 bounds mapped into view coordinates by the image matrix, so the
		// crop's edges can be compared with where the picture is drawn.
		view.getImageMatrix().mapRect(image);
		Rect before = hv.getCropRect();
		// Width and height are compared with a tolerance of one pixel, to allow for rounding to
		// the integer Rect.
		assertEquals(before.width(), before.height(), 1);

		// Dragging the right edge grows the square; its top stays on the picture's top.
		drag(view, before.right, before.centerY(), 40, 0);
		Rect grown = hv.getCropRect();
		// The 40-pixel drag must widen the square by more than 30 pixels, and the height must
		// follow the width.
		assertTrue(grown.width() > before.width() + 30);
		assertEquals(grown.width(), grown.height(), 1);
		assertEquals(before.left, grown.left);
		assertEquals(image.top, grown.top, 1);

		// Dragged past the picture, it stops at the picture's height.
		drag(view, grown.right, grown.centerY(), 1000, 0);
		Rect full = hv.getCropRect();
		// After a 1000-pixel drag the square is bounded by the picture's 400-pixel side, mapped to
		// view scale, and not by the 600-pixel one.
		assertEquals(image.height(), full.height(), 1);
		assertEquals(full.width(), full.height(), 1);

		// A drag from inside moves it, no further than the picture's right side.
		drag(view, full.centerX(), full.centerY(), 1000, 50);
		Rect moved = hv.getCropRect();
		assertEquals(image.right, moved.right, 1);
		// The 50-pixel vertical part of this move leaves top unchanged, because the square already
		// spans the full height of the picture.
		assertEquals(full.top, moved.top);
		assertEquals(full.width(), moved.width());
	}

	@Test
	public void discardCancelsAndLeavesNoFile() {
		activity.findViewById(R.id.discard).performClick();
		assertTrue(activity.isFinishing());
		// Discard finishes the activity with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertFalse(output.exists());
	}

	@Test
	public void cropWithoutAnOutputSizeIsSavedAtItsOwnSize() throws Exception {
		File whole = new File(CropActivity.HD_PHOTO_DIR, "whole.jpg");
		// Without outputX, outputY or aspect extras, the test expects the saved file to keep the
		// picture's own 600x400 size.
		Intent intent = new Intent(Intent.ACTION_DEFAULT, Uri.fromFile(photo))
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(whole));
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		crop.findViewById(R.id.save).performClick();
		// Polls isFinishing for at most 1000 rounds of 10 ms, about 10 s; idling the main looper
		// afterwards runs whatever was posted to it before the result code is read.
		for (int i = 0; i < 1000 && !crop.isFinishing(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		BitmapFactory.Options saved = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
		// bitmap is allocated.
		saved.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(whole.getPath(), saved);
		assertEquals(600, saved.outWidth, 1);
		assertEquals(400, saved.outHeight, 1);
	}
}
