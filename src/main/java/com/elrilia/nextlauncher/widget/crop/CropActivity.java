/*
 * Lets the user choose a rectangle of a photo and returns it either as a bitmap in the result
 * intent or as a JPEG under HD_PHOTO_DIR. onCreate takes the bitmap from the "data" extra or
 * decodes it from the intent's Uri scaled to the screen, rotates it to its EXIF orientation, and
 * shows it in a CropView with one CropHighlightView from initCropView. cropImage maps that
 * highlight back to bitmap pixels and draws the region into a new output bitmap. It then either
 * finishes with the bitmap inline or runs a SaveRunnable on a worker thread behind a progress
 * dialog. saveBitmap writes the file, sets the result and finishes.
 */
package com.elrilia.nextlauncher.widget.crop;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.elrilia.nextlauncher.widget.contact.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The activity can crop specific region of interest from an image.
 */
public class CropActivity extends MonitoredActivity {
	/**
	 * Built from the external storage root when the class loads. saveBitmap keeps only the file
	 * name of the path it receives and writes it here.
	 */
	public static final String HD_PHOTO_DIR = Environment
			.getExternalStorageDirectory() + "/NextContactWidget/hdPhoto/";

	/**
	 * Bound to the looper of the thread that constructs the activity. saveBitmap posts
	 * ResultRunnable to it, and it is also passed to SaveTask.
	 */
	private final Handler handler = new Handler();
	/**
	 * Read from MediaStore.EXTRA_OUTPUT. saveBitmap builds its result intent from this Uri's path.
	 */
	Uri outputUri = null;
	/**
	 * Requested output size in pixels. 0 means no fixed size, and cropImage then takes the size
	 * from the crop rectangle.
	 */
	private int outputX;
	private int outputY;
	/**
	 * When false and both output sides are set, cropImage copies the centre of the crop at 1:1
	 * instead of stretching it.
	 */
	private boolean scale;
	private CompressFormat outputFormat = CompressFormat.JPEG;

	private Bitmap bitmap;
	CropView cropView;
	/**
	 * Set by cropImage so that later calls return at once.
	 */
	boolean saving;
	boolean enabled = true;

	CropCallback cropCallback = null;

	/**
	 * Width over height for the starting crop rect, read from the "aspectX" extra. A bundle
	 * without that key yields 0, which turns off the aspect adjustment in initCropView.
	 */
	private float aspectRatio = 1F;

	private DisplayMetrics displayMetrics;
	private ContentResolver contentResolver;
	private boolean hasAlpha = true;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		contentResolver = getContentResolver();

