/*
 * Lets the user choose a photo source in a dialog, crops the chosen image with CropActivity and
 * returns the cropped file's path. A camera result (request 200) or gallery result (202) goes to
 * handleSelectedPhoto, which starts the crop (201) either as a 229 dp square or at full screen
 * size, as the camera_show_type extra selects. A successful crop returns the path as the
 * HDPhotoPath extra; any step that returns a non-OK result finishes the activity without setting a
 * result.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.elrilia.nextlauncher.widget.contact.util.DensityUtil;
import com.elrilia.nextlauncher.widget.crop.CropActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 弹出拍照裹框的Activity
 */
public class TakeHDPhotoActivity extends Activity {
	/**
	 * Camera shots are written under DCIM/Camera on external storage, and cropped output goes to
	 * CropActivity.HD_PHOTO_DIR.
	 */
	private static final File CAMERA_DIR = new File(Environment
	        .getExternalStorageDirectory()
	        + "/DCIM/Camera");
	private static final File CROP_DIR = new File(CropActivity.HD_PHOTO_DIR);
	private Uri cropOutputUri = null; // 裹框后保存图片的路径
	private File cameraPhotoFile = null; // camera照片的文件对象
	private Uri galleryUri = null; // gallery照片的Uri
	private Bitmap photoBitmap = null;
	private Dialog pickDialog; // 选择对话框
	private Dialog secondaryDialog; // 第二个对话框
	/**
	 * Only 1 and 2 start a crop; with -1 (extra missing) or any other value, handleSelectedPhoto
	 * does nothing.
	 */
	private int showType = -1; // 显示方式：1为正方形裹框，2为满屏裹框

