package com.elrilia.nextlauncher.widget.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.android.providers.contacts.StandInContactsProvider;
import com.elrilia.nextlauncher.widget.contact.bean.ContactBean;
import com.elrilia.nextlauncher.widget.crop.CropActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TakeHDPhotoActivityTest {
	/**
	 * The device's media provider: starting the camera has it scan the output file, and the Uri it
	 * answers is where the camera writes. Here that is the file's own Uri.
	 */
	public static class MediaProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		/**
		 * The remaining operations are stubs; the flow only relies on call.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void fullScreenCameraPhotoIsCroppedSavedAndSentToTheWidget() throws Exception {
		// The contact's own photo shows on the first item.
		StandInContactsProvider contacts = Robolectric.setupContentProvider(StandInContactsProvider.class,
				"com.android.contacts");
		ByteArrayOutputStream photoBytes = new ByteArrayOutputStream();
		// A 96x96 JPEG gives the contact a system photo to show.
		ImageIO.write(new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB), "jpg", photoBytes);
		// The provider returns a long id, while ContactBean stores an int.
		int contactId = (int) contacts.addContact("Ann", photoBytes.toByteArray(), "5550101");
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ContactBean bean = new ContactBean();
		bean.setContactId(contactId);
		// Photo source 1 is the system-photo case in WidgetStart.photoSource; after the save it is
		// expected to be 3, the HD file case.
		bean.setPhotoSource(1);
		Intent start = new Intent().putExtra("from_widget_id", 7).putExtra("pick_contact_bean", bean);
		ChangePhotoDirActivity dirActivity = Robolectric.buildActivity(ChangePhotoDirActivity.class, start)
				.setup().get();
		GridView grid = (GridView) dirActivity.findViewById(R.id.photoGridView);
		grid.performItemClick(null, 3, 3);

		IntentForResult toTake = shadowOf(dirActivity).getNextStartedActivityForResult();
		TakeHDPhotoActivity take = Robolectric.buildActivity(TakeHDPhotoActivity.class, toTake.intent)
				.setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult toCamera = shadowOf(take).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());
		// The camera app writes its picture where it was told to.
		Uri photo = toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// 600x400 is neither the screen's size nor its aspect, so the size check at the end proves
		// the crop rescaled the picture rather than copying it.
		ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo.getPath()));
		// The camera answers with no data intent, so TakeHDPhotoActivity has to find the picture
		// through the output Uri it chose itself.
		shadowOf(take).receiveResult(toCamera.intent, Activity.RESULT_OK, null);

		IntentForResult toCrop = shadowOf(take).getNextStartedActivityForResult();
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop.intent).setup().get();
		crop.findViewById(R.id.save).performClick();
		// The save runs on its own thread and finishes the activity.
		for (int i = 0; i < 1000 && !crop.isFinishing(); i++) {
			Thread.sleep(10);
		}
		// Anything the save thread posted to the main looper runs now, before the crop result is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The crop's result goes to TakeHDPhotoActivity, and that activity's result goes to
		// ChangePhotoDirActivity, which sends the broadcast.
		shadowOf(take).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		shadowOf(dirActivity).receiveResult(toTake.intent, shadowOf(take).getResultCode(),
				shadowOf(take).getResultIntent());

		List sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the last broadcast matters; earlier ones may come from setup.
		Intent result = (Intent) sent.get(sent.size() - 1);
		assertEquals("com.elrilia.nextlauncher.widget.contact.ACTION_CHANGE_PHOTO_RESULT", result.getAction());
		assertEquals(7, result.getIntExtra("from_widget_id", 0));
		ContactBean changed = result.getParcelableExtra("change_contact_photo_bean");
		assertEquals(contactId, changed.getContactId());
		assertEquals(3, changed.getPhotoSource());
		String path = changed.getPhotoPath();
		assertTrue(path, path.startsWith(CropActivity.HD_PHOTO_DIR));
		// Full screen: the saved picture has the screen's size.
		DisplayMetrics screen = new DisplayMetrics();
		take.getWindowManager().getDefaultDisplay().getMetrics(screen);
		BitmapFactory.Options saved = new BitmapFactory.Options();
		saved.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, saved);
		assertEquals(screen.widthPixels, saved.outWidth);
		assertEquals(screen.heightPixels, saved.outHeight);
		// ChangePhotoDirActivity closes itself once it has forwarded the result.
		assertTrue(dirActivity.isFinishing());
	}
}