		//hide the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			bitmap = bundle.getParcelable("data");
			outputUri = bundle.getParcelable(MediaStore.EXTRA_OUTPUT);
			if (outputUri != null) {
				String outputFormatString = bundle
						.getString("outputFormat");
				// outputFormat is only read when an output Uri is present; CompressFormat.valueOf
				// throws for an unknown name.
				if (outputFormatString != null) {
					outputFormat = CompressFormat.valueOf(outputFormatString);
				}
			}
			aspectRatio = bundle.getFloat("aspectX");
			outputX = bundle.getInt("outputX");
			outputY = bundle.getInt("outputY");
			scale = bundle.getBoolean("scale", false);
		}

		// With no inline bitmap, the image is decoded from the intent's data Uri. An error
		// escaping decodeBitmap leaves bitmap null, which cancels the activity below.
		if (bitmap == null) {
			Uri photoUri = intent.getData();

			try {
				// 将图片的大小调整到屏幕的高宽以内
				decodeBitmap(photoUri);

			} catch (OutOfMemoryError error) {
				MemoryUtil.handleOutOfMemory();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		Cursor cursor = null;
		try {
			Uri uri = intent.getData();
			// For gallery picks the file path is looked up in MediaStore's DATA column; otherwise
			// the Uri's path is read directly as a file. Any failure in this block is logged and
			// the unrotated bitmap is kept.
			boolean isFromGallery = intent.getBooleanExtra("isFromGallery",
					false);
			ExifInterface exif = null;
			if(isFromGallery){
				String[] proj = {MediaStore.Images.Media.DATA};  
				cursor = getContentResolver().query(uri, proj, null, null, null); 
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
				cursor.moveToFirst();
				String path = cursor.getString(columnIndex);
				exif = new ExifInterface(path);
			}else{
				exif = new ExifInterface(uri.getPath());
			}
			float rotate = 0;
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			// Only the three rotation tags set an angle. Any other value, including -1 when the
			// tag is absent, leaves rotate at 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
		
			Matrix m = new Matrix(); 
			m.postRotate(rotate); 
			// For 90 or 270 degrees the sides swap; for example, 4000x3000 becomes 3000x4000.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  bitmap.getHeight(), m, true); 
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// A null bitmap here means every source failed, so the caller gets RESULT_CANCELED.
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		} else {

			// Make UI fullscreen before setting layout
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.cropimage);

			cropView = (CropView) findViewById(R.id.image);

			findViewById(R.id.discard).setOnClickListener(new DiscardClickListener(this));
			findViewById(R.id.save).setOnClickListener(new SaveClickListener(this));
			// initCropView reads the bitmap's size and adds the highlight to cropView, so it must
			// run after cropView is found.
			initCropView();
			cropView.requestLayout();

			cropView.setBitmap(bitmap);
			
		}
	}

	/**
	 * Each attempt opens the Uri twice: a bounds-only pass reads the size, then a real decode uses
	 * calculateInSampleSize times n. An OutOfMemoryError doubles n and retries; any other
	 * throwable ends with false. Example: a 4000x3000 photo on a 1080x1920 screen decodes with
	 * sample size 2, then 4 after one OutOfMemoryError.
	 */
	private boolean decodeBitmap(Uri photoUri) {
		displayMetrics = getApplication().getResources().getDisplayMetrics();
		boolean decoded = true;
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		BitmapFactory.Options options = new BitmapFactory.Options();
		int n = 1;
		while (true) {
			try {
				InputStream in = contentResolver.openInputStream(photoUri);
				options.inSampleSize = n;

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, opts);
				in.close();
				// n doubles after each OutOfMemoryError, so every retry decodes a smaller bitmap.
				options.inSampleSize = calculateInSampleSize(opts, screenWidth,
						screenHeight) * n;
				// Cleared first so that a throwing decode leaves bitmap null instead of holding an
				// earlier image.
				bitmap = null;
				in = contentResolver.openInputStream(photoUri);
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
				hasAlpha = bitmap.hasAlpha();

				break;
			} catch (OutOfMemoryError e) {
				n = n * 2;
			} catch (Throwable t) {
				decoded = false;
				break;
			}
		}
		return decoded;
	}
	
	/**
	 * Returns 1 when the image fits the screen in both sides. Otherwise it takes the smaller
	 * rounded ratio and raises it until the sampled pixel count is at most twice the screen's.
	 * Example: a 6000x1000 panorama on 1080x1920 starts at 1, since 1000/1920 rounds to 1. Its
	 * 6,000,000 pixels exceed the 4,147,200 cap, so the result becomes 2 (1,500,000 pixels).
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int screenWidth, int screenHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > screenHeight || width > screenWidth) {
			// Calculate ratios of height and width to requested height and
			// width

			// 比较高，宽分别缩小的倍数，取较小的那个
			final int heightRatio = Math.round((float) height
					/ (float) screenHeight);

			final int widthRatio = Math.round((float) width
					/ (float) screenWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize)

			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = screenWidth * screenHeight * 2;

			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}
	
	/**
	 * Uses the first highlight view's rectangle. With both output sides set and scale false, it
	 * copies a centred window at 1:1; otherwise it scales the whole crop to outputX by outputY.
	 * The source bitmap is recycled after drawing.
	 */
	final void cropImage() {
		if (saving)
			return;
		saving = true;

		final CropHighlightView hv = cropView
				.getHighlightView(0);
		if (hv == null) {
			return;
		}

		Config config = hasAlpha ? Config.ARGB_8888 : Config.ARGB_8888;

		Bitmap croppedImage;
		if (outputX != 0 && outputY != 0 && !scale) {
			Rect r = hv.getCropRect();
			RectF cropRect = new RectF(r);

			// The highlight rect is in view coordinates. Inverting the image matrix maps it back
			// to bitmap pixels, and the int casts truncate the edges.
			Matrix matrix = new Matrix();
			cropView.getImageMatrix().invert(matrix);
			matrix.mapRect(cropRect);

			r.set((int) cropRect.left, (int) cropRect.top,
					(int) cropRect.right, (int) cropRect.bottom);

			try {
				croppedImage = Bitmap.createBitmap(outputX, outputY, config);
			} catch (OutOfMemoryError error) {
				// When the output can't be allocated, the source is released and the activity
				// finishes with RESULT_CANCELED.
				error.printStackTrace();
				MemoryUtil.handleOutOfMemory();
				cropView.clear();
				this.bitmap.recycle();
				this.bitmap = null;
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			{
				Canvas canvas = new Canvas(croppedImage);
				Rect dstRect = new Rect(0, 0, outputX, outputY);
				Rect dr = new Rect(r);
				// A crop larger than the output shrinks the source by half the difference on each
				// side; a smaller one shrinks the destination instead. Example: a 400x300 crop
				// into 200x200 insets the source by 100 and 50, taking the centred 200x200.
				int widthToCenter = (r.width() - dstRect.width()) / 2;
				int heightToCenter = (r.height() - dstRect.height()) / 2;

				dr.inset(Math.max(0, widthToCenter),
						Math.max(0, heightToCenter));

				dstRect.inset(Math.max(0, -widthToCenter),
						Math.max(0, -heightToCenter));

				canvas.drawBitmap(bitmap, dr, dstRect, null);
			}
			cropView.clear();
			bitmap.recycle();
			bitmap = null;
		} else {
			Rect r = hv.getCropRect();
			RectF cropRect = new RectF(r);

			Matrix matrix = new Matrix();
			cropView.getImageMatrix().invert(matrix);
			matrix.mapRect(cropRect);
			r.set((int) cropRect.left, (int) cropRect.top,
					(int) cropRect.right, (int) cropRect.bottom);
			// Without an output size the crop is kept at its own size.
			if (outputX == 0 || outputY == 0) {
				outputX = r.width();
				outputY = r.height();
			}
			try {
				croppedImage = Bitmap.createBitmap(outputX, outputY, config);
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
				MemoryUtil.handleOutOfMemory();
				cropView.clear();
				this.bitmap.recycle();
				this.bitmap = null;
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			Canvas canvas = new Canvas(croppedImage);
			// Turns on anti-aliasing and bitmap filtering for the scaled draw.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Rect dstRect = new Rect(0, 0, outputX, outputY);
			canvas.drawBitmap(bitmap, r, dstRect, null);

			cropView.clear();
			bitmap.recycle();
			bitmap = null;

		}

		// The view now shows the cropped image in place of the recycled source.
		cropView.setBitmap(croppedImage);

		Bundle myExtras = getIntent().getExtras();

		// The crop is returned inline, under the action "inline-data", when the caller passed its
		// own "data" bitmap or set return-data.
		if (myExtras != null
				&& (myExtras.getParcelable("data") != null || myExtras
						.getBoolean("return-data"))) {
			Bundle extras = new Bundle();
			extras.putParcelable("data", croppedImage);
			setResult(RESULT_OK, new Intent().setAction("inline-data")
					.putExtras(extras));
			finish();
		} else {

			final Runnable save = new SaveRunnable(this, croppedImage);

			runInBackground(this, null, getResources().getString(R.string.savingImage), save, handler);

		}

	}

	/**
	 * Shows an indeterminate progress dialog that can't be cancelled. It then runs save inside a
	 * SaveTask on a new thread, giving SaveTask the dialog and handler.
	 */
	private void runInBackground(MonitoredActivity activity, final String title,
			String message, final Runnable save, final Handler handler) {
		ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		Runnable task = new SaveTask(this,activity, save, dialog, handler);
		new Thread(task).start();
	}

	
	public void deleteExistingFile(String path){
		try {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the prefix check.
	 * The trailing separator keeps a sibling such as hdPhotoX from matching. An IOException counts
	 * as outside.
	 */
	private static boolean isInHdPhotoDir(String path) {
		try {
			String base = new File(HD_PHOTO_DIR).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * An existing file at imagePath is deleted only when it lies inside HD_PHOTO_DIR. The bitmap
	 * is then written as JPEG at quality 100 under HD_PHOTO_DIR, keeping the text from the last
	 * '/' of imagePath. RESULT_OK is set and the activity finishes whether or not the write
	 * worked; the return value reflects only compress.
	 */
	final boolean saveBitmap(Bitmap bitmap, String imagePath) {
		if (isInHdPhotoDir(imagePath)) {
			deleteExistingFile(imagePath);
		}
		imagePath = HD_PHOTO_DIR
				+ imagePath.substring(imagePath.lastIndexOf("/"));
		File file = new File(imagePath);
		
		boolean saved = false;
		
		FileOutputStream out = null;
		try {
			file.createNewFile();
			openFileOutput(file.getName(), MODE_PRIVATE).close();
			out = new FileOutputStream(file);
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Bundle data = new Bundle();
		// The result intent takes outputUri's path as its action string and carries an empty
		// extras bundle.
		setResult(RESULT_OK, new Intent(outputUri.getPath())
				.putExtras(data));
		
		// ResultRunnable runs later on the handler's thread, after finish has been requested.
		handler.post(new ResultRunnable(this, bitmap));
		finish();
		return saved;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Clears the view and recycles the bitmap if cropImage has not already done so; the isRecycled
	 * check prevents a second recycle.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (cropView != null) {
			cropView.clear();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * The starting rect sits at the origin, sized from outputX/outputY, with one side shrunk to
	 * match aspectRatio. For example, an 800x600 bitmap with aspect 1 and output 300x200 gives
	 * 200x200. An output side of 0 takes the bitmap's side instead.
	 */
	private void initCropView() {
		CropHighlightView hv = new CropHighlightView(cropView);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int cropWidth = outputX != 0 ? outputX : width;
		int cropHeight = outputY != 0 ? outputY : height;
		if (aspectRatio != 0) {
			// The branch depends on the bitmap's shape, not the output size. When the bitmap is
			// narrower than aspectRatio, the height is derived from the width; otherwise the width
			// is derived from the height.
			if (height * aspectRatio > width) {
				cropHeight = (int) (cropWidth / aspectRatio);
			} else {
				cropWidth = (int) (cropHeight * aspectRatio);
			}
		}

		RectF cropRect = new RectF(0, 0, cropWidth , cropHeight);
		hv.setCropRect(cropRect);
		cropView.addHighlightView(hv);
	}
}