	private DisplayMetrics displayMetrics; // 屏幕密度对象

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent == null) {
			this.finish();
		} else {
			// 接收显示方式
			showType = intent
			        .getIntExtra("camera_show_type", -1);
			// requestWindowFeature has to be called before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.take_photo_background);
			// 获得屏幕密度对象
			displayMetrics = new DisplayMetrics();
			// Screen size in pixels, used as the output size of a full-screen crop.
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// 弹出选择的对话框
			showPickDialog();
		}
	}

	@Override
	public void onDestroy() {
		if (pickDialog != null) {
			pickDialog.dismiss();
		}
		if (secondaryDialog != null) {
			secondaryDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The first Back press finishes at once, while held-key repeats go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handled = true;
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 显示图片选择对话框
	 */
	private void showPickDialog() {
		pickDialog = new AlertDialog.Builder(this)
		        .setTitle(R.string.set_HD_Photo)
		        .setItems(
		                getResources().getStringArray(
		                        R.array.item_set_HD_Photo_dialog),
		                new PhotoSourceClickListener(this)).show();
		// Touching outside does not dismiss the dialog, and its key presses go to BackKeyListener.
		pickDialog.setOnKeyListener(new BackKeyListener(this));
		pickDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 处理选择的照片
	 * 
	 * @param isFromGallery
	 *            true表示是从gallery中选择的图片，false表示是camera中获取的图片
	 */
	private void handleSelectedPhoto(boolean isFromGallery) {
		switch (showType) {
		// 显示方式为正方形裹框
		case 1:
			// A camera file, once set, is used before galleryUri; with neither set the activity
			// finishes.
			if (cameraPhotoFile != null) {
				startCrop(Uri.fromFile(cameraPhotoFile), false, isFromGallery);
			} else if (galleryUri != null) {
				startCrop(galleryUri, false, isFromGallery);
			} else {
				finish();
			}
			break;
		// 显示方式为满屏裹框
		case 2:
			if (cameraPhotoFile != null) {
				startCrop(Uri.fromFile(cameraPhotoFile), true, isFromGallery);
			} else if (galleryUri != null) {
				startCrop(galleryUri, true, isFromGallery);
			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * 由系统当前时间得到照片的名字
	 * 
	 * @return 照片的名字
	 */
	private String createPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Names have second precision, so two files created within the same second get the same
		// name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 得到从camera中选择图片的intent
	 * 
	 * @param photoUri
	 *            拍照得到的图片的uri
	 * @return 得到的相应intent
	 */
	private Intent createCameraIntent(Uri photoUri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		return intent;
	}

	/**
	 * 得到裹框的intent
	 * 
	 * @param sourceUri
	 *            需要裹框的照片，为null时不生成intent
	 * @param croppedPhotoUri
	 *            裹框后保存的图片的uri
	 * @param outputX
	 *            裹框后生成图片的宽度
	 * @param outputY
	 *            裹框后生成图片的高度
	 * @param isFromGallery
	 *            true表示是从gallery中选择的图片，false表示是camera中获取的图片
	 * @return 得到的相应intent，sourceUri为null时返回null
	 */
	private Intent createCropIntent(Uri sourceUri, Uri croppedPhotoUri,
	        int outputX, int outputY, boolean isFromGallery) {
		if (sourceUri == null) {
			return null;
		} else {
			Intent intent = new Intent(this, CropActivity.class);
			intent.setData(sourceUri);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedPhotoUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
			        .toString());
			intent.putExtra("scale", true);
			// aspectX carries the width-to-height ratio: 1.0 for the square crop, or 720 / 1280 =
			// 0.5625 for a full-screen crop on a 720x1280 screen.
			intent.putExtra("aspectX", (float) outputX / outputY);
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
			intent.putExtra("arrowHorizontal", R.drawable.camera_crop_width);
			intent.putExtra("arrowVertical", R.drawable.camera_crop_height);
			intent.putExtra("isFromGallery",
					isFromGallery);
			return intent;
		}
	}

	/**
	 * 开始Camera
	 */
	final void startCamera() {
		try {
			CAMERA_DIR.mkdirs();
			cameraPhotoFile = new File(CAMERA_DIR, createPhotoFileName());
			// Request code 200 routes the result to the camera branch of onActivityResult, and the
			// camera writes its image to cameraPhotoFile through EXTRA_OUTPUT.
			startActivityForResult(
			        createCameraIntent(Uri.fromFile(cameraPhotoFile)),
			        200);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
			        R.string.no_camera_to_start, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 开始裹框
	 * 
	 * @param sourceUri
	 *            需要裹框的照片
	 * @param isFullScreen
	 *            true表示裹框后需要满屏，false表示不用满屏
	 * @param isFromGallery
	 *            true表示是从gallery中选择的图片，false表示是camera中获取的图片
	 */
	private void startCrop(Uri sourceUri, boolean isFullScreen,
	        boolean isFromGallery) {
		Intent intent = null;
		try {
			CROP_DIR.mkdirs();
			// Each crop gets a new timestamped output file; the Uri is kept for the 201 result.
			cropOutputUri = Uri.parse("file://" + CropActivity.HD_PHOTO_DIR
			        + createPhotoFileName());
			// 裹框后的图片为满屏
			if (isFullScreen) {
				intent = createCropIntent(sourceUri, cropOutputUri,
				        displayMetrics.widthPixels,
				        displayMetrics.heightPixels, isFromGallery);
			} else {
				// The square side is 229 dp converted to pixels for this screen's density.
				int length = DensityUtil.dip2px(getApplicationContext(),
				        229.0F);
				intent = createCropIntent(sourceUri, cropOutputUri, length,
				        length, isFromGallery);
			}
			// createCropIntent returns null only for a null source, in which case no crop starts.
			if (intent != null) {
				startActivityForResult(intent,
				        201);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
			        R.string.no_gallery_to_start, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// camera启动返回的结果
		case 200:
			if (resultCode == RESULT_OK) {
				if (cameraPhotoFile != null) {
					handleSelectedPhoto(false);
				} else {
					finish();
				}
			} else {
				finish();
			}
			break;
		// 裹框后返回的结果
		case 201:
			// The path is sent back only when the crop succeeded; otherwise the activity finishes
			// with no result set, which the caller receives as RESULT_CANCELED.
			if (resultCode == RESULT_OK && cropOutputUri != null) {
				Intent intent = new Intent();
				intent.putExtra("HDPhotoPath", cropOutputUri.getPath());
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		// 第三方的图库启动返回的结果
		case 202:
			if (resultCode == RESULT_OK && data != null) {
				// 需要裹框
				galleryUri = data.getData();
				handleSelectedPhoto(true);
			} else {
				finish();
			}
			break;
		}
	}
}
